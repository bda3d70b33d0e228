/*
 * Declares how the game reports launch progress and failures, asks for build, language and extra
 * key values, and requests restarts or relaunches.
 */
package com.pelvero.jz3d.sdk.api;

/**
 * Launch, splash and build information of the native shell.
 */
public interface ISdkApi {
    String getBuildTime();

    String getExtraKey(int key);

    String getDefaultLanguage();

    void onGameLaunched();

    void onLaunchError();

    void onRestartError();

    void onLaunchFail();

    void restartGame();

    void relaunchGame();

    void showSplash();

    void doThingsAfterPrivacy();
}
