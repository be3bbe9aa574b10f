/*
 * Part of the replacement of the school's API server (for the tests and the start): the
 * parenting content (issues of articles, homework by category, expert audio albums, each paged
 * by last_id, with view counts) and the questions and answers (new, mine, search, replies,
 * reports). The article pages and the audio files are served back.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ParentingRoutes {
    /** Rows of one page of content or questions. */
    private static final int PAGE = 5;

    private ParentingRoutes() {
    }

    static void add(SchoolServer s) {
        // content of one type, newest first, older than last_id when given
        s.get("cp", r -> {
            user(r);
            String type = r.param("type");
            if ("issue".equals(type)) {
                return page(withFiles(s, s.store.table("cp_issues")), "cp_issue_id", r);
            } else if ("esr_homework".equals(type)) {
                List<JsonObject> rows = s.store.all("cp_homeworks", "category", r.param("category"));
                return page(withFiles(s, toArray(rows)), "cp_esr_homework_id", r);
            } else if ("media_album".equals(type)) {
                return page(withFiles(s, s.store.table("cp_media_albums")), "cp_media_album_id", r);
            }
            throw new ApiError("e1001");
        });
        // one more view of a homework
        s.post("cp/add_pv", r -> {
            user(r);
            JsonObject homework = s.store.find("cp_homeworks", "cp_esr_homework_id", r.param("id"));
            if (homework == null) {
                throw new ApiError("e1001");
            }
            homework.addProperty("pv", (homework.has("pv") ? homework.get("pv").getAsInt() : 0) + 1);
            return null;
        });

        // the newest questions, or the signed-in user's own (owned=1), older than last_id
        s.get("qa", r -> {
            JsonObject user = user(r);
            List<JsonObject> rows = r.intParam("owned", 0) == 1
                    ? s.store.all("qa_posts", "post_by_id", user.get("id").getAsString())
                    : all(s.store.table("qa_posts"));
            return questions(s, page(toArray(rows), "qa_post_id", r));
        });
        s.post("qa", r -> {
            JsonObject user = user(r);
            if (r.param("title") == null || r.param("title").trim().isEmpty()) {
                throw new ApiError("e1001");
            }
            JsonObject q = new JsonObject();
            q.addProperty("qa_post_id", s.store.nextId("qa_posts"));
            q.addProperty("id", q.get("qa_post_id").getAsLong());
            q.addProperty("title", r.param("title"));
            q.addProperty("text", r.param("text") == null ? "" : r.param("text"));
            q.addProperty("updated_at", System.currentTimeMillis() / 1000);
            q.add("post_by", user.get("name"));
            q.add("post_by_id", user.get("id"));
            q.add("avatar_url", user.get("avatar_url"));
            s.store.add("qa_posts", q);
            return question(s, q);
        });
        // questions whose title or text holds q, page p
        s.get("qa/search", r -> {
            user(r);
            String q = r.param("q") == null ? "" : r.param("q").trim();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject row : newestFirst(all(s.store.table("qa_posts")), "qa_post_id")) {
                if (!q.isEmpty() && (row.get("title").getAsString().contains(q) || row.get("text").getAsString().contains(q))) {
                    hits.add(question(s, row));
                }
            }
            int from = Math.min(hits.size(), r.intParam("p", 0) * PAGE);
            return hits.subList(from, Math.min(hits.size(), from + PAGE));
        });
        // a question and page p of its replies
        s.get("qa/replies", r -> {
            user(r);
            JsonObject q = post(s, r);
            List<JsonObject> replies = s.store.all("qa_replies", "question_id", q.get("qa_post_id").getAsString());
            int from = Math.min(replies.size(), r.intParam("p", 0) * PAGE);
            return replies(s, q, replies.subList(from, Math.min(replies.size(), from + PAGE)));
        });
        s.post("qa/replies", r -> {
            JsonObject user = user(r);
            JsonObject q = post(s, r);
            if (r.param("text") == null || r.param("text").trim().isEmpty()) {
                throw new ApiError("e1001");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("qa_post_id", s.store.nextId("qa_replies"));
            reply.addProperty("id", reply.get("qa_post_id").getAsLong());
            reply.add("question_id", q.get("qa_post_id"));
            reply.addProperty("text", r.param("text"));
            reply.addProperty("updated_at", System.currentTimeMillis() / 1000);
            reply.add("post_by", user.get("name"));
            reply.add("post_by_id", user.get("id"));
            reply.add("avatar_url", user.get("avatar_url"));
            s.store.add("qa_replies", reply);
            List<JsonObject> one = new ArrayList<>();
            one.add(reply);
            return replies(s, q, one);
        });
        // a reply reported by the signed-in user
        s.post("qa/report", r -> {
            JsonObject user = user(r);
            if (s.store.find("qa_replies", "qa_post_id", r.param("qa_post_id")) == null) {
                throw new ApiError("e1001");
            }
            JsonObject report = new JsonObject();
            report.addProperty("qa_post_id", Long.parseLong(r.param("qa_post_id")));
            report.add("user_id", user.get("id"));
            s.store.add("qa_reports", report);
            return null;
        });
    }

    private static JsonObject user(Request r) throws ApiError {
        if (r.user == null) {
            throw new ApiError("e1006");
        }
        return r.user;
    }

    private static JsonObject post(SchoolServer s, Request r) throws ApiError {
        JsonObject q = s.store.find("qa_posts", "qa_post_id", r.param("qa_post_id"));
        if (q == null) {
            throw new ApiError("e1001");
        }
        return q;
    }

    private static List<JsonObject> all(JsonArray rows) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : rows) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String idField) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get(idField).getAsLong()).reversed());
        return rows;
    }

    /** Newest first, the rows with an id below last_id when it is given, one page. */
    private static List<JsonObject> page(JsonArray rows, String idField, Request r) {
        long lastId = r.intParam("last_id", 0);
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject row : newestFirst(all(rows), idField)) {
            if (lastId <= 0 || row.get(idField).getAsLong() < lastId) {
                older.add(row);
            }
        }
        return older.subList(0, Math.min(PAGE, older.size()));
    }

    /** The question with its reply count as the app shows it. */
    private static JsonObject question(SchoolServer s, JsonObject q) {
        JsonObject out = q.deepCopy();
        out.remove("id");
        out.addProperty("counter", String.valueOf(s.store.all("qa_replies", "question_id", q.get("qa_post_id").getAsString()).size()));
        return out;
    }

    private static List<JsonObject> questions(SchoolServer s, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : rows) {
            out.add(question(s, q));
        }
        return out;
    }

    private static JsonObject replies(SchoolServer s, JsonObject q, List<JsonObject> rows) {
        JsonObject data = new JsonObject();
        data.add("question", question(s, q));
        JsonArray list = new JsonArray();
        for (JsonObject reply : rows) {
            JsonObject out = reply.deepCopy();
            out.remove("id");
            list.add(out);
        }
        data.add("replies", list);
        return data;
    }

    /**
     * Points each article's url and each track's audio_url at a page or a sound served here:
     * the stored "page" and "audio" names become this server's file URLs.
     */
    private static JsonArray withFiles(SchoolServer s, JsonArray rows) {
        for (JsonElement e : rows) {
            JsonArray items = e.getAsJsonObject().getAsJsonArray("data");
            for (int i = 0; items != null && i < items.size(); i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                if (item.has("page")) {
                    String html = "<html><body><h1>" + item.get("title").getAsString() + "</h1></body></html>";
                    item.addProperty("url", s.fileUrl(item.get("page").getAsString(), html.getBytes(StandardCharsets.UTF_8)));
                }
                if (item.has("audio")) {
                    item.addProperty("audio_url", s.fileUrl(item.get("audio").getAsString(), silence()));
                }
            }
        }
        return rows;
    }

    /** One second of 8 kHz 8-bit mono silence as a WAV file. */
    private static byte[] silence() {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }
}
