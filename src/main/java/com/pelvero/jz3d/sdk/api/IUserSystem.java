/*
 * Declares SDK initialisation, login, logout, payment, quitting and channel data; extraAPI carries
 * further events as a number and a string.
 */
package com.pelvero.jz3d.sdk.api;

import android.app.Activity;

/**
 * Login, payment and account calls of the platform SDK.
 */
public interface IUserSystem {
    void I_init(Activity activity);

    String getChannelVar(int key);

    void logout();

    String getChannel();

    boolean closeSDKUI();

    String getSDKVersion();

    boolean isInited();

    void extraAPI(int iEvent, String sEvent);

    void quitGame(boolean forceQuit);

    void login();

    void purchase(String productId);
}
