/*
 * Shows a toast, long or short, centred on the screen when asked instead of at its default
 * position.
 */
package com.sollarix.csdk.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Activity activity, String msg, boolean isLong, boolean isCenter) {
        Toast toast = Toast.makeText(activity, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (isCenter)
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
