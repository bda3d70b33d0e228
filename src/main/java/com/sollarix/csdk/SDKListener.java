/*
 * Callbacks through which FunSDK reports init, login, logout and exit results to the game.
 */
package com.sollarix.csdk;

/**
 * What FunSDK tells the game. Codes: 1000 success, 1001 failure.
 */
public interface SDKListener {
    void onInit(int code, String msg);

    void onLogin(int code, String msg);

    void onLogout();

    void onExit();
}
