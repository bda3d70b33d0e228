/*
 * Singleton entry point of the SDK. It tracks a Status and routes work to LoginController,
 * ApiClient, Floating and DBHelper. init stores the activity and game listener, opens the DB and
 * fetches remote config. Only a config response without errorCode moves status to Initialized,
 * which login requires. Within this class Logined is set only from outside through setStatus.
 * setRoleBean acts on role data types 1, 2 and 4. The exit paths set the singleton to null, so the
 * next getInstance builds a fresh instance in the Default state.
 */
package com.sollarix.csdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import com.sollarix.csdk.bean.RoleBean;
import com.sollarix.csdk.contro.ApiClient;
import com.sollarix.csdk.contro.DBHelper;
import com.sollarix.csdk.contro.Floating;
import com.sollarix.csdk.contro.LoginController;
import com.sollarix.csdk.contro.RedStateThread;
import com.sollarix.csdk.ui.FirstWebDialog;
import com.sollarix.csdk.ui.NormalDialog;
import com.sollarix.csdk.ui.ToastUtil;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKUtils;
import com.sollarix.utils.SignUtils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>接入SDK主入口</b>
 */
public class FunSDK {
    /**
     * Both the exit confirmation and the emulator dialog reset this to null, and getInstance then
     * creates a new object.
     */
    private static volatile FunSDK instance;

    private Status status = Status.Default;
    private RoleBean roleBean;

    /**
     * Status checks compare ordinals, so this order matters. login accepts Initialized and
     * Logouted, and logout proceeds from Logined or Logouted.
     */
    public enum Status {Default, Initialized, Logined, Logouted}

    private SDKListener mListener;
    private Activity mActivity;

    /**
     * Holds the last accepted login time in epoch seconds. It starts at 0, so the first login
     * always passes the three-second check.
     */
    private long lastLoginTime;

    private RedStateListener redListener;
    /**
     * Holds the current red-state polling thread. It is interrupted and set to null on role type 4
     * and on exit, and replaced when a new poll starts.
     */
    private RedStateThread redStateThread;

    /**
     * 初始化SDK入口函数
     *
     * @param ac                 环境变量
     * @param sdkInitCallbackLis 初始化回调
     */
    public void init(final Activity ac, final SDKListener sdkInitCallbackLis) {
        mActivity = ac;
        mListener = sdkInitCallbackLis;

        // The DB is opened before the config request, because later login and exit paths use
        // DBHelper.
        DBHelper.getInstance().init(mActivity);

        ApiClient.init(ac, new ApiListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The server config is saved to shared preferences in one batch. Missing string
                // keys are stored as empty strings, because optString returns "" for them.
                Map<String, String> sp = new ArrayMap<>();
                sp.put("customerQQ", jsonObject.optString("customerQQ"));
                sp.put("customerURL", jsonObject.optString("customerURL"));
                sp.put("customerTEL", jsonObject.optString("customerTEL"));
                sp.put("wxOfficeNo", jsonObject.optString("wxOfficeNo"));
                // This key is stored only when the app's package signature equals the fixed value.
                // Builds with any other signature never save it.
                if (Objects.equals("c469544b845962c3fe042452fcf58077", SignUtils.getPackageSign(mActivity))) {
                    sp.put("aliPhoneAuthKey", jsonObject.optString("aliPhoneAuthKey"));
                }
                sp.put("wxAppId", jsonObject.optString("wxAppId"));
                JSONArray areaCodes = jsonObject.optJSONArray("areaCode");
                // Area codes are kept as JSON array text, or as an empty string when the field is
                // absent.
                sp.put("areas", areaCodes == null ? "" : areaCodes.toString());
                sp.put("activeTime", jsonObject.optString("activeTime"));
                SDKUtils.saveSP(mActivity, sp);

                // Each flag is true only when its value is exactly 1. A missing key reads as 0 and
                // gives false.
                LoginController.getInstance().config(jsonObject.optInt("tourist") == 1, jsonObject.optInt("touristAutoLogin") == 1, jsonObject.optInt("touristProtocol") == 1, jsonObject.optString("popupUrl"), jsonObject.optString("protocolUrl"), jsonObject.optJSONObject("idCardCertReward"));

                // An empty errorCode means success. Any errorCode is handled as an emulator start:
                // init fails with that code, the failure is reported, and the blocking emulatorTip
                // dialog opens. Status then stays Default, so login keeps refusing.
                if (TextUtils.isEmpty(jsonObject.optString("errorCode"))) {
                    status = Status.Initialized;
                    mListener.onInit(1000, "init success!");
                    ApiClient.report(ac, 1, 1, "SDK初始化成功");
                } else {
                    mListener.onInit(1001, jsonObject.optString("errorCode"));
                    ApiClient.report(ac, 1, 0, "模拟器环境启动");
                    emulatorTip(jsonObject.optString("popupMsg"), jsonObject.optString("customerURL"));
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, JSONObject jsonObject) {
                // A network failure shows a toast and reports init failure 1001. Status is left as
                // it was, so login still refuses.
                ToastUtil.showToast(mActivity, errorMsg, false, true);
                mListener.onInit(1001, errorMsg);
                ApiClient.report(ac, 1, 0, errorMsg);
            }
        });
    }

    private void queryRedAvailable() {
        // Any running poll is interrupted and dropped before a new one starts, so each call
        // replaces the previous poller.
        if (redStateThread != null && redStateThread.isAlive()) {
            redStateThread.interrupt();
            redStateThread = null;
        }
        redStateThread = new RedStateThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // msg.obj must be a JSON string. Parse or cast failures are swallowed. The
                    // listener gets the available value, which is 0 when the key is absent.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (redListener != null) {
                        redListener.onRedAvailable(jsonObject.optInt("available"));
                    }
                } catch (Exception ignored) {

                }

            }
        });
        redStateThread.start();
    }

    private void emulatorTip(String msg, final String contactUrl) {
        // The dialog cannot be cancelled or dismissed. Its ffunc_exit_yes button closes the DB,
        // clears the listener and singleton, and finishes the activity. Its ffunc_not_bind button
        // opens the contact dialog with customerURL.
        NormalDialog tipDialog = new NormalDialog(mActivity, msg, ResourceHelper.getStringById(mActivity, "ffunc_exit_yes"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBHelper.getInstance().destroy();
                mListener = null;
                instance = null;
                mActivity.finish();
            }
        }, ResourceHelper.getStringById(mActivity, "ffunc_not_bind"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Floating.getInstance().getContactDialog().show(contactUrl);
            }
        });
        tipDialog.setCancelable(false);
        tipDialog.setCanDismiss(false);
        tipDialog.show();
    }

    private void queryRedState() {
        // Nothing happens when no user is logged in. The call reads roleBean, which setRoleBean
        // assigns just before calling this.
        if (LoginController.getInstance().getCurrUser() == null) {
            return;
        }
        ApiClient.getRedState(getMainAct(), LoginController.getInstance().getCurrUser().getToken(), roleBean.getServerId(), roleBean.getRoleId(), new ApiListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Only participation == 1 notifies the listener with the user's token and starts
                // polling. Any other value, including a missing one, does nothing.
                if (jsonObject.optInt("participation") == 1) {
                    if (redListener != null) {
                        redListener.onRedState(LoginController.getInstance().getCurrUser().getToken());
                    }
                    queryRedAvailable();
                }
            }
        });
    }

    /**
     * 转发Activity结果给悬浮窗
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Floating.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 玩家登录
     */
    public void login() {
        // Login is refused in Default and Logined. Initialized and Logouted both pass, so a
        // logged-out player can log in again without another init.
        if (status.ordinal() < Status.Initialized.ordinal()) {
            if (null != mListener)
                mListener.onLogin(1001, "not init success!");
            return;
        }

        if (status.ordinal() == Status.Logined.ordinal()) {
            if (null != mListener)
                mListener.onLogin(1001, "sdk is already logged in!");
            return;
        }

        // Calls made less than three whole seconds after the last accepted login are refused. For
        // example, if the last login was at 100 s, a call at 102 s gives 2 < 3 and fails, while
        // one at 103 s passes. Refused calls do not update lastLoginTime.
        if (System.currentTimeMillis() / 1000 - lastLoginTime < 3) {
            if (null != mListener)
                mListener.onLogin(1001, "frequently call login!");
            return;
        }
        lastLoginTime = System.currentTimeMillis() / 1000;
        // Role data from an earlier session is cleared, so queries made before the next
        // setRoleBean do not use it.
        roleBean = null;

        ApiClient.report(mActivity, 2, 1, "success");
        LoginController.getInstance().login(mActivity);
    }

    /**
     * 玩家注销
     */
    public void logout() {
        // Logout runs only from Logined or Logouted. It tears down the login and the floating
        // window, then sets Logouted, which login accepts again.
        if (status.ordinal() < Status.Logined.ordinal()) {
            return;
        }
        LoginController.getInstance().destroy();
        Floating.getInstance().destroyFloat();

        status = Status.Logouted;
        if (null != mListener)
            mListener.onLogout();
    }

    /**
     * 上报角色信息
     *
     * @param roleBean 角色信息数据
     */
    public void setRoleBean(final RoleBean roleBean) {
        // roleBean must not be null, because getDataType is called on it. It is stored first
        // because queryRedState reads the field. Data types other than 1, 2 and 4 only store the
        // bean.
        this.roleBean = roleBean;
        if (roleBean.getDataType() == 1) {
            SDKUtils.saveSP(getMainAct(), "isCreatedRole", true);
        } else if (roleBean.getDataType() == 2) {
            SDKUtils.saveSP(getMainAct(), "isCreatedRole", true);

            // When a red-state listener is registered, only the red state is queried. Otherwise
            // the award query and popup lookup run instead.
            if (redListener != null) {
                queryRedState();
            } else {
                Floating.getInstance().queryAward();
                if (LoginController.getInstance().getCurrUser() == null) {
                    return;
                }
                ApiClient.getPopupInfo(getMainAct(), LoginController.getInstance().getCurrUser().getToken(), roleBean.getServerId(), roleBean.getRoleId(), new ApiListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) throws JSONException {
                        // getString throws JSONException when popupUrl is absent, unlike the
                        // optString calls elsewhere. An empty value means no popup is shown.
                        final String popupUrl = jsonObject.getString("popupUrl");

                        if (TextUtils.isEmpty(popupUrl)) {
                            return;
                        }
                        // The popup opens on the main thread 3000 ms later, using whichever
                        // activity getMainAct returns at that moment.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FirstWebDialog dialog = new FirstWebDialog(getMainAct(), popupUrl);
                                dialog.show();
                            }
                        }, 3000);
                    }
                });
            }
        } else if (roleBean.getDataType() == 4) {
            // Role type 4 stops red-state polling. The field is cleared even when no thread
            // exists.
            if (redStateThread != null) {
                redStateThread.interrupt();
            }
            redStateThread = null;
        }
    }

    /**
     * 单例
     */
    public static synchronized FunSDK getInstance() {
        // The synchronized check means only one instance is created at a time. After an exit path
        // resets instance, this builds a new FunSDK in Default status, so init has to run again.
        if (instance == null) {
            instance = new FunSDK();
        }
        return instance;
    }

    /**
     * 获取宿主Activity
     */
    public Activity getMainAct() {
        if (mActivity != null) {
            return mActivity;
        }
        // Before init has stored an activity, this falls back to the activity that SDKUtils
        // reports as current.
        return SDKUtils.getCurActivity();
    }

    /**
     * 游戏回调监听
     *
     * @return 监听
     */
    public SDKListener getListener() {
        return mListener;
    }

    /**
     * 获取当前SDK状态
     */
    public Status getStatus() {
        return status;
    }

    public RoleBean getRoleBean() {
        return roleBean;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Does nothing before init. Confirming tears down login, the polling thread, the floating window
     * and the DB, notifies the game, then drops the listener and singleton.
     */
    public void exit() {
        if (mActivity == null) {
            return;
        }
        new NormalDialog(mActivity, ResourceHelper.getStringById(mActivity, "ffunc_exit_tips"), ResourceHelper.getStringById(mActivity, "ffunc_exit_no"), null, ResourceHelper.getStringById(mActivity, "ffunc_exit_yes"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginController.getInstance().destroy();
                if (redStateThread != null) {
                    redStateThread.interrupt();
                }
                redStateThread = null;
                Floating.getInstance().destroyFloat();
                DBHelper.getInstance().destroy();
                if (mListener != null) {
                    mListener.onExit();
                }
                mListener = null;
                // From here on, any holder of the old object still sees its stale status, while
                // getInstance returns a fresh uninitialized object.
                instance = null;
            }
        }).show();
    }

    public void registerRedStateListener(RedStateListener redStateListener) {
        // Only one listener is kept, and a later call replaces it. Passing null switches
        // setRoleBean back to the award and popup path.
        redListener = redStateListener;
    }

    public int getUserAge() {
        // Returns 0 unless status is exactly Logined. In that case the age comes from
        // LoginController's current user.
        if (status.ordinal() != Status.Logined.ordinal()) {
            return 0;
        }
        return LoginController.getInstance().getCurrUser().getAge();
    }
}
