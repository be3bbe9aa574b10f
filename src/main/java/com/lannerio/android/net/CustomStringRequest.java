/*
 * Lets callers attach prebuilt headers and POST form fields to a Volley string request. Volley
 * reads them through getHeaders and getParams when the request is performed, so the setters must
 * be called before then.
 */
package com.lannerio.android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Volley string request carrying the signed headers NetManager builds and, for a POST, its form
 * parameters.
 */
public class CustomStringRequest extends StringRequest {

    private Map<String, String> mHeaders;
    private Map<String, String> mPostParams;

    public CustomStringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public CustomStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setPostParams(Map<String, String> params) {
        mPostParams = params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Without setHeaders this falls back to an empty map, so no custom headers are sent.
        return mHeaders != null ? mHeaders : Collections.<String, String>emptyMap();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley builds the POST body from this map; if it is null, no body is written.
        return mPostParams;
    }
}
