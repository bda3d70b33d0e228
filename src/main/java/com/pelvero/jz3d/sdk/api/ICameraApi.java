/*
 * Each capture call takes a file path plus a width and height, while the remaining methods mirror
 * the activity's state-saving and activity-result callbacks with the same signatures.
 */
package com.pelvero.jz3d.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Camera, album and screen capture for the game.
 */
public interface ICameraApi {
    void I_init(Activity activity);

    void captureScreen(String path, int w, int h);

    void openCamera(String path, int w, int h);

    void openAlbum(String path, int w, int h);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
