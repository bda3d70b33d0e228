/*
 * Application subclass that passes itself to SDKUtils.init as soon as the app process starts.
 */
package com.sollarix.psdk;

import android.app.Application;

import com.sollarix.utils.SDKUtils;

/**
 * Lets the SDK follow the activity in front from the app's start, before the game hands it one.
 */
public class SollaRixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKUtils.init(this);
    }
}
