package com.prirerex.mako.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prirerex.mako.interfaces.IParseListener;

import java.util.Map;

/**
 * Sends the app's HTTP requests with Volley. The body of a successful reply goes to
 * IParseListener.successResponse, a failure to errorResponse, both on the main thread.
 */
public class ServerResponse {

    public void serviceRequestGet(Context context, String url, IParseListener listener) {
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.GET, url,
                listener::successResponse, listener::errorResponse));
    }

    /**
     * Posts params form-encoded.
     */
    public void serviceRequestPost(Context context, String url, Map<String, String> params, IParseListener listener) {
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, url,
                listener::successResponse, listener::errorResponse) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
