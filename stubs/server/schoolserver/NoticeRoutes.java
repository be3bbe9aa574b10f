/*
 * Part of the replacement of the school's API server (for the tests and the start): the home
 * screen's calls (profile, publish scopes, the chat filter alert, device stats), the class
 * notices (create with attached images, publish as a page, list new and old, read and comment
 * counts, comments, who read) and the album statuses of the class ("albums" rows). The class is
 * the KS-Class header's; the signed-in teacher must hold it.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

final class NoticeRoutes {
    /** Rows of one page of older notices, comments or albums. */
    private static final int PAGE = 10;

    private NoticeRoutes() {
    }

    static void add(SchoolServer s) {
        // the signed-in account with its push settings
        s.get("profile", r -> AccountRoutes.account(s, user(r)));
        // the scopes an album can be published to
        s.get("profile/publish_scope", r -> {
            user(r);
            return s.store.table("publish_scopes");
        });
        // the warning shown when a chat message is filtered: the school's text
        s.get("chat_groups/filter_chat_alert", r -> {
            JsonObject cls = s.store.find("classes", "id", teacherClass(r));
            JsonObject school = s.store.find("schools", "id", cls.get("school_id").getAsString());
            JsonObject data = new JsonObject();
            data.add("alert", school.get("chat_filter_alert"));
            return data;
        });
        // the app version and device of the signed-in user, kept
        s.post("app_stats", r -> {
            JsonObject row = new JsonObject();
            row.add("user_id", user(r).get("id"));
            for (String f : new String[] {"app_version", "device_model", "device_os", "d"}) {
                row.addProperty(f, r.param(f));
            }
            s.store.add("app_stats", row);
            return null;
        });

        // an image for a notice: kept and served; its URL and file name
        s.post("messages/upload_att", r -> {
            user(r);
            Upload file = r.files.get("file");
            if (file == null || file.bytes.length == 0) {
                throw new ApiError("e2011");
            }
            long id = s.store.nextId("attachments");
            String name = "att-" + id + "-" + file.filename;
            JsonObject att = new JsonObject();
            att.addProperty("id", id);
            att.addProperty("filename", name);
            att.addProperty("url", s.fileUrl(name, file.bytes));
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.bytes));
                att.addProperty("w", image == null ? 0 : image.getWidth());
                att.addProperty("h", image == null ? 0 : image.getHeight());
            } catch (IOException e) {
                throw new ApiError("e2011");
            }
            s.store.add("attachments", att);
            JsonObject data = new JsonObject();
            data.add("url", att.get("url"));
            data.add("filename", att.get("filename"));
            return data;
        });
        // a notice draft of the class: its id, as a string; e2003 without a title
        s.post("messages", r -> {
            int classId = teacherClass(r);
            if (r.param("title") == null || r.param("title").trim().isEmpty()) {
                throw new ApiError("e2003");
            }
            long id = s.store.nextId("messages");
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("g_message_id", id);
            m.addProperty("class_id", classId);
            m.add("author_id", r.user.get("id"));
            for (String f : new String[] {"title", "summary", "content", "cover_image", "type"}) {
                m.addProperty(f, r.param(f) == null ? "" : r.param(f));
            }
            m.addProperty("published", false);
            s.store.add("messages", m);
            JsonObject data = new JsonObject();
            data.addProperty("g_message_id", String.valueOf(id));
            return data;
        });
        // publishes the teacher's draft: it gets its time and its page
        s.post("messages/publish", r -> {
            JsonObject m = message(s, r, r.param("g_message_id"));
            if (!m.get("author_id").getAsString().equals(r.user.get("id").getAsString())) {
                throw new ApiError("e1006");
            }
            m.addProperty("published", true);
            m.addProperty("publish_time", System.currentTimeMillis() / 1000);
            String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(m.get("title").getAsString())
                    + "</title></head><body><h1>" + escape(m.get("title").getAsString()) + "</h1><div>"
                    + m.get("content").getAsString() + "</div></body></html>";
            m.addProperty("url", s.fileUrl("notice-" + m.get("id").getAsString() + ".html",
                    html.getBytes(StandardCharsets.UTF_8)));
            return null;
        });
        // the class's published notices: all newer than "new" (the newest page for new=0), a page
        // older than "old", or the newest page; newest first, with their counts
        s.get("messages", r -> {
            int classId = teacherClass(r);
            long newer = r.intParam("new", -1);
            long older = r.intParam("old", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : s.store.all("messages", "class_id", classId)) {
                long id = m.get("id").getAsLong();
                if (m.get("published").getAsBoolean() && (newer < 0 || id > newer) && (older < 0 || id < older)) {
                    rows.add(m);
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject m) -> m.get("id").getAsLong()).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject m : newer <= 0 ? rows.subList(0, Math.min(PAGE, rows.size())) : rows) {
                data.add(notice(s, m));
            }
            return data;
        });
        // read, unread and comment counts of the class's published notices
        s.get("messages/refresh", r -> {
            int classId = teacherClass(r);
            JsonArray data = new JsonArray();
            for (JsonObject m : s.store.all("messages", "class_id", classId)) {
                if (m.get("published").getAsBoolean()) {
                    JsonObject n = notice(s, m);
                    JsonObject c = new JsonObject();
                    c.add("message_id", n.get("g_message_id"));
                    c.add("reads", n.get("read"));
                    c.add("unreads", n.get("unread"));
                    c.add("discussions", n.get("discussions"));
                    data.add(c);
                }
            }
            return data;
        });
        // the parents of the notice's class who read it and who did not
        s.get("messages/access_list", r -> {
            JsonObject m = message(s, r, r.param("message_id"));
            JsonArray reads = new JsonArray();
            JsonArray unreads = new JsonArray();
            for (JsonObject p : parents(s, m.get("class_id").getAsInt())) {
                JsonObject row = p.deepCopy();
                JsonObject u = s.store.find("users", "id", p.get("user_id").getAsString());
                row.add("avatar", u == null ? null : u.get("avatar_url"));
                (hasRead(s, m, p) ? reads : unreads).add(row);
            }
            JsonObject data = new JsonObject();
            data.add("reads", reads);
            data.add("unreads", unreads);
            return data;
        });
        // a page of the notice's comments, newest first, older than "discussion_id" when given
        s.get("messages/discussions", r -> {
            JsonObject m = message(s, r, r.param("message_id"));
            int before = r.intParam("discussion_id", Integer.MAX_VALUE);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : s.store.all("discussions", "message_id", m.get("id").getAsString())) {
                if (d.get("discussion_id").getAsInt() < before) {
                    rows.add(d);
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject d) -> d.get("discussion_id").getAsInt()).reversed());
            return comments(s, m, rows.subList(0, Math.min(PAGE, rows.size())));
        });
        // the signed-in user's comment on the notice: it alone, and the new total
        s.post("messages/discussions", r -> {
            JsonObject m = message(s, r, r.param("message_id"));
            if (r.param("content") == null || r.param("content").trim().isEmpty()) {
                throw new ApiError("e2003");
            }
            JsonObject d = new JsonObject();
            long id = s.store.nextId("discussions");
            d.addProperty("id", id);
            d.addProperty("discussion_id", id);
            d.addProperty("message_id", m.get("id").getAsLong());
            d.add("avatar", r.user.get("avatar_url"));
            d.add("name", r.user.get("name"));
            d.addProperty("text", r.param("content"));
            d.addProperty("created_at", System.currentTimeMillis() / 1000);
            d.addProperty("flag", false);
            s.store.add("discussions", d);
            List<JsonObject> one = new ArrayList<>();
            one.add(d);
            return comments(s, m, one);
        });

        // the class's albums ("albums" rows): all newer than "album_new", a page older than
        // "album_old", or the newest page; newest first
        s.get("public/statuses", r -> {
            int classId = teacherClass(r);
            long newer = r.intParam("album_new", -1);
            long older = r.intParam("album_old", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : s.store.all("albums", "clase_id", classId)) {
                long id = a.get("g_album_id").getAsLong();
                if ((newer < 0 || id > newer) && (older < 0 || id < older)) {
                    rows.add(a);
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject a) -> a.get("g_album_id").getAsLong()).reversed());
            return newer < 0 ? rows.subList(0, Math.min(PAGE, rows.size())) : rows;
        });
    }

    private static JsonObject user(Request r) throws ApiError {
        if (r.user == null) {
            throw new ApiError("e1006");
        }
        return r.user;
    }

    /** The request's class, when the signed-in teacher holds it; e1006 otherwise. */
    private static int teacherClass(Request r) throws ApiError {
        for (JsonElement id : user(r).getAsJsonArray("class_ids")) {
            if (id.getAsInt() == r.classId) {
                return r.classId;
            }
        }
        throw new ApiError("e1006");
    }

    /** A notice of one of the teacher's classes by its id; e1004 when there is none. */
    private static JsonObject message(SchoolServer s, Request r, String id) throws ApiError {
        JsonObject m = id == null ? null : s.store.find("messages", "id", id);
        if (m == null) {
            throw new ApiError("e1004");
        }
        for (JsonElement c : user(r).getAsJsonArray("class_ids")) {
            if (c.getAsInt() == m.get("class_id").getAsInt()) {
                return m;
            }
        }
        throw new ApiError("e1006");
    }

    /** The parents with an account of the class's kids that have joined it. */
    private static List<JsonObject> parents(SchoolServer s, int classId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject kid : s.store.all("kids", "class_id", classId)) {
            if (kid.has("pending") && kid.get("pending").getAsBoolean()) {
                continue;
            }
            for (JsonObject p : s.store.all("parents", "kid", kid.get("id").getAsString())) {
                if (p.has("user_id")) {
                    rows.add(p);
                }
            }
        }
        return rows;
    }

    /** Whether a "message_reads" row says the parent read the notice (the parents' app adds them). */
    private static boolean hasRead(SchoolServer s, JsonObject m, JsonObject parent) {
        for (JsonObject read : s.store.all("message_reads", "message_id", m.get("id").getAsString())) {
            if (read.get("user_id").getAsString().equals(parent.get("user_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A notice as the app reads it, with its cover image and counts. */
    private static JsonObject notice(SchoolServer s, JsonObject m) {
        JsonObject n = new JsonObject();
        for (String f : new String[] {"g_message_id", "title", "summary", "url", "publish_time"}) {
            n.add(f, m.get(f));
        }
        JsonObject cover = s.store.find("attachments", "filename", m.get("cover_image").getAsString());
        // the app lays a notice out without its image when image_url is "true"
        n.addProperty("image_url", cover == null ? "true" : cover.get("url").getAsString());
        n.addProperty("image_w", cover == null ? 0 : cover.get("w").getAsInt());
        n.addProperty("image_h", cover == null ? 0 : cover.get("h").getAsInt());
        int read = 0;
        int unread = 0;
        for (JsonObject p : parents(s, m.get("class_id").getAsInt())) {
            if (hasRead(s, m, p)) {
                read++;
            } else {
                unread++;
            }
        }
        n.addProperty("read", read);
        n.addProperty("unread", unread);
        n.addProperty("discussions", s.store.all("discussions", "message_id", m.get("id").getAsString()).size());
        return n;
    }

    private static JsonObject comments(SchoolServer s, JsonObject m, List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject d : rows) {
            list.add(d);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", s.store.all("discussions", "message_id", m.get("id").getAsString()).size());
        return data;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
