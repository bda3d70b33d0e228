/*
 * Implements the native API bridge by forwarding almost every call to static helpers in
 * UtilsHelper or DeviceUtil and returning their results unchanged. The activity passed to I_init
 * is kept in one field and handed to the helpers that take it, which are the device ID, IMEI,
 * network type, MAC address and vendor notch queries. I_init must therefore run before those
 * calls. A few methods do no work: logging and disk cleaning are empty, getObbPath returns null
 * and getFreeDiskSpace returns 0.
 */
package com.pelvero.jz3d.nativeapi;

import android.app.Activity;

import com.pelvero.jz3d.sdk.api.INativeApi;
import com.pelvero.jz3d.utils.DeviceUtil;
import com.pelvero.jz3d.utils.UtilsHelper;

/**
 * 桥接native的api
 */
public class NativeClass implements INativeApi {

    // 游戏的主activity的对象
    private Activity mainActivity;

    /**
     * Saves the activity for the helper calls below; until this runs, mainActivity is null and
     * that null is what those helpers receive.
     */
    @Override
    public void I_init(Activity mainAct) {
        this.mainActivity = mainAct;
    }

    @Override
    public void logToNative(String fmt, int level) {
    }

    /**
     * The main-or-patch argument is ignored, so both cases return null.
     */
    @Override
    public String getObbPath(String mainOrPatch) {
        return null;
    }

    @Override
    public String getClipboardString() {
        return UtilsHelper.getClipboardStr();
    }

    @Override
    public void copyToClipboard(String msg) {
        UtilsHelper.setClipboardStr(msg);
    }

    @Override
    public void openURL(String url) {
        UtilsHelper.openURL(url);
    }

    @Override
    public String getPackageName() {
        return UtilsHelper.getBundleId();
    }

    @Override
    public String getDeviceId() {
        // The device ID and IMEI come from DeviceUtil using the stored activity, while
        // getDeviceUID asks UtilsHelper and passes no activity.
        return DeviceUtil.getDeviceId(mainActivity);
    }

    @Override
    public String getDeviceUID() {
        return UtilsHelper.getUid();
    }

    @Override
    public int getNetworkType() {
        return UtilsHelper.getNetworkType(mainActivity);
    }

    @Override
    public String getMacAddress() {
        return UtilsHelper.getMacAddress(mainActivity);
    }

    @Override
    public String getDeviceIMEI() {
        return DeviceUtil.getIMEI(mainActivity);
    }

    @Override
    public int getNetworkStatus() {
        return UtilsHelper.getNetworkStatus();
    }

    @Override
    public int getBatteryState() {
        return UtilsHelper.getBatteryState();
    }

    @Override
    public float getBatteryLevel() {
        return UtilsHelper.getBatteryLevel();
    }

    @Override
    public float getScreenBrightness() {
        return UtilsHelper.getScreenBrightness();
    }

    @Override
    public void setScreenBrightness(float val) {
        UtilsHelper.setScreenBrightness(val);
    }

    /**
     * The version code is passed through as a String, as UtilsHelper returns it, not as an int.
     */
    @Override
    public String getVersionCode() {
        return UtilsHelper.getAppVersionCode();

    }

    @Override
    public String getVersionName() {
        return UtilsHelper.getAppVersionName();
    }

    @Override
    public String getOSVersion() {
        return UtilsHelper.getOSVersion();
    }

    @Override
    public String getDeviceModel() {
        return UtilsHelper.getDeviceModel();
    }

    /**
     * Returns the enum constant's declaration position in UtilsHelper.ScreenOrientation, so
     * reordering that enum changes the numbers the native side gets from these three methods.
     */
    @Override
    public int getOridnal_PORTRAIT() {
        return UtilsHelper.ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT
                .ordinal();
    }

    @Override
    public int getOridnal_RIGHT() {
        return UtilsHelper.ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_RIGHT
                .ordinal();
    }

    @Override
    public int getOridnal_DOWN() {
        return UtilsHelper.ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN
                .ordinal();
    }

    @Override
    public int getScreenOri() {
        return UtilsHelper.getScreenOri();
    }

    /**
     * The type argument is ignored and the result is 0 for every input.
     */
    @Override
    public long getFreeDiskSpace(String type) {
        return 0L;
    }

    @Override
    public void goToCleanDisk() {
    }

    @Override
    public int getSIMOperator() {
        return UtilsHelper.getSIMOperator();
    }

    /**
     * Each vendor has a has-notch check and a size getter, and both pass the stored activity; the
     * layout of the returned int arrays is defined by UtilsHelper.
     */
    @Override
    public boolean hasNotchAtHuawei() {
        return UtilsHelper.hasNotchAtHuawei(mainActivity);
    }

    @Override
    public int[] getNotchSizeAtHuawei() {
        return UtilsHelper.getNotchSizeAtHuawei(mainActivity);
    }

    @Override
    public boolean hasNotchAtVivo() {
        return UtilsHelper.hasNotchAtVivo(mainActivity);
    }

    @Override
    public int[] getVivoNotchSize() {
        return UtilsHelper.getVivoNotchSize(mainActivity);
    }

    @Override
    public boolean hasNotchAtOPPO() {
        return UtilsHelper.hasNotchAtOPPO(mainActivity);
    }

    @Override
    public int[] getOppoNotchSize() {
        return UtilsHelper.getOppoNotchSize(mainActivity);
    }

    @Override
    public boolean hasNotchAtLenovo() {
        return UtilsHelper.hasNotchAtLenovo(mainActivity);
    }

    @Override
    public int[] getLenovoNotchSize() {
        return UtilsHelper.getLenovoNotchSize(mainActivity);
    }

    @Override
    public boolean hasNotchAtXiaoMi() {
        return UtilsHelper.hasNotchAtXiaoMi(mainActivity);
    }

    @Override
    public int[] getXiaomiNotchSize() {
        return UtilsHelper.getXiaomiNotchSize(mainActivity);
    }
}
