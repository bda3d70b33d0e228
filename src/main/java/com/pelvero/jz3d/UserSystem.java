/*
 * Bridges the game's user-system calls to the SDK singleton and sends the SDK's callbacks back to
 * Unity. I_init must run first, because it registers the one listener that turns init, login and
 * pay codes into JSON messages and sends logout and exit as bare messages. The same listener
 * records whether init succeeded, which isInited reports. The remaining methods pass straight to
 * the SDK, and extraAPI picks its action by event number.
 */
package com.pelvero.jz3d;

import android.app.Activity;

import com.pelvero.jz3d.sdk.api.IUserSystem;
import com.sollarix.psdk.SollaRix;
import com.sollarix.psdk.bean.RoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's user system on SollaRix. SollaRix's results go back to the game as OnInit, OnLogin
 * and OnPay with {"code":..,"msg":..} (1000 success, 1001 failure), and as OnLogout and OnExit.
 */
public class UserSystem implements IUserSystem {

    /**
     * extraAPI events: the role's data as JSON (see RoleInfo), and a switch of account.
     */
    public static final int EVENT_SUBMIT_ROLE = 1001;
    public static final int EVENT_SWITCH_ACCOUNT = 1002;

    /**
     * Stays false until onInit reports code 1000; any other code, including a later failing init,
     * sets it back to false.
     */
    private boolean mInited = false;

    @Override
    public void I_init(Activity activity) {
        SollaRix.getInstance().setListener(new SollaRix.Listener() {
            @Override
            public void onInit(int code) {
                mInited = code == 1000;
                sendResult("OnInit", code, "");
            }

            @Override
            public void onLogin(int code, String msg) {
                sendResult("OnLogin", code, msg);
            }

            @Override
            public void onLogout() {
                UnityMessageSender.sendToGame("OnLogout");
            }

            @Override
            public void onPay(int code, String msg) {
                sendResult("OnPay", code, msg);
            }

            @Override
            public void onExit() {
                UnityMessageSender.sendToGame("OnExit");
            }
        });
    }

    /**
     * Builds the shared {"code","msg"} payload, where OnInit always carries an empty msg; if
     * building the JSON fails the error is only printed, and the game receives no message for that
     * event.
     */
    private static void sendResult(String method, int code, String msg) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("code", code);
            jo.put("msg", msg);
            UnityMessageSender.sendToGame(method, jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel setting under the key's number, "" when there is none.
     */
    @Override
    public String getChannelVar(int key) {
        // The number is turned into a string key, so key 7 is looked up as "7".
        return SollaRix.getInstance().getChannelParams().optString(String.valueOf(key));
    }

    @Override
    public void logout() {
        SollaRix.getInstance().logout();
    }

    @Override
    public String getChannel() {
        return String.valueOf(SollaRix.getInstance().getChannelId());
    }

    /**
     * Whether the SDK shows its own exit screen, so that the game shows none.
     */
    @Override
    public boolean closeSDKUI() {
        return SollaRix.getInstance().hasExitUI();
    }

    @Override
    public String getSDKVersion() {
        return SollaRix.getInstance().getSDKVersion();
    }

    @Override
    public boolean isInited() {
        return mInited;
    }

    @Override
    public void extraAPI(int iEvent, String sEvent) {
        // Event numbers other than the two constants are ignored; role text that is not valid JSON
        // is printed and dropped before anything reaches the SDK.
        if (iEvent == EVENT_SUBMIT_ROLE) {
            try {
                SollaRix.getInstance().submitExtraData(new RoleInfo(new JSONObject(sEvent)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (iEvent == EVENT_SWITCH_ACCOUNT) {
            SollaRix.getInstance().switchLogin();
        }
    }

    @Override
    public void quitGame(boolean forceQuit) {
        SollaRix.getInstance().exit();
    }

    @Override
    public void login() {
        SollaRix.getInstance().login();
    }

    @Override
    public void purchase(String productId) {
        SollaRix.getInstance().pay(productId);
    }
}
