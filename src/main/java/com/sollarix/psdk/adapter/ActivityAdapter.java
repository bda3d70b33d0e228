/*
 * Mirror of the activity callbacks: SollaRix calls each method from its own method of the same
 * name, so the channel sees the whole lifecycle without being an activity.
 */
package com.sollarix.psdk.adapter;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the game activity's lifecycle calls and results for the channel.
 */
public interface ActivityAdapter {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onCreate();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}
