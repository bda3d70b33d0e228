/*
 * Writes debug and warning messages to the Android log under one shared tag.
 */
package com.pelvero.jz3d.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "jz3d";

    public static void LOGD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LOGW(String format, String... args) {
        // The cast passes args as separate format arguments rather than as a single array.
        Log.w(TAG, String.format(format, (Object[]) args));
    }
}
