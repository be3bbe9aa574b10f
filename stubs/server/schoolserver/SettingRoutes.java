/*
 * Part of the replacement of the school's API server (for the tests and the start): the
 * teacher's own settings: the push switches, the avatar, and logging out.
 */
package schoolserver;

import com.google.gson.JsonObject;

import java.util.UUID;

final class SettingRoutes {
    private SettingRoutes() {
    }

    static void add(SchoolServer s) {
        // the push switches sent (group_chat_push_sw, kid_chat_push_sw: 0 or 1) are kept
        s.post("profile/settings", r -> {
            JsonObject user = user(r);
            if (!user.has("settings")) {
                user.add("settings", new JsonObject());
            }
            for (String sw : new String[] {"group_chat_push_sw", "kid_chat_push_sw"}) {
                if (r.param(sw) != null) {
                    user.getAsJsonObject("settings").addProperty(sw, r.intParam(sw, 0) == 1 ? 1 : 0);
                }
            }
            return null;
        });
        // the uploaded "avatar" file becomes the user's avatar, served back at its URL
        s.post("profile/avatar", r -> {
            JsonObject user = user(r);
            Upload avatar = r.files.get("avatar");
            if (avatar == null) {
                throw new ApiError("e1001");
            }
            String url = s.fileUrl("avatar-" + user.get("id").getAsString() + "-" + System.nanoTime() + ".jpg", avatar.bytes);
            user.addProperty("avatar_url", url);
            JsonObject data = new JsonObject();
            data.addProperty("url", url);
            return data;
        });
        // the user's token is replaced: later calls signed with the old one fail, the next login
        // hands out the new one. The app posts it with no body; Android's HttpURLConnection sends
        // that as a POST, the JDK's (under the test host) as a GET, so both are taken.
        Handler logout = r -> {
            user(r).addProperty("token", UUID.randomUUID().toString());
            return null;
        };
        s.post("auth/logout", logout);
        s.get("auth/logout", logout);
    }

    private static JsonObject user(Request r) throws ApiError {
        if (r.user == null) {
            throw new ApiError("e1006");
        }
        return r.user;
    }
}
