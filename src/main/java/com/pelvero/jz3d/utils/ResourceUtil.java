/*
 * Looks up resource ids by name in the app's own package at run time.
 */
package com.pelvero.jz3d.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * The id of the colour resource with this name, or 0 when there is none.
     */
    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
