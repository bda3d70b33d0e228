package com.hyup.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Stand-in for the HYUP channel SDK's lifecycle entry (an outside sign-in and billing SDK, not
 * served by any registry). It does no work of its own: each call is written to the log under the
 * tag HYUPSDK.
 */
public class HYUPSDK {

    private static final String TAG = "HYUPSDK";
    private static HYUPSDK instance;

    public static synchronized HYUPSDK getInstance() {
        if (instance == null) {
            instance = new HYUPSDK();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onCreate() {
        Log.d(TAG, "onCreate");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult " + requestCode);
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }
}
