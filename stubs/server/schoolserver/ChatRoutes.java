/*
 * Part of the replacement of the school's API server (for the tests and the start): the chat
 * groups of the signed-in member ("chat_groups" rows with their member ids), their messages
 * ("chats" rows: text, or an uploaded image), each message pushed over the push socket to the
 * group's other members, and the class's filter words ("filter_words" rows). A message holding a
 * filter word is kept as filtered and pushed to nobody.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ChatRoutes {
    /** Messages of one page of older ones. */
    private static final int PAGE = 20;

    private ChatRoutes() {
    }

    static void add(SchoolServer s) {
        // the member's groups (of the KS-Class class when one is sent), each with its count of
        // others' messages after the cursor "cg_<group id>" (the newest message the app holds)
        s.get("chat_groups", r -> {
            JsonObject user = user(r);
            JsonArray groups = new JsonArray();
            for (JsonElement e : s.store.table("chat_groups")) {
                JsonObject g = e.getAsJsonObject();
                if (!member(g, user) || (r.classId != 0 && g.get("class_id").getAsInt() != r.classId)) {
                    continue;
                }
                long cursor = r.intParam("cg_" + g.get("id").getAsLong(), 0);
                int unread = 0;
                for (JsonObject c : s.store.all("chats", "cg_id", g.get("id").getAsLong())) {
                    if (c.get("g_chat_id").getAsLong() > cursor && !sameUser(c.get("sender_id"), user)) {
                        unread++;
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("g_cgroup_id", g.get("id").getAsLong());
                out.addProperty("title", g.get("name").getAsString());
                out.addProperty("avatar", g.has("avatar") ? g.get("avatar").getAsString() : "");
                out.addProperty("unread", unread);
                out.addProperty("version", g.has("version") ? g.get("version").getAsInt() : 0);
                out.addProperty("p2p", g.get("p2p").getAsInt());
                groups.add(out);
            }
            JsonObject data = new JsonObject();
            data.add("data", groups);
            return data;
        });
        // a group's messages after "new" (oldest first), or the page before "old"
        s.get("chat_groups/chats", r -> {
            JsonObject g = group(s, r);
            List<JsonObject> chats = s.store.all("chats", "cg_id", g.get("id").getAsLong());
            JsonArray out = new JsonArray();
            if (r.param("old") != null) {
                long old = r.intParam("old", 0);
                List<JsonObject> older = new ArrayList<>();
                for (JsonObject c : chats) {
                    if (c.get("g_chat_id").getAsLong() < old) {
                        older.add(c);
                    }
                }
                for (JsonObject c : older.subList(Math.max(0, older.size() - PAGE), older.size())) {
                    out.add(out(c));
                }
            } else {
                long after = r.intParam("new", 0);
                for (JsonObject c : chats) {
                    if (c.get("g_chat_id").getAsLong() > after) {
                        out.add(out(c));
                    }
                }
            }
            return out;
        });
        // a message to a group: the text "message", or the multipart file "image"
        s.post("chat_groups/chats", r -> {
            JsonObject user = user(r);
            JsonObject g = group(s, r);
            JsonObject c = new JsonObject();
            long id = s.store.nextId("chats");
            c.addProperty("id", id);
            c.addProperty("g_chat_id", id);
            c.addProperty("sender", user.get("name").getAsString());
            c.addProperty("sender_id", user.get("id").getAsLong());
            c.addProperty("cg_id", g.get("id").getAsLong());
            c.addProperty("avatar_url", user.has("avatar_url") ? user.get("avatar_url").getAsString() : "");
            c.addProperty("created_at", System.currentTimeMillis() / 1000);
            c.addProperty("class_id", g.get("class_id").getAsInt());
            c.addProperty("p2p", g.get("p2p").getAsInt());
            c.addProperty("status", 0);
            Upload image = r.files.get("image");
            if (image != null) {
                JsonObject img = new JsonObject();
                img.addProperty("url", s.fileUrl("chat-" + id + "-" + image.filename, image.bytes));
                c.add("image", img);
                c.addProperty("type", 1);
                c.addProperty("text", "");
            } else {
                String text = r.param("message");
                if (text == null || text.trim().isEmpty()) {
                    throw new ApiError("e1001");
                }
                c.addProperty("type", 0);
                c.addProperty("text", text);
            }
            boolean filtered = filtered(s, g.get("class_id").getAsInt(), c.get("text").getAsString());
            c.addProperty("filtered", filtered);
            c.addProperty("alert", "");
            s.store.add("chats", c);
            if (!filtered) {
                for (JsonElement m : g.getAsJsonArray("member_ids")) {
                    if (!sameUser(m, user)) {
                        s.push(m.getAsLong(), out(c).toString());
                    }
                }
            }
            return out(c);
        });
        // the class's filter words
        s.get("chat_groups/filter_words", r -> {
            user(r);
            JsonArray words = new JsonArray();
            for (JsonObject w : s.store.all("filter_words", "class_id", r.classId)) {
                words.add(word(w));
            }
            return words;
        });
        // a new filter word of the class; e2026 when the class has it already
        s.post("chat_groups/filter_word", r -> {
            user(r);
            String name = r.param("name");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiError("e1001");
            }
            for (JsonObject w : s.store.all("filter_words", "class_id", r.classId)) {
                if (w.get("name").getAsString().equals(name)) {
                    throw new ApiError("e2026");
                }
            }
            JsonObject w = new JsonObject();
            w.addProperty("class_id", r.classId);
            w.addProperty("name", name);
            return word(s.store.add("filter_words", w));
        });
        // removes a filter word of the class; e1007 when there is no such word
        s.post("chat_groups/del_filterword", r -> {
            user(r);
            for (JsonObject w : s.store.all("filter_words", "class_id", r.classId)) {
                if (w.get("id").getAsString().equals(r.param("filter_word_id"))) {
                    s.store.table("filter_words").remove(w);
                    return null;
                }
            }
            throw new ApiError("e1007");
        });
    }

    private static JsonObject user(Request r) throws ApiError {
        if (r.user == null) {
            throw new ApiError("e1006");
        }
        return r.user;
    }

    private static boolean sameUser(JsonElement id, JsonObject user) {
        return id != null && id.getAsLong() == user.get("id").getAsLong();
    }

    private static boolean member(JsonObject group, JsonObject user) {
        for (JsonElement m : group.getAsJsonArray("member_ids")) {
            if (sameUser(m, user)) {
                return true;
            }
        }
        return false;
    }

    /** The group "cgroup_id" names: e2014 when there is none, e2015 when the user is not in it. */
    private static JsonObject group(SchoolServer s, Request r) throws ApiError {
        JsonObject user = user(r);
        JsonObject g = r.param("cgroup_id") == null ? null : s.store.find("chat_groups", "id", r.param("cgroup_id"));
        if (g == null) {
            throw new ApiError("e2014");
        }
        if (!member(g, user)) {
            throw new ApiError("e2015");
        }
        return g;
    }

    private static boolean filtered(SchoolServer s, int classId, String text) {
        for (JsonObject w : s.store.all("filter_words", "class_id", classId)) {
            if (text.contains(w.get("name").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A message in the app's GroupsChat fields: the row without the store's own id. */
    private static JsonObject out(JsonObject chat) {
        JsonObject c = chat.deepCopy();
        c.remove("id");
        return c;
    }

    private static JsonObject word(JsonObject w) {
        JsonObject out = new JsonObject();
        out.add("filter_word_id", w.get("id"));
        out.add("name", w.get("name"));
        return out;
    }
}
