/*
 * Volley JSON POST request that sends the base request's headers merged with a caller-supplied
 * header map.
 */
package com.zenvitec.bi.data.repository.event.remote;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST request that adds custom headers on top of the default ones.
 */
public class EventsPostRequest extends JsonObjectRequest {

    private final Map<String, String> headers;

    public EventsPostRequest(String url,
                             Map<String, String> headers,
                             JSONObject jsonObject,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {

        super(Method.POST, url, jsonObject, listener, errorListener);

        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The base headers are copied into a new map so the custom entries can be added to it, and
        // a custom header with the same key replaces the default one.
        Map<String, String> defaultHeaders = new HashMap<>(super.getHeaders());
        // A null map sends only the default headers.
        if (headers != null) {
            defaultHeaders.putAll(headers);
        }

        return defaultHeaders;
    }
}
