/*
 * Part of the replacement of the school's API server (for the tests and the start): its data in
 * memory, named tables of Gson rows, loaded from seed.json beside it.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Store {
    private JsonObject tables;

    Store() {
        reset();
    }

    /** Drops all that calls stored and loads the seed again. */
    synchronized void reset() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/schoolserver/seed.json"),
                StandardCharsets.UTF_8)) {
            tables = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    public synchronized JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    public synchronized JsonObject find(String table, String field, Object value) {
        List<JsonObject> rows = all(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized List<JsonObject> all(String table, String field, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(String.valueOf(value))) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    public synchronized long nextId(String table) {
        long max = 0;
        for (JsonElement e : table(table)) {
            JsonElement id = e.getAsJsonObject().get("id");
            if (id != null) {
                max = Math.max(max, id.getAsLong());
            }
        }
        return max + 1;
    }

    public synchronized JsonObject add(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", nextId(table));
        }
        table(table).add(row);
        return row;
    }
}
