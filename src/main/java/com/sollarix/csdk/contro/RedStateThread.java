/*
 * Background thread that polls the red-packet count with a call that runs on this thread. Each
 * reply goes to the handler as message what 0, with the JSON text as obj. The loop reads the
 * current user again each round, so it stops once LoginController clears the user, and it returns
 * at once when interrupted during the sleep.
 */
package com.sollarix.csdk.contro;

import android.os.Handler;

import com.sollarix.csdk.bean.UserBean;
import com.sollarix.utils.SDKLogger;

import java.io.IOException;

/**
 * Asks the server how many red packets are available, every INTERVAL ms while a user is logged in
 * and until interrupted, and posts each answer's JSON text as msg.obj.
 */
public class RedStateThread extends Thread {

    private static final long INTERVAL = 10000;
    private final Handler handler;

    public RedStateThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        UserBean user;
        while ((user = LoginController.getInstance().getCurrUser()) != null) {
            try {
                handler.obtainMessage(0, ApiClient.getRedAvailable(user.getToken())).sendToTarget();
            } catch (IOException e) {
                // A failed request is only logged; the loop still sleeps and then tries again.
                SDKLogger.d("RedStateThread", e.toString());
            }
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
