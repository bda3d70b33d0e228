/*
 * Singleton that holds the login settings from config and the current user, and runs both kinds of
 * login. login either goes straight to a tourist login or opens a LoginDialog prefilled with the
 * last saved account. accountLogin and touristLogin call the server with a shared listener. On
 * success that listener stores the user, closes the dialog, marks FunSDK as logged in, shows the
 * floating entry and reports 1000. On failure it writes the message on the dialog when one is
 * open, and otherwise reports 1001.
 */
package com.sollarix.csdk.contro;

import android.app.Activity;

import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.bean.UserBean;
import com.sollarix.csdk.ui.LoginDialog;
import com.sollarix.psdk.task.ApiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen and the logged-in user.
 */
public class LoginController {

    private static LoginController instance;
    private boolean tourist;
    private boolean touristAutoLogin;
    private UserBean currUser;
    private LoginDialog dialog;

    public static synchronized LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    public void config(boolean tourist, boolean touristAutoLogin, boolean touristProtocol, String popupUrl,
            String protocolUrl, JSONObject idCardCertReward) {
        this.tourist = tourist;
        this.touristAutoLogin = touristAutoLogin;
    }

    public UserBean getCurrUser() {
        return currUser;
    }

    /**
     * The login screen, or straight away a tourist login when the config allows it automatically.
     */
    public void login(Activity activity) {
        // Both flags must be set: tourist allows a guest login and touristAutoLogin skips the
        // screen; if either is false the dialog is shown.
        if (tourist && touristAutoLogin) {
            touristLogin(activity);
            return;
        }
        UserBean last = DBHelper.getInstance().getLastUser();
        dialog = new LoginDialog(activity, tourist, last == null ? "" : last.getAccount());
        dialog.show();
    }

    public void accountLogin(Activity activity, String account, String password) {
        ApiClient.login(account, password, loginListener(activity));
    }

    public void touristLogin(Activity activity) {
        ApiClient.touristLogin(activity, loginListener(activity));
    }

    private ApiListener loginListener(final Activity activity) {
        return new ApiListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws JSONException {
                // getString throws JSONException when account or token is missing, so none of the
                // steps below run then; age defaults to 0.
                currUser = new UserBean(jsonObject.getString("account"), jsonObject.getString("token"),
                        jsonObject.optInt("age"));
                DBHelper.getInstance().saveUser(currUser);
                if (dialog != null)
                    dialog.dismiss();
                dialog = null;
                // Status is set and the floating entry shown before onLogin, so the game already
                // finds the SDK logged in when it is told.
                FunSDK.getInstance().setStatus(FunSDK.Status.Logined);
                Floating.getInstance().show(activity);
                FunSDK.getInstance().getListener().onLogin(1000, jsonObject.toString());
            }

            @Override
            public void onFailed(int code, String msg, JSONObject jsonObject) {
                // An automatic tourist login has no dialog, so its failure goes to the game
                // instead.
                if (dialog != null)
                    dialog.showMessage(msg);
                else
                    FunSDK.getInstance().getListener().onLogin(1001, msg);
            }
        };
    }

    /**
     * Clearing the user also ends RedStateThread's loop at its next check.
     */
    public void destroy() {
        currUser = null;
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }
}
