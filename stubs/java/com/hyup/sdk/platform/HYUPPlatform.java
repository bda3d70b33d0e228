package com.hyup.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hyup.sdk.PayParams;
import com.hyup.sdk.UserExtraData;
import com.hyup.sdk.verify.UToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Stand-in for the HYUP channel SDK's platform, an outside sign-in and billing service that is not
 * rebuilt here. Its sign-in shows no screen: it signs in this device's user, a number made once and
 * kept in the app's preferences, with a token that the platform server's stand-in checks: the
 * SHA-256 of "uid:" + SIGN_KEY, in hex. Its pay answers unpaid unless a test's own call sets it.
 * Every call is written to the log under the tag HYUP.
 */
public class HYUPPlatform {

    public static final String SIGN_KEY = "hyup-stand-in";
    public static final int LOGIN_SUCCESS = 4;
    public static final int PAY_SUCCESS = 10;
    public static final int PAY_FAILED = 11;
    private static final String TAG = "HYUP";

    private static HYUPPlatform instance;
    private HYUPInitListener listener;
    private int loginResult = LOGIN_SUCCESS;
    private int payResult = PAY_FAILED;

    public static synchronized HYUPPlatform getInstance() {
        if (instance == null) {
            instance = new HYUPPlatform();
        }
        return instance;
    }

    public void init(Activity activity, HYUPInitListener listener) {
        Log.i(TAG, "init");
        this.listener = listener;
        listener.onInitResult(1, "init success");
    }

    public void login(Activity activity) {
        Log.i(TAG, "login");
        if (loginResult != LOGIN_SUCCESS) {
            listener.onLoginResult(loginResult, null);
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("hyup_stand_in", Context.MODE_PRIVATE);
        long uid = sp.getLong("uid", 0);
        if (uid == 0) {
            uid = 100000 + new Random().nextInt(900000);
            sp.edit().putLong("uid", uid).apply();
        }
        listener.onLoginResult(LOGIN_SUCCESS, new UToken(uid, sign(uid)));
    }

    private static String sign(long uid) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256")
                    .digest((uid + ":" + SIGN_KEY).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void logout() {
        Log.i(TAG, "logout");
        listener.onLogout();
    }

    public void pay(Activity activity, PayParams params) {
        Log.i(TAG, "pay " + params);
        listener.onPayResult(payResult, payResult == PAY_SUCCESS ? "paid" : "unpaid");
    }

    public void submitExtraData(UserExtraData data) {
        Log.i(TAG, "submitExtraData " + data);
    }

    public void exitSDK(HYUPExitListener exitListener) {
        Log.i(TAG, "exitSDK");
        exitListener.onGameExit();
    }

    /**
     * For a test's own call only: the code that the following logins give.
     */
    public void setLoginResult(int code) {
        loginResult = code;
    }

    /**
     * For a test's own call only: the code that the following payments give.
     */
    public void setPayResult(int code) {
        payResult = code;
    }
}
