/*
 * Static readers of device identity and size from an activity: the Android ID, the IMEI where the
 * platform allows reading it, and the physical screen diagonal.
 */
package com.pelvero.jz3d.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceUtil {

    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "" where the platform does not let the app read the IMEI.
     */
    public static String getIMEI(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from Android 8; older versions use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static double getScreenInches(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Pixels divided by dots per inch give inches per side; for example, 1080 px at 400 dpi is
        // 2.7 in and 2400 px is 6.0 in, so the diagonal is about 6.58 in. getRealMetrics counts
        // the full display, including system bars.
        return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
    }
}
