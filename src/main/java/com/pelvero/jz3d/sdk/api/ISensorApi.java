/*
 * Declares turning sensors on and off by type number, with resume and pause as lifecycle hooks.
 */
package com.pelvero.jz3d.sdk.api;

import android.app.Activity;

/**
 * Device sensors whose readings are sent to the game.
 */
public interface ISensorApi {
    void I_init(Activity activity);

    void openSensor(int type);

    void closeSensor(int type);

    void resume();

    void pause();
}
