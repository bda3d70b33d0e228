/*
 * Looks up a string resource by its name in the app's own package and returns its text.
 */
package com.sollarix.utils;

import android.content.Context;

public class ResourceHelper {

    public static String getStringById(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
