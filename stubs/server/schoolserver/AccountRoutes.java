/*
 * Part of the replacement of the school's API server (for the tests and the start): the account
 * routes, log in, the auth code for activating an account or resetting its password, the token
 * for that code, and setting the password. The codes are those the app's Config names.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {
    }

    static void add(SchoolServer s) {
        // phone and sha1 password: the account with its classes; e2000 unknown phone, e2004 wrong password
        s.post("auth/login", r -> {
            JsonObject user = teacher(s, r.param("mobile"));
            if (!user.has("password") || !user.get("password").getAsString().equalsIgnoreCase(r.param("password"))) {
                throw new ApiError("e2004");
            }
            return account(s, user);
        });
        // makes an auth code for the phone and keeps it (the SMS the real server sends); rp=1 resets a
        // password, else it activates: e2001 when already active, e2020 a reset for a teacher with no class
        s.get("auth/register", r -> {
            JsonObject user = teacher(s, r.param("mobile"));
            boolean reset = "1".equals(r.param("rp"));
            if (!reset && user.has("password")) {
                throw new ApiError("e2001");
            }
            if (reset && user.getAsJsonArray("class_ids").size() == 0) {
                throw new ApiError("e2020");
            }
            JsonObject code = s.store.find("auth_codes", "mobile", r.param("mobile"));
            boolean kept = code != null;
            if (!kept) {
                code = new JsonObject();
                code.addProperty("mobile", r.param("mobile"));
            }
            // a new row is added with its code already set, so no one finds it without one
            code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            if (!kept) {
                s.store.add("auth_codes", code);
            }
            return null;
        });
        // the kept code for the phone: the account and its token (made on first use); e2002 otherwise
        s.post("auth/token", r -> {
            JsonObject code = s.store.find("auth_codes", "mobile", r.param("mobile"));
            if (code == null || !code.get("code").getAsString().equals(r.param("code"))) {
                throw new ApiError("e2002");
            }
            s.store.table("auth_codes").remove(code);
            JsonObject user = teacher(s, r.param("mobile"));
            if (!user.has("token")) {
                user.addProperty("token", UUID.randomUUID().toString());
            }
            return account(s, user);
        });
        // the signed-in user's new sha1 password
        s.post("profile/set_password", r -> {
            if (r.user == null) {
                throw new ApiError("e1006");
            }
            if (r.param("password") == null || r.param("password").isEmpty()) {
                throw new ApiError("e2004");
            }
            r.user.addProperty("password", r.param("password"));
            return account(s, r.user);
        });
    }

    private static JsonObject teacher(SchoolServer s, String mobile) throws ApiError {
        for (JsonObject user : s.store.all("users", "mobile", mobile)) {
            if ("teacher".equals(user.get("type").getAsString())) {
                return user;
            }
        }
        throw new ApiError("e2000");
    }

    /** The account as the app reads it: the user's fields and classes, without the password. */
    static JsonObject account(SchoolServer s, JsonObject user) {
        JsonObject a = new JsonObject();
        for (String f : new String[] {"user_id", "token", "name", "mobile", "avatar_url", "tel", "setting", "settings"}) {
            if (user.has(f)) {
                a.add(f, user.get(f));
            }
        }
        JsonArray classes = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("class_ids")) {
            JsonObject row = s.store.find("classes", "id", id.getAsString());
            JsonObject c = new JsonObject();
            for (String f : new String[] {"clase_id", "name", "school_id", "school_name"}) {
                c.add(f, row.get(f));
            }
            c.add("user_id", user.get("user_id"));
            classes.add(c);
        }
        a.add("classes", classes);
        return a;
    }
}
