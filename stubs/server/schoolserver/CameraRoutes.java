/*
 * Part of the replacement of the school's API server (for the tests and the start): the class
 * cameras. The cloud camera account's keys (table "camera_pcs", per school) are handed out
 * encrypted with the user's token, as the app decrypts them; the cameras (table "cameras") are
 * listed for the KS-Class class and its school, registered, switched and unregistered.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class CameraRoutes {
    private CameraRoutes() {
    }

    static void add(SchoolServer s) {
        // the school's cloud keys, each Base64 of AES/ECB/PKCS5 keyed by the MD5 of the user's token
        s.get("cameras/pcs", r -> {
            JsonObject user = user(r);
            JsonObject pcs = s.store.find("camera_pcs", "school_id", schoolOf(s, r.classId));
            if (pcs == null) {
                throw new ApiError("e2018");
            }
            String key = user.get("token").getAsString();
            JsonObject data = new JsonObject();
            for (String f : new String[] {"token", "app_id", "api_key", "secret_key", "pcs_sk"}) {
                data.addProperty(f, encrypt(pcs.get(f).getAsString(), key));
            }
            return data;
        });
        // the class's cameras, then the school's
        s.get("cameras", r -> {
            user(r);
            JsonArray list = new JsonArray();
            for (JsonObject c : s.store.all("cameras", "class_id", r.classId)) {
                list.add(c);
            }
            for (JsonObject c : s.store.all("cameras", "school_id", schoolOf(s, r.classId))) {
                if ("school".equals(c.get("scope").getAsString())) {
                    list.add(c);
                }
            }
            return list;
        });
        // live sharing on ("1") or off ("0")
        s.post("cameras", r -> {
            user(r);
            JsonObject c = camera(s, "camera_id", r.param("camera_id"));
            c.addProperty("available", "1".equals(r.param("available")));
            return null;
        });
        // registers a camera by its device id, or changes the one registered: its description,
        // scope, class and school, device and audio switches
        s.post("cameras/device", r -> {
            user(r);
            String deviceId = r.param("cam_device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new ApiError("e1001");
            }
            JsonObject c = s.store.find("cameras", "device_id", deviceId);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("camera_id", s.store.nextId("cameras"));
                c.addProperty("id", c.get("camera_id").getAsLong());
                c.addProperty("device_id", deviceId);
                c.addProperty("is_online", true);
                c.addProperty("available", false);
                c.addProperty("cam_type", "");
                c.addProperty("url", "rtmp://live.school.example/" + deviceId);
                s.store.add("cameras", c);
            }
            int classId = r.intParam("class_id", c.has("class_id") ? c.get("class_id").getAsInt() : 0);
            JsonObject cls = s.store.find("classes", "id", classId);
            int schoolId = r.intParam("school_id", cls != null ? cls.get("school_id").getAsInt()
                    : c.has("school_id") ? c.get("school_id").getAsInt() : 0);
            JsonObject school = s.store.find("schools", "id", schoolId);
            c.addProperty("desc", r.params.getOrDefault("desc", ""));
            c.addProperty("scope", r.params.getOrDefault("scope", classId == 0 ? "school" : "class"));
            c.addProperty("class_id", classId);
            c.addProperty("class_name", cls == null ? "" : cls.get("name").getAsString());
            c.addProperty("school_id", schoolId);
            c.addProperty("school_name", school == null ? "" : school.get("name").getAsString());
            c.addProperty("device_sw", r.intParam("device_sw", 1));
            c.addProperty("audio_sw", r.intParam("audio_sw", 1));
            c.addProperty("last_update", System.currentTimeMillis() / 1000);
            return c;
        });
        s.post("cameras/unregister", r -> {
            user(r);
            s.store.table("cameras").remove(camera(s, "device_id", r.param("cam_device_id")));
            return null;
        });
    }

    private static JsonObject camera(SchoolServer s, String field, String value) throws ApiError {
        JsonObject c = value == null ? null : s.store.find("cameras", field, value);
        if (c == null) {
            throw new ApiError("e2017");
        }
        return c;
    }

    private static int schoolOf(SchoolServer s, int classId) {
        JsonObject cls = s.store.find("classes", "id", classId);
        return cls == null ? 0 : cls.get("school_id").getAsInt();
    }

    private static JsonObject user(Request r) throws ApiError {
        if (r.user == null) {
            throw new ApiError("e1006");
        }
        return r.user;
    }

    static String encrypt(String text, String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("MD5").digest(token.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
