/*
 * Keeps the Application and the latest created or resumed Activity in static fields, fed by
 * lifecycle callbacks that init registers, and wraps the SDK's private preferences file.
 * getContext and getCurActivity return null until init has run.
 */
package com.sollarix.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

/**
 * The SDK's preferences, the app, and the activity in front for code that runs before the SDK is
 * handed one.
 */
public class SDKUtils {

    private static final String SP_NAME = "sollarix_sdk";
    private static Application sApplication;
    private static Activity sCurActivity;

    /**
     * Only creation and resume update the activity; pausing, stopping or destroying leave the last
     * one in place.
     */
    public static void init(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Activity getCurActivity() {
        return sCurActivity;
    }

    /**
     * Every read and write goes to the one file named by SP_NAME, private to the app.
     */
    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All entries go through one editor, so they are applied together; apply updates memory at
     * once and writes to disk in the background.
     */
    public static void saveSP(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = getSP(context).edit();
        for (Map.Entry<String, String> entry : values.entrySet())
            editor.putString(entry.getKey(), entry.getValue());
        editor.apply();
    }

    public static void saveSP(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getSP(Context context, String key, boolean defValue) {
        return getSP(context).getBoolean(key, defValue);
    }

    /**
     * Returns defValue when the key is absent. If the key holds a boolean, SharedPreferences
     * throws ClassCastException.
     */
    public static String getSP(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }
}
