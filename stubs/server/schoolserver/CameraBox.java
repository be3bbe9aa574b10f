/*
 * Replacement of the camera box on the school's network (for the tests and the start; the real
 * one can't be had): the HTTP file server holding the camera XML files, served beside the API on
 * the same host, as the app's box address follows the API's. Its files are rows of the store's
 * "box_files" table (path, content), so they start from the seed with the rest of the data.
 * GET /files/list/?path=P lists the names of the files in P as a JSON array, GET /archives/P gives
 * a file, POST /files/upload/?path=P (multipart, part "file") stores one under P and GET
 * /files/clear/?path=P deletes it; a missing file is a 404.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class CameraBox {
    private final Store store;

    private CameraBox(Store store) {
        this.store = store;
    }

    static void attach(HttpServer http, Store store) {
        CameraBox box = new CameraBox(store);
        for (String p : new String[] {"/files/list/", "/archives/", "/files/upload/", "/files/clear/"}) {
            http.createContext(p, box::serve);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        String q = ex.getRequestURI().getRawQuery();
        String path = q != null && q.startsWith("path=") ? q.substring(5) : "";
        byte[] reply = null;
        synchronized (store) {
            if (p.startsWith("/archives/")) {
                JsonObject f = store.find("box_files", "path", p.substring(10));
                reply = f == null ? null : f.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
            } else if (p.startsWith("/files/list/")) {
                JsonArray names = new JsonArray();
                for (JsonElement e : store.table("box_files")) {
                    String name = e.getAsJsonObject().get("path").getAsString();
                    if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
                        names.add(name.substring(path.length() + 1));
                    }
                }
                reply = names.toString().getBytes(StandardCharsets.UTF_8);
            } else if (p.startsWith("/files/upload/") && "POST".equals(ex.getRequestMethod())) {
                Request r = new Request();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.contains("boundary=")) {
                    Multipart.parse(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), r);
                }
                Upload file = r.files.get("file");
                if (file != null && !path.isEmpty()) {
                    JsonObject f = store.find("box_files", "path", path);
                    if (f == null) {
                        f = new JsonObject();
                        f.addProperty("path", path);
                        store.table("box_files").add(f);
                    }
                    f.addProperty("content", new String(file.bytes, StandardCharsets.UTF_8));
                    reply = new byte[0];
                }
            } else if (p.startsWith("/files/clear/")) {
                JsonObject f = store.find("box_files", "path", path);
                if (f != null) {
                    store.table("box_files").remove(f);
                    reply = new byte[0];
                }
            }
        }
        byte[] body = reply == null ? "not found".getBytes(StandardCharsets.UTF_8) : reply;
        ex.getResponseHeaders().set("Content-Type", p.startsWith("/archives/") ? "application/xml" : "application/json");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
