/*
 * Part of the replacement of the school's API server (for the tests and the start): the kids of a
 * class, the kids waiting to join it ("pending" rows), a kid's details and family, accepting,
 * refusing, removing and moving a kid, a kid's avatar and inviting parents by their phone numbers.
 * The class is the KS-Class header's; the signed-in teacher must hold it.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class KidRoutes {

    private KidRoutes() {
    }

    static void add(SchoolServer s) {
        // the class's kids with their families, and those waiting to join it
        s.get("class/kids", r -> {
            int classId = teacherClass(r, r.classId, "e1006");
            JsonArray kids = new JsonArray();
            JsonArray pending = new JsonArray();
            for (JsonObject kid : s.store.all("kids", "class_id", classId)) {
                if (isPending(kid)) {
                    JsonObject p = new JsonObject();
                    p.add("kid_id", kid.get("id"));
                    p.add("kid_name", kid.get("name"));
                    p.add("avatar_url", kid.get("avatar"));
                    pending.add(p);
                } else {
                    JsonObject k = kid.deepCopy();
                    k.add("family_info", family(s, kid));
                    kids.add(k);
                }
            }
            JsonObject data = new JsonObject();
            data.add("unconfirm_kids", pending);
            data.add("kids", kids);
            return data;
        });
        // quit=1 takes a kid out of the class (e2022 when the teacher does not hold it); else
        // permitted=1 accepts a waiting kid and permitted=0 refuses it
        s.post("class/kids", r -> {
            boolean quit = "1".equals(r.param("quit"));
            int classId = teacherClass(r, r.classId, quit ? "e2022" : "e1006");
            JsonObject kid = s.store.find("kids", "id", r.param("kid_id"));
            // a kid of the class leaves it; a waiting one is accepted or refused
            if (kid == null || kid.get("class_id").getAsInt() != classId || quit == isPending(kid)) {
                throw new ApiError("e1004");
            }
            if (quit || "0".equals(r.param("permitted"))) {
                kid.addProperty("class_id", 0);
            } else if (!"1".equals(r.param("permitted"))) {
                throw new ApiError("e1001");
            }
            kid.remove("pending");
            return null;
        });
        // a kid of one of the teacher's classes and its family
        s.get("class/kid", r -> {
            JsonObject kid = s.store.find("kids", "id", r.param("kid_id"));
            if (kid == null) {
                throw new ApiError("e1004");
            }
            teacherClass(r, kid.get("class_id").getAsInt(), "e1006");
            JsonObject data = new JsonObject();
            data.add("kid_info", kid.deepCopy());
            data.add("family_info", family(s, kid));
            return data;
        });
        // moves (dup=0) or copies (dup=1) a kid of the current class to another class of the
        // teacher; e2020 when the teacher does not hold that class
        s.post("class/set_class", r -> {
            int target = teacherClass(r, r.intParam("t_class_id", 0), "e2020");
            int classId = teacherClass(r, r.classId, "e1006");
            JsonObject kid = s.store.find("kids", "id", r.param("kid_id"));
            if (kid == null || kid.get("class_id").getAsInt() != classId || isPending(kid)) {
                throw new ApiError("e1004");
            }
            if ("1".equals(r.param("dup"))) {
                JsonObject copy = kid.deepCopy();
                copy.addProperty("id", s.store.nextId("kids"));
                copy.addProperty("class_id", target);
                for (JsonElement p : family(s, kid)) {
                    JsonObject parent = p.getAsJsonObject().deepCopy();
                    parent.addProperty("id", s.store.nextId("parents"));
                    parent.add("kid", copy.get("id"));
                    s.store.add("parents", parent);
                }
                s.store.add("kids", copy);
            } else {
                kid.addProperty("class_id", target);
            }
            return null;
        });
        // the uploaded "image" becomes the kid's avatar: its URL
        s.post("class/set_kid_avatar", r -> {
            JsonObject kid = s.store.find("kids", "id", r.param("kid_id"));
            Upload image = r.files.get("image");
            if (kid == null) {
                throw new ApiError("e1004");
            }
            teacherClass(r, kid.get("class_id").getAsInt(), "e1006");
            if (image == null || image.bytes.length == 0) {
                throw new ApiError("e2011");
            }
            String url = s.fileUrl("kid-" + kid.get("id").getAsString() + "-" + System.nanoTime() + ".jpg",
                    image.bytes);
            kid.addProperty("avatar", url);
            JsonObject data = new JsonObject();
            data.addProperty("url", url);
            return data;
        });
        // keeps an invitation to the current class for each comma-separated phone number (the SMS
        // the real server sends)
        s.post("class/invite_kids", r -> {
            int classId = teacherClass(r, r.classId, "e1006");
            String mobiles = r.param("mobiles");
            if (mobiles == null || mobiles.trim().isEmpty()) {
                throw new ApiError("e2003");
            }
            for (String mobile : mobiles.split(",")) {
                JsonObject invite = new JsonObject();
                invite.addProperty("class_id", classId);
                invite.addProperty("mobile", mobile.trim());
                invite.add("user_id", r.user.get("user_id"));
                s.store.add("invites", invite);
            }
            return null;
        });
    }

    /** The class id when the signed-in teacher holds it; else the given error. */
    private static int teacherClass(Request r, int classId, String error) throws ApiError {
        if (r.user != null && r.user.has("class_ids")) {
            for (JsonElement id : r.user.getAsJsonArray("class_ids")) {
                if (id.getAsInt() == classId) {
                    return classId;
                }
            }
        }
        throw new ApiError(error);
    }

    private static boolean isPending(JsonObject kid) {
        return kid.has("pending") && kid.get("pending").getAsBoolean();
    }

    private static JsonArray family(SchoolServer s, JsonObject kid) {
        JsonArray family = new JsonArray();
        for (JsonObject parent : s.store.all("parents", "kid", kid.get("id").getAsString())) {
            family.add(parent.deepCopy());
        }
        return family;
    }
}
