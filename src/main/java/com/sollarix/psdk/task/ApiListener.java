/*
 * Receives ApiTask answers on the main thread: onResponse gets a parsed 200 body, and onFailed,
 * which only logs unless overridden, gets other statuses, network failures, unparsable bodies and
 * JSONExceptions thrown by onResponse.
 */
package com.sollarix.psdk.task;

import com.sollarix.utils.SDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the server's answer on the main thread.
 */
public abstract class ApiListener {

    public abstract void onResponse(JSONObject jsonObject) throws JSONException;

    /**
     * code is the HTTP status, or -1 when the server was not reached.
     */
    public void onFailed(int code, String msg, JSONObject jsonObject) {
        SDKLogger.d("ApiListener", "request failed: " + code + " " + msg);
    }
}
