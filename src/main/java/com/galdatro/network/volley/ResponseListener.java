package com.galdatro.network.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Callbacks of one request made by RequestHelper: the response body, or the Volley error.
 */
public interface ResponseListener extends Response.Listener<String>, Response.ErrorListener {
    /**
     * One object fills both Volley roles, so RequestHelper passes it twice.
     */
    @Override
    void onResponse(String response);

    @Override
    void onErrorResponse(VolleyError error);
}
