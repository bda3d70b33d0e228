/*
 * Robolectric tests of the game activity's bridge to the HYUP channel and the platform server.
 * Each test points the channel config at the local SdkServer, builds GYMainActivity, and drives
 * the SdkApiBase that the activity leaves in GYBaseActivity.sdkApi. It then checks two logs: the
 * messages the game receives, read through TestSupport.toGame, and the calls the HYUP channel
 * records under its own tags. Server answers come back on another thread, so results are read
 * through await-based helpers. Results set on the HYUPPlatform singleton are put back to
 * LOGIN_SUCCESS and PAY_FAILED in finally blocks, so later tests start from those values.
 */
package com.pelvero.jz3d;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.hyup.sdk.platform.HYUPInitListener;
import com.hyup.sdk.platform.HYUPPlatform;
import com.hyup.sdk.verify.UToken;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.sollarix.csdk.LaunchActivity;
import com.sollarix.utils.SDKUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelvero.jz3d.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    private ActivityController<GYMainActivity> controller;
    private SdkApiBase api;

    @Before
    public void setUp() throws Exception {
        // useServer runs before the activity is built, so everything started during setup()
        // already sees the local server URL.
        useServer();
        controller = Robolectric.buildActivity(GYMainActivity.class).setup();
        // Read after setup(), so it holds whatever the activity stored there while it was being
        // created.
        api = GYBaseActivity.sdkApi;
    }

    /**
     * Messages logged under one tag, oldest first, as ShadowLog collected them during this test.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /**
     * Waits until the game's latest message is a call of method, then cuts off "method(" and the
     * closing ")" and parses the JSON argument. For OnLogin, a 7-character name, the JSON starts
     * at index 8. If the wait runs out first, the parse works on whatever message is last.
     */
    private static JSONObject awaitResult(String method) throws Exception {
        await(() -> lastToGame().startsWith(method));
        String last = lastToGame();
        return new JSONObject(last.substring(method.length() + 1, last.length() - 1));
    }

    @Test
    public void launchAsksConsentOnceThenTheSignatureCheckRefusesThisBuild() {
        // The first launch shows the privacy dialog. Agreeing saves the consent and then runs the
        // signature check, which throws for this build.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Dialog privacy = latestDialog();
        assertTrue(describe(privacy).endsWith("| [Deny] | [Agree]"));
        try {
            click(privacy, "Agree");
            fail();
        } catch (RuntimeException e) {
            assertEquals("jks md5 verify failed", e.getMessage());
        }
        // The consent was saved before the check threw, so it survives the failed click.
        assertTrue(SDKUtils.getSP(RuntimeEnvironment.getApplication(), "isAgreedPrivacy", false));
        try {
            // With consent saved, the launch goes straight to the check and throws again without a
            // second dialog, as the count of one shown dialog confirms.
            Robolectric.buildActivity(LaunchActivity.class).setup();
            fail();
        } catch (RuntimeException e) {
            assertEquals("jks md5 verify failed", e.getMessage());
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void denyingTheTermsEndsTheLaunch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        click(latestDialog(), "Deny");
        assertTrue(launch.isFinishing());
        assertFalse(SDKUtils.getSP(launch, "isAgreedPrivacy", false));
    }

    @Test
    public void startInitsTheChannelAndHandsItTheActivityLifecycle() {
        // setup() already made the channel report init, so the first message to the game is OnInit
        // with code 1000 and an empty msg.
        assertEquals("OnInit({\"code\":1000,\"msg\":\"\"})", toGame().get(0));
        GYMainActivity game = controller.get();
        // Each controller step calls the matching lifecycle methods; restart() gives onRestart
        // followed by onStart in the expected list.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent());
        // Activity.RESULT_OK is -1, which is why the forwarded call is logged as "onActivityResult
        // 7 -1".
        game.onActivityResult(7, Activity.RESULT_OK, null);
        controller.configurationChange(new Configuration());
        game.onRequestPermissionsResult(3, new String[0], new int[0]);
        controller.destroy();
        // setup() produced the first three entries and the rest follow the steps above in order.
        // Every call therefore reaches the channel, and nothing else is logged under HYUPSDK.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent", "onActivityResult 7 -1", "onConfigurationChanged",
                "onRequestPermissionResult 3", "onDestroy"), logs("HYUPSDK"));
    }

    @Test
    public void loginIsVerifiedByThePlatformServer() throws Exception {
        api.login();
        JSONObject result = awaitResult("OnLogin");
        assertEquals(1000, result.getInt("code"));
        // The msg field is itself a JSON string holding the server's verification, so it is parsed
        // a second time.
        JSONObject verified = new JSONObject(result.getString("msg"));
        // This channel id is the same value getChannel() returns in the query test.
        assertEquals("1001", verified.getString("channelId"));
        assertFalse(verified.getString("sessionToken").isEmpty());
    }

    @Test
    public void forgedTokenIsRefusedAndAFailedChannelLoginGivesItsCode() throws Exception {
        // A real login comes first, so the forged result below is the third message, after OnInit
        // and this OnLogin.
        api.login();
        awaitResult("OnLogin");
        // HYUPPlatform keeps its init listener in a private field; reflection lets the test call
        // onLoginResult with a token the server never issued.
        Field listener = HYUPPlatform.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((HYUPInitListener) listener.get(HYUPPlatform.getInstance())).onLoginResult(4, new UToken(42, "forged"));
        await(() -> toGame().size() == 3);
        assertEquals("OnLogin({\"code\":1001,\"msg\":\"token verify failed\"})", lastToGame());

        // With the channel set to fail login with 5, login() answers at once: the check below runs
        // without await, and the code appears in the msg.
        HYUPPlatform.getInstance().setLoginResult(5);
        try {
            api.login();
        } finally {
            // Put back in finally because the HYUPPlatform singleton outlives this test.
            HYUPPlatform.getInstance().setLoginResult(HYUPPlatform.LOGIN_SUCCESS);
        }
        assertEquals("OnLogin({\"code\":1001,\"msg\":\"login failed: 5\"})", lastToGame());
    }

    @Test
    public void logoutAndAccountSwitchReachTheChannel() {
        api.logout();
        api.extraAPI(UserSystem.EVENT_SWITCH_ACCOUNT, "");
        // Entry 0 of the HYUP log was written before these calls, so entries 1 and 2 are the two
        // logouts: an account switch logs out of the channel as well.
        assertEquals(Arrays.asList("logout", "logout"), logs("HYUP").subList(1, 3));
        // Both calls tell the game OnLogout; entry 0 is the OnInit from setup.
        assertEquals(Arrays.asList("OnLogout()", "OnLogout()"), toGame().subList(1, 3));
    }

    @Test
    public void purchaseIsPaidThroughTheChannelForTheRoleItWasOrderedFor() throws Exception {
        api.extraAPI(UserSystem.EVENT_SUBMIT_ROLE, "{\"dataType\":3,\"serverId\":\"2\",\"roleId\":\"r7\","
                + "\"roleName\":\"Mage\",\"roleLevel\":30,\"vipLevel\":2}");
        // The channel logs "submitExtraData " plus the JSON it got. The roleId arrives as roleID,
        // and the int roleLevel 30 arrives as the string "30".
        JSONObject role = new JSONObject(lastLog("HYUP").substring("submitExtraData ".length()));
        assertEquals("r7", role.getString("roleID"));
        assertEquals("30", role.getString("roleLevel"));

        api.purchase("card30");
        // A second role submitted while the payment is pending must not change the order.
        api.extraAPI(UserSystem.EVENT_SUBMIT_ROLE, "{\"roleId\":\"r8\"}");
        // The channel's pay result here is PAY_FAILED, the value the finally below restores, so
        // this first purchase ends with code 1001.
        assertEquals(1001, awaitResult("OnPay").getInt("code"));
        // The logged order still carries role r7, vipLevel 2 as vip "2" and price 30 for card30,
        // so the role is taken when purchase() is called.
        JSONObject order = new JSONObject(lastLog("HYUP").substring("pay ".length()));
        assertEquals(30, order.getInt("price"));
        assertEquals("r7", order.getString("roleId"));
        assertEquals("2", order.getString("vip"));
        assertTrue(order.getString("payNotifyUrl").endsWith("/psdk/notify"));

        api.purchase("nothing");
        // OnInit, the failed payment and the unknown-product answer make three messages; waiting
        // for that count keeps awaitResult from returning the earlier OnPay.
        await(() -> toGame().size() == 3);
        assertEquals("unknown product nothing", awaitResult("OnPay").getString("msg"));

        HYUPPlatform.getInstance().setPayResult(HYUPPlatform.PAY_SUCCESS);
        try {
            api.purchase("gem60");
            // The fourth message is the answer for gem60.
            await(() -> toGame().size() == 4);
        } finally {
            HYUPPlatform.getInstance().setPayResult(HYUPPlatform.PAY_FAILED);
        }
        assertEquals("OnPay({\"code\":1000,\"msg\":\"paid\"})", lastToGame());
    }

    /**
     * Last message logged under tag; throws IndexOutOfBoundsException when the tag has no entries.
     */
    private static String lastLog(String tag) {
        List<String> messages = logs(tag);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void backKeyAndQuitAskBeforeTheGameExits() {
        GYMainActivity game = controller.get();
        // Both the down and the up event are sent, as in a real key press.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog exit = latestDialog();
        assertEquals("Leave the game? | [Stay] | [Leave]", describe(exit));
        // Stay only closes the dialog; the activity keeps running.
        click(exit, "Stay");
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());

        // quitGame(false) asks first, and only Leave sends OnExit to the game.
        api.quitGame(false);
        click(latestDialog(), "Leave");
        assertEquals("OnExit()", lastToGame());
        // quitGame(true) finishes the activity without any dialog.
        api.quitGame(true);
        assertTrue(game.isFinishing());
    }

    @Test
    public void queriesAnswerFromTheSdkAndItsChannelSettings() {
        // These return at once, so no await is needed.
        assertTrue(api.isInited());
        assertEquals("1001", api.getChannel());
        assertEquals("1.0.0", api.getSDKVersion());
        assertTrue(api.closeSDKUI());
    }
}
