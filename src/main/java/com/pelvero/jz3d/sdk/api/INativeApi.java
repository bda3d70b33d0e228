/*
 * Declares the device queries and system actions the game calls natively, in groups: logging,
 * storage paths and free space, clipboard and links, package and device identity, connectivity and
 * power state, brightness and orientation, and screen-cutout checks per vendor with matching size
 * getters that return int arrays.
 */
package com.pelvero.jz3d.sdk.api;

import android.app.Activity;

/**
 * Device information and system services for the game.
 */
public interface INativeApi {
    void I_init(Activity activity);

    void logToNative(String log, int level);

    String getObbPath(String androidDirectory);

    String getClipboardString();

    void copyToClipboard(String str);

    void openURL(String url);

    String getPackageName();

    String getDeviceId();

    String getDeviceUID();

    int getNetworkType();

    String getMacAddress();

    String getDeviceIMEI();

    int getNetworkStatus();

    int getBatteryState();

    float getBatteryLevel();

    float getScreenBrightness();

    void setScreenBrightness(float brightness);

    String getVersionCode();

    String getVersionName();

    String getOSVersion();

    String getDeviceModel();

    int getOridnal_PORTRAIT();

    int getOridnal_RIGHT();

    int getOridnal_DOWN();

    int getScreenOri();

    long getFreeDiskSpace(String androidDirectory);

    void goToCleanDisk();

    int getSIMOperator();

    boolean hasNotchAtHuawei();

    int[] getNotchSizeAtHuawei();

    boolean hasNotchAtVivo();

    int[] getVivoNotchSize();

    boolean hasNotchAtOPPO();

    int[] getOppoNotchSize();

    boolean hasNotchAtLenovo();

    int[] getLenovoNotchSize();

    boolean hasNotchAtXiaoMi();

    int[] getXiaomiNotchSize();
}
