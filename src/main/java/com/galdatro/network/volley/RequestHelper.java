package com.galdatro.network.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends form POSTs to one domain through a single request queue shared by the whole process.
 */
public class RequestHelper {
    /**
     * Static, so every RequestHelper shares one queue. Built from the application context, it does
     * not keep an activity alive.
     */
    private static RequestQueue requestQueue;
    private final String domain;

    public RequestHelper(String domain) {
        this.domain = domain;
    }

    /**
     * Synchronized so that first calls from two threads cannot build two queues.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Posts params as form fields to domain + link; the listener hears the body or the error on
     * the main thread.
     */
    public void post(Context context, String link, ResponseListener listener, final Map<String, String> params) {
        // link is appended to domain as is, so it must carry its own leading slash, as in
        // "/saveLog". The listener serves as both the success and the error callback.
        StringRequest request = new StringRequest(Request.Method.POST, domain + link, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                // The map is returned as is when Volley builds the body, so changes made to it
                // after post can still be sent.
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Bodies without a charset header are read as UTF-8 (Volley would use ISO-8859-1),
                // so Persian text arrives intact.
                String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        getRequestQueue(context).add(request);
    }
}
