/*
 * Static wrappers that turn each SDK server call into an ApiTask.post to a fixed path, with the
 * parameters given as alternating name and value strings, so numbers are turned into strings
 * first. The JSON reply goes to the caller's ApiListener. getRedAvailable is the only one that
 * uses ApiTask.request, which runs on the calling thread and returns the raw text.
 */
package com.sollarix.csdk.contro;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.sollarix.psdk.task.ApiListener;
import com.sollarix.psdk.task.ApiTask;

import java.io.IOException;

/**
 * FunSDK's calls to the SDK server.
 */
public class ApiClient {

    /**
     * The SDK's start-up config. The server tells an emulator by the device it is sent.
     */
    public static void init(Activity activity, ApiListener listener) {
        ApiTask.post("/csdk/init", listener, "packageName", activity.getPackageName(),
                "model", Build.MODEL, "fingerprint", Build.FINGERPRINT);
    }

    public static void report(Activity activity, int type, int state, String msg) {
        // No listener is passed, so no reply comes back to the caller of report.
        ApiTask.post("/csdk/report", null, "type", String.valueOf(type), "state", String.valueOf(state),
                "msg", msg);
    }

    public static void login(String account, String password, ApiListener listener) {
        ApiTask.post("/csdk/login", listener, "account", account, "password", password);
    }

    public static void touristLogin(Activity activity, ApiListener listener) {
        // String.valueOf turns a null ANDROID_ID into the text "null" instead of passing a null
        // value.
        ApiTask.post("/csdk/tourist", listener, "deviceId", String.valueOf(
                Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    public static void getRedState(Activity activity, String token, String serverId, String roleId,
            ApiListener listener) {
        // The user's token is sent with the role's server and role ids, so the server answers for
        // that role.
        ApiTask.post("/csdk/redState", listener, "token", token, "serverId", serverId, "roleId", roleId);
    }

    public static void getPopupInfo(Activity activity, String token, String serverId, String roleId,
            ApiListener listener) {
        ApiTask.post("/csdk/popupInfo", listener, "token", token, "serverId", serverId, "roleId", roleId);
    }

    public static void queryAward(String token, ApiListener listener) {
        ApiTask.post("/csdk/award", listener, "token", token);
    }

    /**
     * On the calling thread: {"available":..}.
     */
    public static String getRedAvailable(String token) throws IOException {
        // Returns the reply body as text; RedStateThread posts it to its handler without parsing
        // it.
        return ApiTask.request("/csdk/redAvailable", "token", token);
    }
}
