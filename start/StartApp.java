/*
 * Prints the run instead of asserting. start() runs the server on the port written in the app's
 * own sollarix_channel.json, launches the launcher activity with its own intent and then builds
 * the game activity named in the launcher's meta-data. After that it plays the game's side: launch
 * report, login, role, purchase, back key and quit. funSdkExample plays a game that uses FunSDK
 * directly against the server set up by useServer. Each step ends by printing the log entries that
 * are new since the last print.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvero.jz3d.GYBaseActivity;
import com.pelvero.jz3d.UserSystem;
import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.RedStateListener;
import com.sollarix.csdk.SDKListener;
import com.sollarix.csdk.bean.RoleBean;
import com.sollarix.psdk.task.ApiTask;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.time.Duration;
import java.util.List;

import sdkserver.SdkServer;

import static com.pelvero.jz3d.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the Android host here: the SDK server stand-in on the port of
 * the app's setting, then the manifest's launcher entry, and the game activity that its
 * main_activity meta-data names, with the Unity game's part played by the calls below. It prints
 * what a person would see and every message sent to the game.
 * Run: mvn -q test -Dtest='StartApp#start' -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Index of the first log entry printLogs has not yet printed. It only grows, so each call
     * prints only what was added since the last one.
     */
    private int logsSeen = 0;

    @Test
    public void start() throws Exception {
        // The port comes from the URL in the app's own asset, so the app reaches this server
        // without its setting being rewritten; URI.getPort gives -1 if the URL names no port.
        String serverUrl = new JSONObject(ApiTask.readAll(RuntimeEnvironment.getApplication().getAssets()
                .open("sollarix_channel.json"))).optString("serverUrl");
        SdkServer server = SdkServer.start(URI.create(serverUrl).getPort());
        System.out.println("SDK server stand-in on " + serverUrl);

        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("\n== The launcher: " + launcher.getComponent().getClassName());
        // Built with the launcher intent itself, the way a home screen would start it.
        Activity launch = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        try {
            // The privacy dialog is agreed to. The signature check that follows throws, and the
            // run is meant to go on past it.
            tap(showDialog(), "Agree");
        } catch (RuntimeException e) {
            System.out.println("The launcher refuses to go on: " + e.getMessage());
        }
        // The game activity is started directly from this meta-data because the launcher stops at
        // its check.
        String main = launch.getPackageManager().getActivityInfo(launcher.getComponent(),
                PackageManager.GET_META_DATA).metaData.getString("main_activity");
        System.out.println("\n== Behind that check, the main_activity meta-data: " + main);
        // The cast requires the named activity to extend GYBaseActivity.
        GYBaseActivity game = (GYBaseActivity) Robolectric.buildActivity(
                Class.forName(main).asSubclass(Activity.class)).setup().get();
        printSplash(game);
        printLogs();

        System.out.println("\n== The game reports its launch: onGameLaunched()");
        GYBaseActivity.sdkApi.onGameLaunched();
        // 500 ms is more than the 300 ms the splash fade needs in ShellTest, so the next print
        // shows it gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        printSplash(game);

        System.out.println("\n== extraAPI(1016): privacy accepted in the game");
        GYBaseActivity.sdkApi.extraAPI(1016, "");
        System.out.println("network status " + GYBaseActivity.sdkApi.getNetworkStatus()
                + ", model " + GYBaseActivity.sdkApi.getExtraKey(1002));

        System.out.println("\n== login()");
        GYBaseActivity.sdkApi.login();
        // The login answer comes from the server on another thread, so the run waits for a new
        // message to the game.
        waitForGame();

        System.out.println("\n== extraAPI(" + UserSystem.EVENT_SUBMIT_ROLE + ", role)");
        GYBaseActivity.sdkApi.extraAPI(UserSystem.EVENT_SUBMIT_ROLE, "{\"dataType\":2,\"serverId\":\"1\","
                + "\"serverName\":\"S1\",\"roleId\":\"r100\",\"roleName\":\"Hero\",\"roleLevel\":12}");
        printLogs();

        System.out.println("\n== purchase(\"gem60\")");
        GYBaseActivity.sdkApi.purchase("gem60");
        waitForGame();

        System.out.println("\n== The back key");
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Leave sends OnExit to the game, which the following printLogs shows.
        tap(showDialog(), "Leave");
        printLogs();

        System.out.println("\n== The game quits: quitGame(true)");
        GYBaseActivity.sdkApi.quitGame(true);
        System.out.println("game activity finishing: " + game.isFinishing());
        server.stop();
    }

    /**
     * FunSDK's example: the game's part against the SDK server stand-in.
     * Run: mvn -q test -Dtest='StartApp#funSdkExample' -Dsurefire.failIfNoSpecifiedTests=false
     */
    @Test
    public void funSdkExample() throws Exception {
        useServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener store the count. -1 marks that no count
        // has come yet, since the wait below looks for 0 or more.
        final int[] redAvailable = {-1};
        FunSDK.getInstance().registerRedStateListener(new RedStateListener() {
            public void onRedAvailable(int available) {
                redAvailable[0] = available;
                System.out.println("onRedAvailable " + available);
            }

            public void onRedState(String token) { System.out.println("onRedState " + token); }
        });
        FunSDK.getInstance().init(activity, new SDKListener() {
            public void onInit(int code, String msg) { System.out.println("onInit " + code + " " + msg); }
            public void onLogin(int code, String msg) { System.out.println("onLogin " + code + " " + msg); }
            public void onLogout() { System.out.println("onLogout"); }
            public void onExit() { System.out.println("onExit"); }
        });
        // Init answers from another thread, so the status is awaited.
        await(() -> FunSDK.getInstance().getStatus() == FunSDK.Status.Initialized);

        FunSDK.getInstance().login();
        Dialog login = showDialog();
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("player1");
        fields.get(1).setText("secret1");
        tap(login, "Log in");
        await(() -> FunSDK.getInstance().getStatus() == FunSDK.Status.Logined);
        System.out.println("getUserAge " + FunSDK.getInstance().getUserAge());

        // The wait below lasts until onRedAvailable has come for this role; the role bean with 4
        // then stops the polling before logout and exit.
        FunSDK.getInstance().setRoleBean(new RoleBean(2, "1", "r100"));
        await(() -> redAvailable[0] >= 0);
        FunSDK.getInstance().setRoleBean(new RoleBean(4, "1", "r100"));
        FunSDK.getInstance().logout();
        FunSDK.getInstance().exit();
        tap(showDialog(), "Leave");
    }

    private static void printSplash(GYBaseActivity game) {
        // The splash counts as shown only while the Unity player's first child is an ImageView.
        boolean shown = game.getUnityPlayer().getChildCount() > 0
                && game.getUnityPlayer().getChildAt(0) instanceof ImageView;
        System.out.println(shown ? "[splash] the launch_screen image on splash_bg_color covers the Unity view"
                : "[splash] gone: the Unity view shows");
    }

    private static Dialog showDialog() {
        Dialog dialog = latestDialog();
        System.out.println("[dialog] " + describe(dialog));
        return dialog;
    }

    private static void tap(Dialog dialog, String text) {
        System.out.println("> tap " + text);
        click(dialog, text);
    }

    /**
     * Waits for the server's answer to reach the game.
     */
    private void waitForGame() throws InterruptedException {
        // Counted after the call has returned. If the answer came during the call, the count never
        // grows and the wait runs its full 5 seconds.
        int before = ShadowLog.getLogsForTag(UnityPlayer.TAG).size();
        await(() -> ShadowLog.getLogsForTag(UnityPlayer.TAG).size() > before);
        printLogs();
    }

    private void printLogs() {
        // Idles first so work posted to the main looper has logged before printing.
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            // Only messages to the game and the HYUP channel's log are printed; other tags are
            // skipped.
            if (item.tag.equals(UnityPlayer.TAG))
                System.out.println("[to the game] " + item.msg);
            else if (item.tag.equals("HYUP"))
                System.out.println("[HYUP stand-in] " + item.msg);
        }
    }
}
