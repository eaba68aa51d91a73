package com.mirenix.utils;

import org.json.JSONException;

/**
 * Receives an HTTP reply on the main thread; httpCode is not 200 when the request failed.
 */
public interface HttpResponseHandler {
    void onResponse(String url, int httpCode, String result) throws JSONException;
}
