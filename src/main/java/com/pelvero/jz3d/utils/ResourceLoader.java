/*
 * Stores a context in a static field; each setContext call overwrites the previous one.
 */
package com.pelvero.jz3d.utils;

import android.content.Context;

/**
 * Holds the context that the game's resources are loaded through.
 */
public class ResourceLoader {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
