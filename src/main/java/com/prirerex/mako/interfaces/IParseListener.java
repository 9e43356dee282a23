/*
 * Callback pair receiving either a response string or a Volley error.
 */
package com.prirerex.mako.interfaces;

import com.android.volley.VolleyError;

public interface IParseListener {
    void successResponse(String response);
    void errorResponse(VolleyError error);
}
