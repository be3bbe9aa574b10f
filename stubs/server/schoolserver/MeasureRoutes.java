/*
 * Part of the replacement of the school's API server (for the tests and the start): a kid's leave
 * days, weights and temperatures, kept per kid. The kid must be in one of the signed-in
 * teacher's classes.
 */
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class MeasureRoutes {
    private MeasureRoutes() {
    }

    static void add(SchoolServer s) {
        // the kid's leave days of month m of year y
        s.get("kids/leave", r -> inMonth(s.store.all("leaves", "kid_id", kid(s, r, "kid").get("id").getAsString()),
                "leave_date", r));
        // a leave day (date yyyyMMdd) for the kid in class clase; e1001 when it is already one
        s.post("kids/leave", r -> {
            JsonObject kid = kid(s, r, "kid");
            int date = r.intParam("date", 0);
            for (JsonObject leave : s.store.all("leaves", "kid_id", kid.get("id").getAsString())) {
                if (leave.get("leave_date").getAsInt() == date) {
                    throw new ApiError("e1001");
                }
            }
            JsonObject leave = new JsonObject();
            leave.addProperty("leave_id", s.store.nextId("leaves"));
            leave.add("id", leave.get("leave_id"));
            leave.add("kid_id", kid.get("id"));
            leave.addProperty("clase_id", r.intParam("clase", 0));
            leave.addProperty("leave_date", date);
            s.store.add("leaves", leave);
            return leave;
        });
        s.post("kids/delete_leave", r -> {
            JsonObject kid = kid(s, r, "kid");
            JsonObject leave = s.store.find("leaves", "leave_id", r.param("leave_id"));
            if (leave == null || !leave.get("kid_id").getAsString().equals(kid.get("id").getAsString())) {
                throw new ApiError("e1004");
            }
            s.store.table("leaves").remove(leave);
            return null;
        });
        // weights: kept with today's date; listed by month as {weight, weight_date, kid_id}
        s.post("kids/weight", r -> record(s, kid(s, r, "kid_id"), "weight", r.param("weight")));
        s.get("kids/weight", r -> inMonth(s.store.all("measures", "key", kid(s, r, "kid_id").get("id").getAsString() + "/weight"),
                "weight_date", r));
        // other measures (type temperature), in the same form
        s.post("kids/measurable", r -> record(s, kid(s, r, "kid_id"), r.param("type"), r.param("value")));
        s.get("kids/measurable", r -> inMonth(s.store.all("measures", "key", kid(s, r, "kid_id").get("id").getAsString()
                + "/" + r.param("type")), "weight_date", r));
    }

    private static JsonObject kid(SchoolServer s, Request r, String param) throws ApiError {
        if (r.user == null) {
            throw new ApiError("e1006");
        }
        JsonObject kid = s.store.find("kids", "id", r.param(param));
        if (kid == null) {
            throw new ApiError("e1004");
        }
        for (JsonElement id : r.user.getAsJsonArray("class_ids")) {
            if (kid.get("class_id").getAsInt() == id.getAsInt()) {
                return kid;
            }
        }
        throw new ApiError("e1006");
    }

    private static Object record(SchoolServer s, JsonObject kid, String type, String value) throws ApiError {
        float v;
        try {
            v = Float.parseFloat(value);
        } catch (RuntimeException e) {
            throw new ApiError("e1001");
        }
        if (type == null || v <= 0) {
            throw new ApiError("e1001");
        }
        LocalDate today = LocalDate.now();
        JsonObject row = new JsonObject();
        row.addProperty("key", kid.get("id").getAsString() + "/" + type);
        row.add("kid_id", kid.get("id"));
        row.addProperty("weight", v);
        row.addProperty("weight_date", today.getYear() * 10000 + today.getMonthValue() * 100 + today.getDayOfMonth());
        s.store.add("measures", row);
        return null;
    }

    /** The rows whose yyyyMMdd field falls in month m of year y. */
    private static List<JsonObject> inMonth(List<JsonObject> rows, String field, Request r) {
        int month = r.intParam("y", 0) * 100 + r.intParam("m", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.get(field).getAsInt() / 100 == month) {
                out.add(row);
            }
        }
        return out;
    }
}
