/*
 * Part of the replacement of the school's API server (for the tests and the start): the core
 * routes, the update check.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class CoreRoutes {
    private CoreRoutes() {
    }

    static void add(SchoolServer s) {
        // the update check: the stored current version's info when "ver" is older, else e1007
        s.get("current_version", r -> {
            JsonArray versions = s.store.table("versions");
            JsonObject current = versions.get(versions.size() - 1).getAsJsonObject();
            if (!older(r.param("ver"), current.get("version").getAsString())) {
                throw new ApiError("e1007");
            }
            JsonObject info = new JsonObject();
            info.add("force", current.get("force"));
            info.add("message", current.get("message"));
            info.add("url", current.get("url"));
            return info;
        });
    }

    /** Whether dotted version a is before b, part by part as numbers. */
    static boolean older(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    private static int parse(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
