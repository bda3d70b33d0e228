/*
 * Declares a sign-in channel's calls: setup, login whose callback forwards the channel's JSON
 * result to server verification, logout, account switch, exit and role data.
 */
package com.sollarix.psdk.plugin;

import com.sollarix.psdk.bean.RoleInfo;

/**
 * A channel's sign-in, account and exit calls.
 */
public interface IChannel {

    /**
     * Takes the channel's login result, as JSON, to the server's verification.
     */
    interface LoginCallBack {
        void doLoginVerify(String data);
    }

    void init();

    void login(LoginCallBack back);

    void logout();

    void exit();

    boolean hasExitUI();

    void submitExtraData(RoleInfo roleInfo);

    void switchLogin();
}
