package com.hyup.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the HYUP stand-in: the values handed to it, shown as JSON in its log.
 */
abstract class Params {

    private final JSONObject values = new JSONObject();

    void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
