/*
 * Robolectric tests of the device queries on the game's SdkApiBase. Each test starts the game,
 * changes the simulated device through shadows, system settings or broadcasts, and checks what the
 * API reports. Network, battery and orientation answers are checked only after extraAPI with 1016,
 * and each broadcast is followed by idle before values are read.
 */
package com.pelvero.jz3d;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.sollarix.psdk.SollaRix;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import static com.pelvero.jz3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private GYMainActivity game;
    private SdkApiBase api;

    @Before
    public void setUp() {
        game = startGame();
        api = GYBaseActivity.sdkApi;
    }

    @Test
    public void clipboardKeepsTheTextAndOpenUrlStartsAView() {
        // The copied text is expected back unchanged. openURL is expected to start an ACTION_VIEW
        // intent on the game activity with the same URL.
        api.copyToClipboard("gift-code-42");
        assertEquals("gift-code-42", api.getClipboardString());
        api.openURL("https://example.com/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void packageAndDeviceIdentityComeFromTheDevice() {
        // Model, release and ANDROID_ID change after the game has started, and the answers are
        // still expected to reflect them.
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setVersionRelease("15");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("com.pelvero.jz3d", api.getPackageName());
        assertEquals("1.0.0", api.getVersionName());
        assertEquals("1", api.getVersionCode());
        assertEquals("15", api.getOSVersion());
        assertEquals("Pixel 9", api.getDeviceModel());
        assertEquals("a1b2c3", api.getDeviceId());
        // The IMEI is expected to be empty and the MAC only non-null.
        assertEquals("", api.getDeviceIMEI());
        assertNotNull(api.getMacAddress());
        String uid = api.getDeviceUID();
        assertEquals(uid, api.getDeviceUID());
        // A second startGame must report the same device UID, so the value holds across game
        // starts.
        startGame();
        assertEquals(uid, GYBaseActivity.sdkApi.getDeviceUID());
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network, set as a null NetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private void battery(int level, int status) {
        // EXTRA_SCALE is fixed at 200, so a level of 60 is 0.3 of a full battery.
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    @Test
    public void networkSimAndBatteryFollowTheDeviceOnceStarted() {
        api.extraAPI(1016, "");
        // Expected pairs: Wi-Fi gives type 1 and status 2, mobile IWLAN gives type 4, mobile IDEN
        // gives type 2 with status 1, and no network gives 0 for both.
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(1, api.getNetworkType());
        assertEquals(2, api.getNetworkStatus());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_IWLAN);
        assertEquals(4, api.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_IDEN);
        assertEquals(2, api.getNetworkType());
        assertEquals(1, api.getNetworkStatus());
        network(-1, 0);
        assertEquals(0, api.getNetworkType());
        assertEquals(0, api.getNetworkStatus());

        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Of the two operator codes, the first is expected to give 2 and the second 0.
        shadowOf(tm).setSimOperator("46001");
        assertEquals(2, api.getSIMOperator());
        shadowOf(tm).setSimOperator("310260");
        assertEquals(0, api.getSIMOperator());

        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(0.3f, api.getBatteryLevel(), 0.0001);
        assertEquals(1, api.getBatteryState());
        // Level 200 on scale 200 is a full battery; with status unknown the state is expected to
        // be 0 rather than 1.
        battery(200, BatteryManager.BATTERY_STATUS_UNKNOWN);
        assertEquals(0, api.getBatteryState());
    }

    @Test
    public void brightnessActsOnTheWindowOrFollowsTheSystem() {
        // Setting 0.4 is expected to show in the window's attributes. Setting -1 makes
        // getScreenBrightness follow the system value: 51 in the system's 0 to 255 range is 0.2.
        api.setScreenBrightness(0.4f);
        idle();
        assertEquals(0.4f, game.getWindow().getAttributes().screenBrightness, 0.0001);
        assertEquals(0.4f, api.getScreenBrightness(), 0.0001);
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        api.setScreenBrightness(-1f);
        idle();
        assertEquals(0.2f, api.getScreenBrightness(), 0.0001);
    }

    private void tilt(SensorManager manager, Sensor accelerometer, float x, float y) {
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, y, 0}).build());
    }

    @Test
    public void screenOrientationFollowsTheListener() {
        SensorManager manager = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        api.extraAPI(1016, "");
        // Gravity along +y is expected as portrait, along -x as the RIGHT ordinal and along -y as
        // DOWN.
        tilt(manager, accelerometer, 0, 9.8f);
        assertEquals(api.getOridnal_PORTRAIT(), api.getScreenOri());
        tilt(manager, accelerometer, -9.8f, 0);
        assertEquals(api.getOridnal_RIGHT(), api.getScreenOri());
        tilt(manager, accelerometer, 0, -9.8f);
        assertEquals(api.getOridnal_DOWN(), api.getScreenOri());
    }

    @Test
    public void vendorNotchQueriesAskTheirVendorsApi() {
        // With no vendor system properties set, every vendor reports no notch and a 0 by 0 size.
        assertFalse(api.hasNotchAtHuawei() || api.hasNotchAtOPPO() || api.hasNotchAtVivo()
                || api.hasNotchAtXiaoMi() || api.hasNotchAtLenovo());
        for (int[] size : new int[][]{api.getNotchSizeAtHuawei(), api.getOppoNotchSize(), api.getVivoNotchSize(),
                api.getXiaomiNotchSize(), api.getLenovoNotchSize()})
            assertArrayEquals(new int[]{0, 0}, size);
        // The expected 324 by 80 are the differences 702-378 and 80-0 of the two comma-separated
        // pairs.
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertArrayEquals(new int[]{324, 80}, api.getOppoNotchSize());
        assertTrue(api.hasNotchAtXiaoMi());
    }

    /**
     * The qualifiers fix screen width, height and density for this test.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void extraKeysAnswerFromTheDeviceUnlessTheChannelSetsThem() throws Exception {
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", api.getExtraKey(1002));
        // 1003 is expected as "{}", and a key with no answer, such as 1234, as an empty string.
        assertEquals("{}", api.getExtraKey(1003));
        int statusBar = game.getResources().getDimensionPixelSize(
                game.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // The status bar height is read from the platform's own status_bar_height dimension and
        // compared with the height field of the 1004 JSON.
        assertEquals(statusBar, new JSONObject(api.getExtraKey(1004)).getInt("height"));
        assertEquals("4.589390", api.getExtraKey(1008));
        assertEquals("1.0.0", api.getExtraKey(1010));
        assertEquals("", api.getExtraKey(1234));
        assertEquals("", api.getChannelVar(1002));
        // A channel parameter named by the key's number overrides the device answer. The params
        // belong to the SollaRix instance, so the finally removes the entry to keep it out of
        // later tests.
        SollaRix.getInstance().getChannelParams().put("1002", "channel model");
        try {
            assertEquals("channel model", api.getExtraKey(1002));
        } finally {
            SollaRix.getInstance().getChannelParams().remove("1002");
        }
    }
}
