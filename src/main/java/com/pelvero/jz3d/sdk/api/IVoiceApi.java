/*
 * Declares recording voice to a file path and playing a recording back, with init and destroy
 * hooks.
 */
package com.pelvero.jz3d.sdk.api;

import android.app.Activity;

/**
 * Voice recording and playback.
 */
public interface IVoiceApi {
    void I_init(Activity activity);

    void I_onDestroy();

    void stopRecord();

    void startPlayRecord(String path);

    void startRecord(String path, boolean b);

    void stopPlayRecord();
}
