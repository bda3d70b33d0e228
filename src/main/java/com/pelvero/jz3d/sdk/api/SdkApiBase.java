/*
 * Presents one object that the game side calls for push, voice, sensor, camera, device and account
 * features. Most calls are forwarded to an implementation that is plugged in through a setter.
 * Each setter hands the same host activity to its implementation's I_init. A few results are
 * computed here instead: the extra-key fallbacks, disk space, the OBB path and the launch-error
 * dialogs. The native and user-system delegates are called without null checks, so their setters
 * must run before any method that uses them. Push, voice, sensor and camera calls are skipped
 * while their delegate is unset.
 */
package com.pelvero.jz3d.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.pelvero.jz3d.GYBaseActivity;
import com.pelvero.jz3d.UnityMessageSender;
import com.pelvero.jz3d.utils.DeviceUtil;
import com.pelvero.jz3d.utils.LanguageUtil;
import com.pelvero.jz3d.utils.UtilsHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every interface itself and forwards to the matching delegate field, so callers keep
 * one reference however the implementations are swapped.
 */
public class SdkApiBase implements ISdkApi, ICameraApi, INativeApi, IPushApi, ISensorApi, IUserSystem, IVoiceApi {

    private static final String LOG_TAG = "SdkApiBase";

    /**
     * Passed to startActivityForResult in goToCleanDisk and matched again in onActivityResult.
     * iCameraApi also receives every result, so its own request codes must not reuse this value.
     */
    protected static final int GO_TO_CLEAN_REQUEST_CODE = 42;

    /**
     * Host activity shared by every delegate through I_init. It is also used here for dialogs, the
     * UI thread, finishing and relaunching.
     */
    protected GYBaseActivity mainActivity;
    /**
     * Each delegate stays null until its setter runs. The guarded push, voice, sensor and camera
     * methods then do nothing, while unguarded native and user-system calls throw
     * NullPointerException.
     */
    protected ICameraApi iCameraApi = null;
    protected INativeApi iNativeApi = null;
    protected IPushApi iPushApi = null;
    protected ISensorApi iSensorApi = null;
    protected IUserSystem iUserSystem = null;
    protected IVoiceApi iVoiceApi = null;

    public SdkApiBase(GYBaseActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Stores the delegate and then calls its I_init immediately with mainActivity. A null argument
     * throws at I_init. A second call replaces the field and initialises the new delegate without
     * calling I_onDestroy on the old one.
     */
    public void setICameraApi(ICameraApi specificImpl) {
        iCameraApi = specificImpl;
        iCameraApi.I_init(mainActivity);
    }

    public void setINativeApi(INativeApi specificImpl) {
        iNativeApi = specificImpl;
        iNativeApi.I_init(mainActivity);
    }

    public void setIPushApi(IPushApi specificImpl) {
        iPushApi = specificImpl;
        iPushApi.I_init(mainActivity);
    }

    public void setISensorApi(ISensorApi specificImpl) {
        iSensorApi = specificImpl;
        iSensorApi.I_init(mainActivity);
    }

    public void setIUserSystem(IUserSystem specificImpl) {
        iUserSystem = specificImpl;
        iUserSystem.I_init(mainActivity);
    }

    public void setIVoiceApi(IVoiceApi specificImpl) {
        iVoiceApi = specificImpl;
        iVoiceApi.I_init(mainActivity);
    }

    /**
     * The facade's own lifecycle hooks are empty; delegates are initialised by the setters and
     * torn down by onDestroy.
     */
    public void I_init(Activity activity) {
    }

    public void I_onDestroy() {
    }

    /**
     * 当前时期的原生包打包的时间（手动设置构建版本号时）
     * @return yyyyMMddHHmmss
     */
    @Override
    public String getBuildTime() {
        // Returns a constant held in this source, so the value changes only when this string is
        // edited.
        return "20251218174743";
    }

    @Override
    public void captureScreen(String path, int x, int y) {
    }

    /**
     * Logs the call and prints the interval before forwarding. The notification is dropped
     * silently when no push delegate is set.
     */
    @Override
    public void sendNormalNotice(String notice, String time, long inter, int id) {
        Log.e("有收到普通的通知信息吗===", "sendNormalNotice");
        System.out.println(inter);
        if (iPushApi != null) {
            iPushApi.sendNormalNotice(notice, time, inter, id);
        }
    }

    @Override
    public void sendActNotice(String title, String noticeContent, String time, int id) {
        if (iPushApi != null) {
            iPushApi.sendActNotice(title, noticeContent, time, id);
        }
    }

    @Override
    public void saveNotDisturbTime(String start, String end) {
        if (iPushApi != null) {
            iPushApi.saveNotDisturbTime(start, end);
        }
    }

    @Override
    public void clearNotice(int id) {
        if (iPushApi != null) {
            iPushApi.clearNotice(id);
        }
    }

    @Override
    public void extraNotificationAPI(int iEvent, String sEvent) {
        if (iPushApi != null) {
            iPushApi.extraNotificationAPI(iEvent, sEvent);
        }
    }

    /**
     * Like the other device queries below, this calls iNativeApi directly, so it throws
     * NullPointerException if setINativeApi has not been called.
     */
    @Override
    public String getDeviceIMEI() {
        return iNativeApi.getDeviceIMEI();
    }

    @Override
    public String getDeviceUID() {
        return iNativeApi.getDeviceUID();
    }

    @Override
    public String getMacAddress() {
        return iNativeApi.getMacAddress();
    }

    @Override
    public String getDeviceModel() {
        return iNativeApi.getDeviceModel();
    }

    /**
     * Reads straight from the user system; getExtraKey calls the same method first and adds its
     * own fallbacks on top.
     */
    @Override
    public String getChannelVar(int key) {
        return iUserSystem.getChannelVar(key);
    }

    @Override
    public void copyToClipboard(String str) {
        iNativeApi.copyToClipboard(str);
    }

    @Override
    public String getClipboardString() {
        return iNativeApi.getClipboardString();
    }

    @Override
    public int getNetworkStatus() {
        return iNativeApi.getNetworkStatus();
    }

    @Override
    public void stopRecord() {
        if (iVoiceApi != null) {
            iVoiceApi.stopRecord();
        }
    }

    @Override
    public void startPlayRecord(String path) {
        if (iVoiceApi != null) {
            iVoiceApi.startPlayRecord(path);
        }
    }

    @Override
    public void startRecord(String path, boolean b) {
        if (iVoiceApi != null) {
            iVoiceApi.startRecord(path, b);
        }
    }

    @Override
    public void stopPlayRecord() {
        if (iVoiceApi != null) {
            iVoiceApi.stopPlayRecord();
        }
    }

    @Override
    public boolean hasNotchAtHuawei() {
        return iNativeApi.hasNotchAtHuawei();
    }

    @Override
    public boolean hasNotchAtOPPO() {
        return iNativeApi.hasNotchAtOPPO();
    }

    @Override
    public boolean hasNotchAtVivo() {
        return iNativeApi.hasNotchAtVivo();
    }

    @Override
    public boolean hasNotchAtXiaoMi() {
        return iNativeApi.hasNotchAtXiaoMi();
    }

    @Override
    public boolean hasNotchAtLenovo() {
        return iNativeApi.hasNotchAtLenovo();
    }

    @Override
    public int[] getNotchSizeAtHuawei() {
        return iNativeApi.getNotchSizeAtHuawei();
    }

    @Override
    public int[] getOppoNotchSize() {
        return iNativeApi.getOppoNotchSize();
    }

    @Override
    public int[] getVivoNotchSize() {
        return iNativeApi.getVivoNotchSize();
    }

    @Override
    public int[] getXiaomiNotchSize() {
        return iNativeApi.getXiaomiNotchSize();
    }


    @Override
    public int[] getLenovoNotchSize() {
        return iNativeApi.getLenovoNotchSize();
    }

    @Override
    public void openURL(String url) {
        iNativeApi.openURL(url);
    }

    /**
     * Maps game log levels onto Android log priorities: 0, 1 and 4 go to error, and 2 and 3 go to
     * debug. Any other level, for example 5 or -1, matches no case and is not logged at all.
     */
    @Override
    public void logToNative(String log, int level) {
        switch (level) {
            case 0:
            case 1:
            case 4:
                Log.e("Unity", log);
                break;
            case 2:
            case 3:
                Log.d("Unity", log);
                break;
        }
    }

    /**
     * Asks the user system first and keeps its answer unless that answer is exactly the empty
     * string. Only then does it fall back to built-in values for keys 1002, 1003, 1004, 1008 and
     * 1010. Any other key returns the empty string, and a null channel value throws at equals.
     */
    @Override
    public String getExtraKey(int key) {
        String sdkResult = iUserSystem.getChannelVar(key);
        if (sdkResult.equals("")) {
            switch (key) {
                case 1002:
                    sdkResult = getDeviceModel();
                    break;
                case 1003:
                    // Builds a JSON description of the display cutout. On Android 9 and later the
                    // values come from the platform's safe insets. If the decor view, its insets
                    // or the cutout is missing, the result is "{}".
                    JSONObject jObj = new JSONObject();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // 安卓9开始，加入了刘海屏幕的适配，从官网文档上得知，可以通过 WindowInsets 类获取到安全区域边界，（刘海屏边界就是不安全区域）
                        // 有的手机厂商不一定按照规定走，（例如：华为部分手机，ColorOS部分手机，oppo和vivo部分手机等等），需要单独适配
                        View decorView = mainActivity.getWindow().getDecorView();
                        if (decorView != null) {
                            WindowInsets windowInsets = decorView.getRootWindowInsets();
                            if (windowInsets != null) {
                                // 获取到 DisplayCutout ，就是DC后的屏幕
                                DisplayCutout cutout = windowInsets.getDisplayCutout();
                                if (cutout != null) {
                                    try {
                                        jObj.put("left", cutout.getSafeInsetLeft());
                                        jObj.put("right", cutout.getSafeInsetRight());
                                        jObj.put("top", cutout.getSafeInsetTop());
                                        jObj.put("bottom", cutout.getSafeInsetBottom());
                                        jObj.put("rect", cutout.getBoundingRects());
                                    } catch (JSONException e) {
                                        Log.e(LOG_TAG, e.getMessage());
                                    }
                                }
                            }
                        }
                    } else {
                        // 安卓9以下按厂商分别获取刘海尺寸
                        int[] notchSize = new int[2];
                        boolean isFindNotch = false;
                        Log.e(LOG_TAG, "[Notch] start");
                        if (hasNotchAtHuawei()) {
                            isFindNotch = true;
                            Log.e(LOG_TAG, "[Notch] huawei");
                            notchSize = getNotchSizeAtHuawei();
                        } else if (hasNotchAtOPPO()) {
                            isFindNotch = true;
                            Log.e(LOG_TAG, "[Notch] oppo");
                            notchSize = getOppoNotchSize();
                        } else if (hasNotchAtVivo()) {
                            isFindNotch = true;
                            Log.e(LOG_TAG, "[Notch] vivo");
                            notchSize = getVivoNotchSize();
                        } else if (hasNotchAtXiaoMi()) {
                            isFindNotch = true;
                            Log.e(LOG_TAG, "[Notch] xiaomi");
                            notchSize = getXiaomiNotchSize();
                        } else if (hasNotchAtLenovo()) {
                            isFindNotch = true;
                            Log.e(LOG_TAG, "[Notch] Lenovo");
                            notchSize = getLenovoNotchSize();
                        }
                        if (isFindNotch) {
                            // 数组0为刘海宽
                            // 数组1为刘海高
                            Log.e(LOG_TAG, "[Notch] FindNotch");
                            // Picks the screen edge the notch sits on from the current
                            // orientation. It returns "right" for the right value, "top" for
                            // portrait and "bottom" for down, and "left" for anything else, so the
                            // initial "bottom" is always overwritten.
                            String direction = "bottom";
                            int ori = getScreenOri();
                            if (ori == getOridnal_RIGHT()) {
                                direction = "right";
                            } else if (ori == getOridnal_PORTRAIT()) {
                                direction = "top";
                            } else if (ori == getOridnal_DOWN()) {
                                direction = "bottom";
                            } else {
                                direction = "left";
                            }
                            try {
                                // Only the height (index 1) is written, under the single chosen
                                // key, and the width is not reported. For example, portrait with a
                                // notch size of {200, 80} yields {"top":80}.
                                jObj.put(direction, notchSize[1]);
                            } catch (JSONException e) {
                                Log.e(LOG_TAG, e.getMessage());
                            }
                        }
                    }
                    Log.e(LOG_TAG, "[Notch] return");
                    sdkResult = jObj.toString();
                    break;
                case 1004:
                    // Reports the status bar height in pixels from the system dimension resource.
                    // When the resource lookup returns 0 the height is reported as 0. Below
                    // Android 9 the object stays empty and "{}" is returned.
                    JSONObject statusBarObj = new JSONObject();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // 适配全面屏，安卓9以下返回不含高度的空对象
                        int heightPixels = 0;
                        Context context = mainActivity.getApplicationContext();
                        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            heightPixels = context.getResources().getDimensionPixelSize(resourceId);
                        }
                        try {
                            statusBarObj.put("height", heightPixels);
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, e.getMessage());
                        }
                    }
                    sdkResult = statusBarObj.toString();
                    break;
                // Uses the user system's SDK version, the same value getSDKVersion returns.
                case 1010:
                    sdkResult = getSDKVersion();
                    break;
                case 1008:
                    double inches = DeviceUtil.getScreenInches(mainActivity);
                    // "%f" with the default locale gives six decimals, for example 5.5 becomes
                    // "5.500000". Some locales use a comma as the decimal separator, so parsers
                    // must allow for that.
                    sdkResult = String.format("%f", inches);
                    break;
            }
        }
        return sdkResult;
    }

    @Override
    public int getBatteryState() {
        return iNativeApi.getBatteryState();
    }

    @Override
    public float getBatteryLevel() {
        return iNativeApi.getBatteryLevel();
    }

    @Override
    public void closeSensor(int type) {
        if (iSensorApi != null) {
            iSensorApi.closeSensor(type);
        }
    }

    @Override
    public void openSensor(int type) {
        if (iSensorApi != null) {
            iSensorApi.openSensor(type);
        }
    }

    @Override
    public String getVersionName() {
        return iNativeApi.getVersionName();
    }

    @Override
    public String getVersionCode() {
        return iNativeApi.getVersionCode();
    }

    @Override
    public int getScreenOri() {
        return iNativeApi.getScreenOri();
    }

    @Override
    public float getScreenBrightness() {
        return iNativeApi.getScreenBrightness();
    }

    @Override
    public int getOridnal_PORTRAIT() {
        return iNativeApi.getOridnal_PORTRAIT();
    }

    @Override
    public int getOridnal_RIGHT() {
        return iNativeApi.getOridnal_RIGHT();
    }

    @Override
    public int getOridnal_DOWN() {
        return iNativeApi.getOridnal_DOWN();
    }

    @Override
    public String getPackageName() {
        return iNativeApi.getPackageName();
    }

    @Override
    public void setScreenBrightness(float brightness) {
        iNativeApi.setScreenBrightness(brightness);
    }

    @Override
    public int getNetworkType() {
        return iNativeApi.getNetworkType();
    }

    @Override
    public int getSIMOperator() {
        return iNativeApi.getSIMOperator();
    }

    @Override
    public String getOSVersion() {
        return iNativeApi.getOSVersion();
    }

    @Override
    public String getDeviceId() {
        return iNativeApi.getDeviceId();
    }

    @Override
    public void logout() {
        iUserSystem.logout();
    }

    @Override
    public String getChannel() {
        return iUserSystem.getChannel();
    }

    @Override
    public boolean closeSDKUI() {
        return iUserSystem.closeSDKUI();
    }

    @Override
    public String getSDKVersion() {
        return iUserSystem.getSDKVersion();
    }

    @Override
    public boolean isInited() {
        return iUserSystem.isInited();
    }

    /**
     * Every event reaches the user system first. Event 1016 then also runs doThingsAfterPrivacy,
     * so those native initialisations happen only after the user system has seen the event.
     */
    @Override
    public void extraAPI(int iEvent, String sEvent) {
        iUserSystem.extraAPI(iEvent, sEvent);
        if (iEvent == 1016) {
            //完成 协议授权的请求权限后的回调
            doThingsAfterPrivacy();
        }
    }

    /**
     * A forced quit finishes the activity here and never notifies the user system. A non-forced
     * quit is left entirely to the user system, which receives false.
     */
    @Override
    public void quitGame(boolean forceQuit) {
        if (forceQuit) {
            // 强制退出时直接由原生结束 Activity
            mainActivity.finish();
        } else {
            iUserSystem.quitGame(forceQuit);
        }
    }

    @Override
    public void login() {
        iUserSystem.login();
    }

    /**
     * Only the sensor delegate takes part in resume and pause; no other delegate is notified here.
     */
    @Override
    public void resume() {
        if (iSensorApi != null) {
            iSensorApi.resume();
        }
    }

    @Override
    public void pause() {
        if (iSensorApi != null) {
            iSensorApi.pause();
        }
    }

    /**
     * Camera and album requests are dropped silently when no camera delegate is set; results come
     * back through onActivityResult.
     */
    @Override
    public void openCamera(String path, int w, int h) {
        if (iCameraApi != null) {
            iCameraApi.openCamera(path, w, h);
        }
    }

    @Override
    public void openAlbum(String path, int w, int h) {
        if (iCameraApi != null) {
            iCameraApi.openAlbum(path, w, h);
        }
    }

    /**
     * Instance state is saved and restored only for the camera delegate, presumably so a pending
     * capture survives activity recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (iCameraApi != null) {
            iCameraApi.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (iCameraApi != null) {
            iCameraApi.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * The camera delegate sees every result first, including clean-disk results. The game is then
     * told about request 42 whatever the resultCode or data, so a cancelled picker still sends
     * OnCleanDiskCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iCameraApi != null) {
            iCameraApi.onActivityResult(requestCode, resultCode, data);
        }
        // 处理跳转到清理磁盘的回调
        if (requestCode == GO_TO_CLEAN_REQUEST_CODE) {
            UnityMessageSender.sendToGame("OnCleanDiskCallback");
        }
    }

    @Override
    public String getDefaultLanguage() {
        return mainActivity.getDefaultLanguage();
    }

    @Override
    public void purchase(String productId) {
        iUserSystem.purchase(productId);
    }

    /**
     * The argument is ignored. Available bytes are always measured on the device data directory,
     * and any failure returns -1, so callers must treat a negative value as unknown.
     */
    @Override
    public long getFreeDiskSpace(String androidDirectory) {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getAvailableBytes();
        } catch (Throwable e) {
            Log.e(LOG_TAG, e.toString());
            return -1;
        }
    }

    /**
     * Opens the system document picker for any openable file type. Its result returns through
     * onActivityResult with GO_TO_CLEAN_REQUEST_CODE, which notifies the game.
     */
    @Override
    public void goToCleanDisk() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mainActivity.startActivityForResult(intent, GO_TO_CLEAN_REQUEST_CODE);
    }

    /**
     * Joins the OBB directory with a file name. A non-empty argument is used as that name as
     * given. Otherwise the name is built from the installed version code and package, for example
     * 12 and com.a.b give "<obbDir>/main.12.com.a.b.obb". Any exception, including a missing
     * package or a null directory, returns null.
     */
    @Override
    public String getObbPath(String androidDirectory) {
        try {
            File dir = mainActivity.getObbDir();

            String obbName = androidDirectory;
            if (obbName == null || obbName.equals("")) {
                String packageName = mainActivity.getPackageName();
                int versionCode = mainActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                obbName = String.format("main.%d.%s.obb", versionCode, packageName);
            }
            return dir.getPath() + "/" + obbName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onGameLaunched() {
        mainActivity.onGameLaunched();
    }

    /**
     * The dialog must be shown on the UI thread because this can be called from the game thread.
     * Its single button sends QuickFixClient to the game, and the null arguments leave out the
     * second button and its handler.
     */
    @Override
    public void onLaunchError() {
        Log.e(LOG_TAG, "onLaunchError()");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showAlertDialog(
                        LanguageUtil.getString("jy_error_title"),
                        LanguageUtil.getString("jy_error_repair_restart_msg"),
                        (dialog, which) -> UnityMessageSender.sendToGame("QuickFixClient"),
                        LanguageUtil.getString("jy_error_repair"),
                        null,
                        null
                );
            }
        });
    }

    /**
     * The single button relaunches the whole app through relaunchGame instead of sending anything
     * back to the game.
     */
    @Override
    public void onRestartError() {
        Log.e(LOG_TAG, "onRestartError()");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showAlertDialog(
                        LanguageUtil.getString("jy_error_title"),
                        LanguageUtil.getString("jy_error_restart_error_msg"),
                        (dialog, which) -> {
                            relaunchGame();
                        }, LanguageUtil.getString("jy_error_force_restart"),
                        null,
                        null
                );
            }
        });
    }

    /**
     * The button calls quitGame(true), which finishes the activity directly without asking the
     * user system.
     */
    @Override
    public void onLaunchFail() {
        Log.e(LOG_TAG, "onLaunchFail()");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showAlertDialog(
                        LanguageUtil.getString("jy_error_title"),
                        LanguageUtil.getString("jy_error_repair_failed_msg"),
                        (dialog, which) -> quitGame(true),
                        LanguageUtil.getString("jy_error_quit_game"),
                        null,
                        null
                );
            }
        });
    }

    /**
     * 重启游戏：重新显示闪屏
     */
    @Override
    public void restartGame() {
        // Only shows the splash again on the UI thread; unlike relaunchGame, the process and
        // activity are not restarted.
        showSplash();
    }

    /**
     * 重新启动游戏
     */
    @Override
    public void relaunchGame() {
        // The value 500 is handed to relaunchApp unchanged; how it is used is decided there.
        mainActivity.relaunchApp(500);
    }

    @Override
    public void showSplash() {
        // Posted to the UI thread so restartGame and the game side can call it from any thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showSplash();
            }
        });

    }

    /**
     * Starts the orientation listener and then the native helpers. It is reached from extraAPI
     * event 1016 and can also be called directly.
     */
    @Override
    public void doThingsAfterPrivacy() {
        UtilsHelper.initOrientationListener();
        UtilsHelper.initNative();
    }

    /**
     * Only the voice and push delegates get I_onDestroy here. The camera, native, sensor and
     * user-system delegates are not notified by this method, and the fields are left set.
     */
    public void onDestroy() {
        if (iVoiceApi != null) {
            iVoiceApi.I_onDestroy();
        }
        if (iPushApi != null) {
            iPushApi.I_onDestroy();
        }
    }

}
