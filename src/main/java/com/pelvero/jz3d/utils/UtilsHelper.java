/*
 * Static helpers that answer the game's device queries, using the activity stored by init, which
 * must run before any method that reads sActivity. Most getters read the system on every call.
 * Orientation, battery and network status are instead cached in static fields that callbacks
 * update, so initOrientationListener and initNative must run before those values move off their
 * defaults. The per-vendor notch checks use reflection or system resources and fall back to false
 * or {0, 0} on devices without the vendor's classes or values.
 */
package com.pelvero.jz3d.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.util.UUID;

/**
 * Device, package and system state for the game, read from the activity given to init.
 */
public class UtilsHelper {

    /**
     * Follows Unity's DeviceOrientation, so each ordinal is the value the game compares with.
     */
    public enum ScreenOrientation {
        /**
         * Order matters because getScreenOri returns the ordinal: UNKNOWN is 0 and LANDSCAPE_RIGHT
         * is 4, and reordering changes what the game receives.
         */
        DEVICE_ORIENTATION_UNKNOWN,
        DEVICE_ORIENTATION_PORTRAIT,
        DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN,
        DEVICE_ORIENTATION_LANDSCAPE_LEFT,
        DEVICE_ORIENTATION_LANDSCAPE_RIGHT
    }

    /**
     * Set by init; every method without an Activity parameter reads it and throws
     * NullPointerException if init has not run.
     */
    private static Activity sActivity;
    /**
     * Stays UNKNOWN until initOrientationListener has run and a reading has arrived.
     */
    private static ScreenOrientation sOrientation = ScreenOrientation.DEVICE_ORIENTATION_UNKNOWN;
    /**
     * 0 means not reachable until initNative first reads the network.
     */
    private static int sNetworkStatus = 0;
    /**
     * 0 means unknown until initNative first reads the battery.
     */
    private static int sBatteryState = 0;
    private static float sBatteryLevel = -1;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    /**
     * The application's meta-data value as text, or "" when the key is absent.
     */
    public static String getMetaDataByKey(String key) {
        try {
            // Without GET_META_DATA the returned metaData would be null.
            Bundle metaData = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Any value type is turned into text, so an integer 5 gives "5"; a key present with a
            // null value also ends in "".
            if (metaData != null && metaData.get(key) != null)
                return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getClipboardStr() {
        ClipData clip = ((ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
            return "";
        // Only the first item is read; coerceToText also turns a URI or intent item into text.
        return String.valueOf(clip.getItemAt(0).coerceToText(sActivity));
    }

    public static void setClipboardStr(String str) {
        ((ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", str));
    }

    public static void openURL(String url) {
        sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getBundleId() {
        return sActivity.getPackageName();
    }

    /**
     * Made once and kept in the app's preferences, so it stays the same across restarts.
     */
    public static String getUid() {
        SharedPreferences sp = sActivity.getSharedPreferences("jz3d_device", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        // The stored value is empty only on first use or after app data is cleared, so one random
        // UUID is made then and reused afterwards; apply saves in the background while the value
        // is returned at once.
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * 0 no network, 1 Wi-Fi or another local network, 2 to 5 the generation of the mobile network.
     */
    public static int getNetworkType(Activity activity) {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A missing or disconnected network gives 0 before any type check.
        if (info == null || !info.isConnected())
            return 0;
        // Every connection that is not mobile, such as Wi-Fi or Ethernet, counts as 1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
            return 1;
        // Listed subtypes map to 2, 4 or 5, and every other mobile subtype falls to the default 3;
        // for example, LTE gives 4 and HSPA gives 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 3;
        }
    }

    public static String getMacAddress(Activity activity) {
        try {
            // Any exception on the way, such as a missing Wi-Fi service, gives "" instead.
            return ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Follows Unity's NetworkReachability: 0 not reachable, 1 mobile data, 2 local network. Live
     * once initNative has run.
     */
    public static int getNetworkStatus() {
        return sNetworkStatus;
    }

    /**
     * Follows Unity's BatteryStatus: 0 unknown, 1 charging, 2 discharging, 3 not charging, 4 full.
     */
    public static int getBatteryState() {
        return sBatteryState;
    }

    /**
     * From 0 to 1, or -1 before the first battery broadcast.
     */
    public static float getBatteryLevel() {
        return sBatteryLevel;
    }

    /**
     * The window's own brightness, or the system's while the window follows it.
     */
    public static float getScreenBrightness() {
        float brightness = sActivity.getWindow().getAttributes().screenBrightness;
        // A negative value means the window follows the system setting, which is on a 0 to 255
        // scale; for example, 128 gives about 0.5, and 255 is assumed when the setting is missing.
        if (brightness < 0)
            brightness = Settings.System.getInt(sActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        return brightness;
    }

    public static void setScreenBrightness(final float brightness) {
        // Window attributes must be changed on the UI thread, so the change is posted there and
        // applies later, not before this method returns.
        sActivity.runOnUiThread(() -> {
            WindowManager.LayoutParams params = sActivity.getWindow().getAttributes();
            params.screenBrightness = brightness;
            sActivity.getWindow().setAttributes(params);
        });
    }

    public static String getAppVersionCode() {
        return String.valueOf(getPackageInfo().versionCode);
    }

    public static String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so a failure becomes an
            // unchecked exception instead of being handled.
            throw new IllegalStateException(e);
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The ordinal of the orientation the listener last saw.
     */
    public static int getScreenOri() {
        return sOrientation.ordinal();
    }

    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 any other operator or no SIM.
     */
    public static int getSIMOperator() {
        String operator = ((TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // A switch on a null String would throw, so null is replaced by an empty string, which
        // returns 0.
        switch (operator == null ? "" : operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Calls a static method of a vendor's system class, or gives null where the class is absent.
     */
    private static Object invokeStatic(String className, String method, Object... args) {
        try {
            // Parameter types come from the arguments: an Integer maps to primitive int so that
            // methods such as isFeatureSupport(int) are found, and any other argument uses its own
            // class, so a String matches a String parameter.
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++)
                types[i] = args[i] instanceof Integer ? int.class : args[i].getClass();
            return Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            // A missing class, method or access, or an exception thrown inside the call, all give
            // null.
            return null;
        }
    }

    /**
     * {width, height} from a pair of the system's own resources, or {0, 0} where it has none.
     */
    private static int[] getSystemSize(Activity activity, String width, String height, String type) {
        Resources res = activity.getResources();
        // Names are looked up in the "android" package, so only system-defined resources count,
        // and 0 means not found.
        int wId = res.getIdentifier(width, type, "android");
        int hId = res.getIdentifier(height, type, "android");
        if (wId == 0 || hId == 0)
            return new int[]{0, 0};
        // dimen values are converted to pixels; every other type is read as a plain integer.
        if (type.equals("dimen"))
            return new int[]{res.getDimensionPixelSize(wId), res.getDimensionPixelSize(hId)};
        return new int[]{res.getInteger(wId), res.getInteger(hId)};
    }

    public static boolean hasNotchAtHuawei(Activity activity) {
        // Boolean.TRUE.equals makes a null result from a failed call count as false.
        return Boolean.TRUE.equals(invokeStatic("com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen"));
    }

    public static int[] getNotchSizeAtHuawei(Activity activity) {
        Object size = invokeStatic("com.huawei.android.util.HwNotchSizeUtil", "getNotchSize");
        // Anything other than an int array, including null, falls back to {0, 0}.
        return size instanceof int[] ? (int[]) size : new int[]{0, 0};
    }

    public static boolean hasNotchAtVivo(Activity activity) {
        // 0x20 is vivo's feature flag for a notch.
        return Boolean.TRUE.equals(invokeStatic("android.util.FtFeature", "isFeatureSupport", 0x20));
    }

    /**
     * vivo gives no size API; its notch is 100dp by 27dp.
     */
    public static int[] getVivoNotchSize(Activity activity) {
        if (!hasNotchAtVivo(activity))
            return new int[]{0, 0};
        // At density 3.0 this gives {300, 81} pixels.
        return new int[]{dp2px(activity, 100), dp2px(activity, 27)};
    }

    private static int dp2px(Activity activity, float dp) {
        // The cast truncates, so 27dp at density 2.75 is 74.25 and gives 74.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }

    public static boolean hasNotchAtOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * OPPO gives the notch's corners as "left,top:right,bottom".
     */
    public static int[] getOppoNotchSize(Activity activity) {
        // The property is read through reflection, which gives null where the call fails.
        Object value = invokeStatic("android.os.SystemProperties", "get", "ro.oppo.screen.heteromorphism");
        try {
            // Example: "0,0:324,80" splits into 0, 0, 324 and 80, giving {324, 80}. A missing or
            // malformed value, including the text "null" from String.valueOf, throws during
            // parsing and is caught as {0, 0}.
            String[] corners = String.valueOf(value).split("[,:]");
            return new int[]{Integer.parseInt(corners[2]) - Integer.parseInt(corners[0]),
                    Integer.parseInt(corners[3]) - Integer.parseInt(corners[1])};
        } catch (RuntimeException e) {
            return new int[]{0, 0};
        }
    }

    public static boolean hasNotchAtLenovo(Activity activity) {
        int id = activity.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
        // getIdentifier returns 0 when the system has no such flag, so the flag is read only when
        // it exists.
        return id > 0 && activity.getResources().getBoolean(id);
    }

    public static int[] getLenovoNotchSize(Activity activity) {
        return getSystemSize(activity, "notch_w", "notch_h", "integer");
    }

    public static boolean hasNotchAtXiaoMi(Activity activity) {
        // Only the exact text "1" counts; null or any other value gives false.
        return "1".equals(invokeStatic("android.os.SystemProperties", "get", "ro.miui.notch"));
    }

    public static int[] getXiaomiNotchSize(Activity activity) {
        return getSystemSize(activity, "notch_width", "notch_height", "dimen");
    }

    public static void initOrientationListener() {
        // Each call enables one more listener, and all of them write the same static field.
        new OrientationEventListener(sActivity) {
            @Override
            public void onOrientationChanged(int degrees) {
                sOrientation = toOrientation(degrees);
            }
        }.enable();
    }

    /**
     * Degrees turned clockwise from the natural portrait position; a device lying flat is unknown.
     */
    private static ScreenOrientation toOrientation(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN)
            return ScreenOrientation.DEVICE_ORIENTATION_UNKNOWN;
        // Each range spans 90 degrees centred on 0, 90, 180 or 270; for example, 100 gives
        // LANDSCAPE_RIGHT, 300 gives LANDSCAPE_LEFT, and 330 wraps back to PORTRAIT.
        if (degrees >= 315 || degrees < 45)
            return ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT;
        if (degrees < 135)
            return ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_RIGHT;
        if (degrees < 225)
            return ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
        return ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT;
    }

    /**
     * Starts following the battery and the network, whose values the getters without an argument
     * give.
     */
    public static void initNative() {
        // One receiver handles both broadcasts and tells them apart by action.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the application context, so it is not tied to the
        // activity's lifetime. Battery changes are a sticky broadcast, so registerReceiver returns
        // the latest battery intent at once.
        Intent battery = sActivity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
                    readBattery(intent);
                else
                    readNetworkStatus();
            }
        }, filter);
        // Reading the returned intent and the network now fills the cached values without waiting
        // for the first change.
        if (battery != null)
            readBattery(battery);
        readNetworkStatus();
    }

    private static void readBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // level is divided by its scale, so 45 of 100 gives 0.45; a missing level keeps -1, and a
        // missing scale counts as 100. The status below shifts down by one, so Android's charging
        // value 2 becomes 1.
        sBatteryLevel = level < 0 ? -1 : level / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Android numbers the same states from 1 (BATTERY_STATUS_UNKNOWN) in the same order.
        sBatteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
                - BatteryManager.BATTERY_STATUS_UNKNOWN;
    }

    private static void readNetworkStatus() {
        int type = getNetworkType(sActivity);
        // Maps getNetworkType to Unity's values: 0 stays 0, 1 (a local network) becomes 2, and any
        // mobile generation from 2 to 5 becomes 1. This runs on every connectivity broadcast.
        sNetworkStatus = type == 0 ? 0 : type == 1 ? 2 : 1;
    }
}
