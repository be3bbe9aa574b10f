/*
 * Part of the replacement of the school's API server (for the tests and the start): the class
 * album. A teacher's upload gathers its media in a draft album (table "album_drafts", one per
 * teacher and client album id), its files served back, a video's with a cover made of its first
 * frame; publishing moves the album to table "albums", where public/statuses reads it. Then the
 * discussions of a media and deleting a media (the album goes with its last one).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

final class AlbumRoutes {
    /** Discussions in one page, newest first. */
    static final int PAGE = 10;

    private AlbumRoutes() {
    }

    static void add(SchoolServer s) {
        // one photo or video of an album: the draft album is made by its first media
        s.post("album/upload", r -> {
            JsonObject user = user(r);
            Upload file = r.files.get("file");
            int clientAlbumId = r.intParam("client_album_id", 0);
            int clientMediaId = r.intParam("client_media_id", 0);
            if (file == null || clientAlbumId <= 0 || clientMediaId <= 0) {
                throw new ApiError("e1001");
            }
            // one upload at a time, as two albums may upload at once
            synchronized (s.store) {
                JsonObject album = null;
                for (JsonObject a : s.store.all("album_drafts", "client_album_id", clientAlbumId)) {
                    if (a.get("user_id").getAsLong() == user.get("id").getAsLong()) {
                        album = a;
                    }
                }
                if (album == null) {
                    album = new JsonObject();
                    album.addProperty("g_album_id", nextId(s, "g_album_id", "albums", "album_drafts"));
                    album.addProperty("client_album_id", clientAlbumId);
                    album.addProperty("type", "video".equals(r.param("type")) ? "video_album" : "photo_album");
                    album.addProperty("title", r.param("title"));
                    album.addProperty("text", r.param("text"));
                    album.addProperty("created_at", r.intParam("client_created_at", (int) (System.currentTimeMillis() / 1000)));
                    album.addProperty("numbers", 0);
                    album.addProperty("total_discussions", 0);
                    album.addProperty("owned", "public");
                    album.addProperty("status", 1);
                    album.addProperty("scope", r.param("scope"));
                    album.addProperty("clase_id", r.intParam("clase_id", r.classId));
                    album.addProperty("user_id", user.get("id").getAsLong());
                    album.add("data", new JsonArray());
                    add(s, "album_drafts", album);
                }
                long mediaId = nextId(s, "g_media_id", "album_media");
                String name = file.filename == null ? "" : file.filename;
                String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
                JsonObject media = new JsonObject();
                media.addProperty("g_media_id", mediaId);
                media.add("g_album_id", album.get("g_album_id"));
                media.addProperty("client_album_id", clientAlbumId);
                media.addProperty("client_media_id", clientMediaId);
                media.addProperty("type", "video".equals(r.param("type")) ? "video" : "photo");
                media.addProperty("url", s.fileUrl("album_" + album.get("g_album_id") + "_" + mediaId + ext, file.bytes));
                byte[] cover = "video".equals(r.param("type")) ? cover(file.bytes) : null;
                if (cover != null) {
                    media.addProperty("cover_url", s.fileUrl("album_" + album.get("g_album_id") + "_" + mediaId + ".jpg", cover));
                }
                media.addProperty("discussions", 0);
                add(s, "album_media", media);
                album.getAsJsonArray("data").add(media);
                album.addProperty("numbers", album.getAsJsonArray("data").size());
                return media;
            }
        });
        // the teacher's draft album goes on the class's wall
        s.post("album/publish", r -> {
            JsonObject user = user(r);
            JsonObject album = s.store.find("album_drafts", "g_album_id", r.param("g_album_id"));
            if (album == null) {
                album = s.store.find("albums", "g_album_id", r.param("g_album_id"));
                if (album == null) {
                    throw new ApiError("e1004");
                }
                return null;
            }
            if (album.get("user_id").getAsLong() != user.get("id").getAsLong()) {
                throw new ApiError("e1006");
            }
            s.store.table("album_drafts").remove(album);
            add(s, "albums", album);
            return null;
        });
        // a page of a media's discussions, newest first: the first page for discussion_id -1, else
        // those before that discussion
        s.get("album/discussions", r -> {
            user(r);
            JsonObject media = media(s, r.param("g_media_id"));
            int before = r.intParam("discussion_id", -1);
            List<JsonObject> all = s.store.all("album_discussions", "g_media_id", media.get("g_media_id").getAsLong());
            JsonArray list = new JsonArray();
            for (int i = all.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                if (before < 0 || all.get(i).get("discussion_id").getAsInt() < before) {
                    list.add(all.get(i));
                }
            }
            return page(list, all.size());
        });
        // a new discussion of a media, which counts on the media and its album
        s.post("album/discussions", r -> {
            JsonObject user = user(r);
            JsonObject media = media(s, r.param("g_media_id"));
            String content = r.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError("e1001");
            }
            JsonObject d = new JsonObject();
            long id = s.store.nextId("album_discussions");
            d.addProperty("id", id);
            d.addProperty("discussion_id", id);
            d.add("g_media_id", media.get("g_media_id"));
            d.add("name", user.get("name"));
            d.add("avatar", user.get("avatar_url"));
            d.addProperty("text", content);
            d.addProperty("created_at", System.currentTimeMillis() / 1000);
            s.store.add("album_discussions", d);
            media.addProperty("discussions", media.get("discussions").getAsInt() + 1);
            JsonObject album = s.store.find("albums", "g_album_id", media.get("g_album_id").getAsLong());
            if (album != null) {
                album.addProperty("total_discussions", album.get("total_discussions").getAsInt() + 1);
            }
            JsonArray list = new JsonArray();
            list.add(d);
            return page(list, s.store.all("album_discussions", "g_media_id", media.get("g_media_id").getAsLong()).size());
        });
        // the album's teacher takes a media off the wall; the album goes with its last media
        s.post("album/media/delete", r -> {
            JsonObject user = user(r);
            JsonObject media = media(s, r.param("g_media_id"));
            JsonObject album = s.store.find("albums", "g_album_id", media.get("g_album_id").getAsLong());
            if (album == null || !String.valueOf(album.get("g_album_id")).equals(r.param("g_album_id"))) {
                throw new ApiError("e1004");
            }
            if (album.get("user_id").getAsLong() != user.get("id").getAsLong()) {
                throw new ApiError("e1006");
            }
            album.getAsJsonArray("data").remove(media);
            s.store.table("album_media").remove(media);
            album.addProperty("numbers", album.getAsJsonArray("data").size());
            if (album.getAsJsonArray("data").size() == 0) {
                s.store.table("albums").remove(album);
            }
            return null;
        });
    }

    /** A video's cover, as the server makes it: its first frame as a JPEG; none when it can't be read. */
    static byte[] cover(byte[] video) {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(new ByteArrayInputStream(video));
                Java2DFrameConverter converter = new Java2DFrameConverter()) {
            grabber.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(converter.convert(grabber.grabImage()), "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The app keeps its own row ids, so album and media rows go out without the store's "id". */
    static JsonObject add(SchoolServer s, String table, JsonObject row) {
        s.store.add(table, row).remove("id");
        return row;
    }

    static long nextId(SchoolServer s, String field, String... tables) {
        long max = 0;
        for (String table : tables) {
            for (JsonElement e : s.store.table(table)) {
                max = Math.max(max, e.getAsJsonObject().get(field).getAsLong());
            }
        }
        return max + 1;
    }

    private static JsonObject user(Request r) throws ApiError {
        if (r.user == null) {
            throw new ApiError("e1000");
        }
        return r.user;
    }

    private static JsonObject media(SchoolServer s, String gMediaId) throws ApiError {
        JsonObject media = s.store.find("album_media", "g_media_id", gMediaId);
        if (media == null) {
            throw new ApiError("e1004");
        }
        return media;
    }

    private static JsonObject page(JsonArray list, int total) {
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", total);
        return page;
    }
}
