/*
 * Part of the replacement of the school's API server (for the tests and the start): one API
 * request, its parameters decoded, and the user its KS-Sig names.
 */
package schoolserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public String path;
    public String method;
    public Map<String, String> params = new LinkedHashMap<>();
    public Map<String, Upload> files = new LinkedHashMap<>();
    public JsonObject user;
    public int classId;

    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
