/*
 * Keeps the application context passed to init and resolves string resources by name at call time.
 */
package com.pelvero.jz3d.utils;

import android.content.Context;

/**
 * Texts shown by the shell, from the string resources of the device's language.
 */
public class LanguageUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getString(String key) {
        // init must run first; a name with no resource gives id 0, which makes getString throw.
        return sContext.getString(sContext.getResources().getIdentifier(key, "string", sContext.getPackageName()));
    }
}
