/*
 * Singleton that the game drives. It forwards each activity lifecycle call to the ActivityAdapter
 * set through setActivity, and runs the channel for login, logout, role data, payment and exit,
 * reporting back through the game's Listener. A login is completed by posting the channel's uid
 * and token to the server for verification. A payment first asks the server for an order for the
 * last role submitted, then hands that order to the channel. setActivity must come before
 * onCreate, which creates the channel that every later channel call uses. The channel settings are
 * read lazily from an asset file.
 */
package com.sollarix.psdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.sollarix.channel.HuoWuImpl;
import com.sollarix.psdk.adapter.ActivityAdapter;
import com.sollarix.psdk.adapter.ChannelAdapter;
import com.sollarix.psdk.bean.Payment;
import com.sollarix.psdk.bean.RoleInfo;
import com.sollarix.psdk.plugin.IChannel;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.psdk.task.ApiTask;
import com.sollarix.utils.SDKUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>平台SDK入口</b>: runs the channel for the game's activity, verifies its logins and makes its
 * orders on the server, and tells the game through the Listener.
 */
public class SollaRix {

    /**
     * What the SDK tells the game. Codes: 1000 success, 1001 failure.
     */
    public interface Listener {
        void onInit(int code);

        void onLogin(int code, String msg);

        void onLogout();

        void onPay(int code, String msg);

        void onExit();
    }

    private static final String CONFIG = "sollarix_channel.json";
    private static SollaRix instance;

    private Activity mainActivity;
    private ActivityAdapter activityAdapter;
    private ChannelAdapter channel;
    private Listener listener;
    private JSONObject channelParams;
    private RoleInfo roleInfo;

    public static synchronized SollaRix getInstance() {
        if (instance == null) {
            instance = new SollaRix();
        }
        return instance;
    }

    public void onCreate(Activity activity) {
        // Kept as the main activity; onResume replaces it with whichever activity resumes.
        mainActivity = activity;
        channel = new HuoWuImpl();
        // setActivity must have been called before this, as every lifecycle call goes straight to
        // activityAdapter.
        activityAdapter.onCreate();
        channel.init();
    }

    public void onResume(Activity activity) {
        mainActivity = activity;
        activityAdapter.onResume();
    }

    public void onStart() {
        activityAdapter.onStart();
    }

    public void onRestart() {
        activityAdapter.onRestart();
    }

    public void onPause() {
        activityAdapter.onPause();
    }

    public void onStop() {
        activityAdapter.onStop();
    }

    public void onDestroy() {
        activityAdapter.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        activityAdapter.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityAdapter.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        activityAdapter.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        activityAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setActivity(ActivityAdapter adapter) {
        activityAdapter = adapter;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getChannelId() {
        // optInt gives 0 when channelId is absent or not a number, and that 0 is then sent to the
        // server.
        return getChannelParams().optInt("channelId");
    }

    public String getSDKVersion() {
        return getChannelParams().optString("sdkVersion");
    }

    public boolean hasExitUI() {
        return channel.hasExitUI();
    }

    public void exit() {
        channel.exit();
    }

    public void agreedPrivacy() {
        // Stored under isAgreedPrivacy in shared preferences, so it lasts across launches.
        SDKUtils.saveSP(SDKUtils.getContext(), "isAgreedPrivacy", true);
    }

    /**
     * The channel settings, from assets/sollarix_channel.json.
     */
    public JSONObject getChannelParams() {
        // Read once and cached. A missing or malformed asset becomes an IllegalStateException
        // naming the file, and since nothing is cached then, every later call tries the read
        // again.
        if (channelParams == null) {
            try (InputStream in = SDKUtils.getContext().getAssets().open(CONFIG)) {
                channelParams = new JSONObject(ApiTask.readAll(in));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(CONFIG, e);
            }
        }
        return channelParams;
    }

    /**
     * The channel's login, then the server's verification of what the channel gives.
     */
    public void login() {
        // ChannelAdapter.login only stores this callback; doLoginVerify expects the channel's
        // login data as JSON text holding uid and token.
        channel.login(new IChannel.LoginCallBack() {
            @Override
            public void doLoginVerify(String data) {
                try {
                    // Text that is not JSON reports 1001 with the parser's message; a missing uid
                    // or token is sent as an empty string by optString.
                    JSONObject login = new JSONObject(data);
                    ApiTask.post("/psdk/verify", new ApiListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The game receives the server's whole verification reply as text.
                            listener.onLogin(1000, jsonObject.toString());
                        }

                        @Override
                        public void onFailed(int code, String msg, JSONObject jsonObject) {
                            listener.onLogin(1001, msg);
                        }
                    }, "channelId", String.valueOf(getChannelId()), "uid", login.optString("uid"),
                            "token", login.optString("token"));
                } catch (JSONException e) {
                    listener.onLogin(1001, e.getMessage());
                }
            }
        });
    }

    public void logout() {
        channel.logout();
    }

    public void switchLogin() {
        channel.switchLogin();
    }

    /**
     * Kept for the orders that follow.
     */
    public void submitExtraData(RoleInfo roleInfo) {
        // Stored before the channel sees it, so any pay after this call orders for this role.
        this.roleInfo = roleInfo;
        channel.submitExtraData(roleInfo);
    }

    /**
     * The server makes the order for the last role submitted, and the channel pays it for that role.
     */
    public void pay(String productId) {
        // Copied to a local so that the listener pays for the role the order was made for, even if
        // submitExtraData runs again before the reply.
        final RoleInfo roleInfo = this.roleInfo;
        // With no role submitted yet, the order is still requested with empty serverId and roleId;
        // here only a failure to make the order reaches onPay.
        ApiTask.post("/psdk/order", new ApiListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                channel.pay(roleInfo, new Payment(jsonObject));
            }

            @Override
            public void onFailed(int code, String msg, JSONObject jsonObject) {
                listener.onPay(1001, msg);
            }
        }, "channelId", String.valueOf(getChannelId()), "productId", productId,
                "serverId", roleInfo == null ? "" : roleInfo.getServerId(),
                "roleId", roleInfo == null ? "" : roleInfo.getRoleId());
    }
}
