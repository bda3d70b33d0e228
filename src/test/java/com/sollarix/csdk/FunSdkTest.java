/*
 * Robolectric tests of FunSDK's account layer: init against the local server, the login screen,
 * guest login, logout, the floating window, the welcome popup, red-state polling, exit and the
 * contact page's file chooser. Each test gets a plain Activity and a FunSDK made fresh by clearing
 * its static instance. It records every SDKListener callback as a string in events and drives the
 * screens through TestSupport's dialog helpers. Init and login answers arrive from another thread,
 * so tests wait on the event count or the screen text. LoginController and Floating are singletons
 * too and are torn down after each test.
 */
package com.sollarix.csdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.sollarix.csdk.bean.RoleBean;
import com.sollarix.csdk.contro.DBHelper;
import com.sollarix.csdk.contro.Floating;
import com.sollarix.csdk.contro.LoginController;
import com.sollarix.csdk.ui.ContactDialog;
import com.sollarix.csdk.ui.FirstWebDialog;
import com.sollarix.psdk.SollaRix;
import com.sollarix.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelvero.jz3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunSdkTest {

    private final List<String> events = new ArrayList<String>();
    /**
     * Each callback appends one line, so an event's index shows the order in which callbacks came.
     */
    private final SDKListener listener = new SDKListener() {
        public void onInit(int code, String msg) { events.add("onInit " + code + " " + msg); }
        public void onLogin(int code, String msg) { events.add("onLogin " + code + " " + msg); }
        public void onLogout() { events.add("onLogout"); }
        public void onExit() { events.add("onExit"); }
    };
    private Activity activity;
    private FunSDK sdk;

    @Before
    public void setUp() throws Exception {
        useServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = fresh();
    }

    @After
    public void tearDown() {
        LoginController.getInstance().destroy();
        Floating.getInstance().destroyFloat();
    }

    /** A new FunSDK, as after exit. */
    private static FunSDK fresh() throws Exception {
        // Clearing the private static instance by reflection makes getInstance build a new FunSDK,
        // so no state carries over between tests.
        Field center = FunSDK.class.getDeclaredField("instance");
        center.setAccessible(true);
        center.set(null, null);
        return FunSDK.getInstance();
    }

    private void init() throws InterruptedException {
        sdk.init(activity, listener);
        // Init always answers with onInit, so any event means it is done.
        await(() -> !events.isEmpty());
    }

    /** Fills the login screen and waits for its answer: a message on the screen or a callback. */
    private Dialog logIn(String account, String password) throws InterruptedException {
        Dialog screen = latestDialog();
        // In view-tree order, the first field is the account and the second the password.
        List<EditText> fields = views(screen.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        // The screen text and the event count are taken before the click so the wait can tell when
        // either changes. If neither does, await gives up after about 5 seconds.
        String shown = describe(screen);
        int before = events.size();
        click(screen, "Log in");
        await(() -> events.size() > before || !describe(screen).equals(shown));
        return screen;
    }

    private void logInAs(String account, String password) throws InterruptedException {
        init();
        sdk.login();
        logIn(account, password);
    }

    private static String pageUrl(Dialog dialog) {
        // The URL last loaded by the first WebView in the dialog.
        return shadowOf(views(dialog.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
    }

    private Button floatingEntry() {
        // The floating window's entry is the first Button on the activity's window; null once it
        // is removed.
        List<Button> entries = views(activity.getWindow().getDecorView(), Button.class);
        return entries.isEmpty() ? null : entries.get(0);
    }

    @Test
    public void initStoresTheConfigAndLoginIsRefusedUntilThenWhenLoggedInAndTooSoon() throws Exception {
        sdk.init(activity, listener);
        // login() right after init is refused before the server's init answer arrives, so onLogin
        // 1001 comes before onInit in events.
        sdk.login();
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("onLogin 1001 not init success!", "onInit 1000 init success!"), events);
        assertEquals(FunSDK.Status.Initialized, sdk.getStatus());
        // Init saved the customer page URL and the area list from the server into shared
        // preferences.
        assertTrue(SDKUtils.getSP(activity, "customerURL", "").endsWith("/page/contact"));
        assertEquals("[\"86\",\"852\",\"853\",\"886\"]", SDKUtils.getSP(activity, "areas", ""));

        sdk.login();
        // The second call comes too soon and is refused, while the first call's login screen stays
        // open for logIn below.
        sdk.login();
        assertEquals("onLogin 1001 frequently call login!", events.get(2));
        logIn("player1", "secret1");
        assertTrue(events.get(3).startsWith("onLogin 1000 {\"account\":\"player1\""));
        sdk.login();
        assertEquals("onLogin 1001 sdk is already logged in!", events.get(4));
    }

    @Test
    public void emulatorStartBlocksWithItsDialog() throws Exception {
        // An emulator-like Build fingerprint makes init answer 1001 "emulator" and show a blocking
        // tip.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x");
        init();
        assertEquals("onInit 1001 emulator", events.get(0));
        Dialog tip = latestDialog();
        assertEquals("This game cannot be played on an emulator. | [Leave] | [Contact us]", describe(tip));
        click(tip, "Contact us");
        // Contact us opens the customer page saved by init, so the URL was stored even on an
        // emulator.
        assertEquals(SDKUtils.getSP(activity, "customerURL", ""), pageUrl((ContactDialog) latestDialog()));
        click(tip, "Leave");
        // Leave finishes the activity while the tip stays showing, and getInstance() then reports
        // status Default.
        assertTrue(tip.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(FunSDK.Status.Default, FunSDK.getInstance().getStatus());
    }

    @Test
    public void failedInitRequestToastsAndGives1001() throws Exception {
        // Points serverUrl at another address, so the init request fails.
        SollaRix.getInstance().getChannelParams().put("serverUrl", "http://127.0.0.1:1");
        init();
        assertTrue(events.get(0).startsWith("onInit 1001 "));
        // The text after the code is the same text the toast shows.
        assertEquals(events.get(0).substring("onInit 1001 ".length()), ShadowToast.getTextOfLatestToast());
        assertEquals(FunSDK.Status.Default, sdk.getStatus());
    }

    @Test
    public void loginScreenSaysWhyAndKeepsTheAcceptedUser() throws Exception {
        init();
        // No user yet, so the age is 0.
        assertEquals(0, sdk.getUserAge());
        sdk.login();
        // An empty password is rejected on the screen itself with a prompt, and a wrong one with
        // the server's message; the screen stays open both times.
        Dialog screen = logIn("player1", "");
        assertTrue(describe(screen).contains("Enter your account and password."));
        logIn("player1", "guess");
        assertTrue(describe(screen).contains("wrong account or password"));
        logIn("player1", "secret1");
        assertFalse(screen.isShowing());
        // The accepted user closes the screen, sets Logined and gives the age the server holds for
        // player1, 20.
        assertEquals(FunSDK.Status.Logined, sdk.getStatus());
        assertEquals(20, sdk.getUserAge());
        // The current user's token matches the one DBHelper saved as the last user.
        assertEquals(LoginController.getInstance().getCurrUser().getToken(),
                DBHelper.getInstance().getLastUser().getToken());

        // The floating entry appears after login and opens the contact page at the saved customer
        // URL.
        floatingEntry().performClick();
        assertEquals(SDKUtils.getSP(activity, "customerURL", ""), pageUrl((ContactDialog) latestDialog()));
    }

    @Test
    public void touristLoginFollowsTheConfigFlags() throws Exception {
        init();
        sdk.login();
        click(latestDialog(), "Play as guest");
        await(() -> events.size() == 2);
        // A guest account name starts with tourist_, and its age is 0.
        assertTrue(events.get(1).startsWith("onLogin 1000 {\"account\":\"tourist_"));
        assertEquals(0, sdk.getUserAge());

        sdk = fresh();
        sdk.init(activity, listener);
        await(() -> events.size() == 3);
        // Set after the fresh init has answered. With these flags login() logs in a guest without
        // a screen, so the latest dialog is unchanged.
        LoginController.getInstance().config(true, true, false, "", "", null);
        Dialog before = latestDialog();
        sdk.login();
        await(() -> events.size() == 4);
        assertSame(before, latestDialog());
        assertTrue(events.get(3).startsWith("onLogin 1000 {\"account\":\"tourist_"));
    }

    @Test
    public void logoutTellsTheGameAndRemovesTheFloatingWindow() throws Exception {
        // Events are onInit, then onLogin for kid, so onLogout lands at index 2.
        logInAs("kid", "secret2");
        assertNotNull(floatingEntry());
        sdk.logout();
        assertEquals("onLogout", events.get(2));
        assertEquals(FunSDK.Status.Logouted, sdk.getStatus());
        // Logout removes the floating entry and resets the age to 0.
        assertNull(floatingEntry());
        assertEquals(0, sdk.getUserAge());
    }

    @Test
    public void enteringTheGameShowsTheAwardDotThenThePopup() throws Exception {
        logInAs("player1", "secret1");
        // Submitting this role marks the account as having created a role.
        sdk.setRoleBean(new RoleBean(2, "1", "r1"));
        assertTrue(SDKUtils.getSP(activity, "isCreatedRole", false));
        // The dot is the second child of the floating entry's parent. It turns visible after work
        // on another thread, so the test waits for it.
        View dot = ((android.view.ViewGroup) floatingEntry().getParent()).getChildAt(1);
        await(() -> dot.getVisibility() == View.VISIBLE);
        Dialog login = latestDialog();
        // Waits until the popup is scheduled on the main looper at least 3000 ms from now.
        await(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                >= SystemClock.uptimeMillis() + 3000);
        // After 2900 ms the old dialog is still the latest; another 100 ms, 3000 in all, brings up
        // the welcome page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertSame(login, latestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(pageUrl((FirstWebDialog) latestDialog()).endsWith("/page/welcome"));
    }

    @Test
    public void redStateReachesItsListenerUntilTheRoleLeaves() throws Exception {
        List<String> red = new ArrayList<String>();
        // Registered before login, so the listener is in place when polling starts.
        sdk.registerRedStateListener(new RedStateListener() {
            public void onRedAvailable(int available) { red.add("available " + available); }
            public void onRedState(String token) { red.add("state " + token); }
        });
        logInAs("player1", "secret1");
        // A role bean with "3" where the later one has "1" starts nothing: after 300 ms and an
        // idle, no red callback has come.
        sdk.setRoleBean(new RoleBean(2, "3", "r1"));
        Thread.sleep(300);
        idle();
        assertTrue(red.isEmpty());

        sdk.setRoleBean(new RoleBean(2, "1", "r1"));
        await(() -> red.size() == 2);
        // With "1", the listener first gets the current user's token, then onRedAvailable with 3.
        assertEquals(Arrays.asList("state " + LoginController.getInstance().getCurrUser().getToken(), "available 3"), red);
        // The private polling thread is taken by reflection so the test can check that it ends.
        Field thread = FunSDK.class.getDeclaredField("redStateThread");
        thread.setAccessible(true);
        Thread polling = (Thread) thread.get(sdk);
        // A role bean with 4 as its first argument ends the polling; join waits at most 1000 ms
        // for that.
        sdk.setRoleBean(new RoleBean(4, "1", "r1"));
        polling.join(1000);
        assertFalse(polling.isAlive());
    }

    @Test
    public void exitAsksThenTearsDown() throws Exception {
        init();
        sdk.exit();
        // Stay closes the dialog without a callback, leaving only onInit in events.
        click(latestDialog(), "Stay");
        assertEquals(1, events.size());
        sdk.exit();
        click(latestDialog(), "Leave");
        assertEquals("onExit", events.get(1));
        // Leave sends onExit and drops the singleton, so getInstance() builds another.
        assertNotSame(sdk, FunSDK.getInstance());
    }

    @Test
    public void activityResultsReachTheContactPagesFileChooser() throws Exception {
        init();
        // The contact dialog is opened straight from Floating after init, at a fixed URL.
        Floating.getInstance().getContactDialog().show("http://127.0.0.1/page/contact");
        WebView page = views(latestDialog().getWindow().getDecorView(), WebView.class).get(0);
        List<Uri> picked = new ArrayList<Uri>();
        ValueCallback<Uri[]> callback = uris -> picked.addAll(Arrays.asList(uris));
        // Calls the page's WebChromeClient as a WebView would when a page asks for an image, so
        // the SDK starts a picker for result on the activity.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        Uri image = Uri.parse("content://media/external/images/media/9");
        // Passing the result back through FunSDK.onActivityResult with the same request code hands
        // the picked URI to the page's callback.
        sdk.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(Arrays.asList(image), picked);
    }
}
