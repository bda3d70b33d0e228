import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvero.jz3d.GYBaseActivity;
import com.pelvero.jz3d.UserSystem;
import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.LaunchActivity;
import com.sollarix.csdk.RedStateListener;
import com.sollarix.csdk.SDKListener;
import com.sollarix.csdk.bean.RoleBean;
import com.sollarix.psdk.SollaRix;
import com.unity3d.player.UnityPlayer;
import com.sollarix.psdk.task.ApiTask;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the Android host here: the SDK server stand-in on the port of
 * the app's setting, then the launcher entry, LaunchActivity, and the game activity that its
 * main_activity meta-data names, with the Unity game's part played by the calls below. It prints
 * what a person would see and every message sent to the game.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private int logsSeen = 0;

    @Test
    public void start() throws Exception {
        String serverUrl = new JSONObject(ApiTask.readAll(RuntimeEnvironment.getApplication().getAssets()
                .open("sollarix_channel.json"))).optString("serverUrl");
        SdkServer server = SdkServer.start(URI.create(serverUrl).getPort());
        System.out.println("SDK server stand-in on " + serverUrl);

        System.out.println("\n== The launcher: LaunchActivity");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Dialog privacy = showDialog();
        try {
            click(privacy.getWindow().getDecorView(), "Agree");
        } catch (RuntimeException e) {
            System.out.println("LaunchActivity refuses to go on: " + e.getMessage());
        }
        String main = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(launch, LaunchActivity.class), PackageManager.GET_META_DATA)
                .metaData.getString("main_activity");
        System.out.println("\n== Behind that check, the main_activity meta-data: " + main);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(main).asSubclass(Activity.class)).setup();
        GYBaseActivity game = (GYBaseActivity) controller.get();
        printSplash(game);
        printLogs();

        System.out.println("\n== The game reports its launch: onGameLaunched()");
        GYBaseActivity.sdkApi.onGameLaunched();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        printSplash(game);

        System.out.println("\n== extraAPI(1016): privacy accepted in the game");
        GYBaseActivity.sdkApi.extraAPI(1016, "");
        System.out.println("network status " + GYBaseActivity.sdkApi.getNetworkStatus()
                + ", battery " + GYBaseActivity.sdkApi.getBatteryLevel()
                + ", model " + GYBaseActivity.sdkApi.getExtraKey(1002));

        System.out.println("\n== login()");
        GYBaseActivity.sdkApi.login();
        waitForGame();

        System.out.println("\n== extraAPI(" + UserSystem.EVENT_SUBMIT_ROLE + ", role)");
        GYBaseActivity.sdkApi.extraAPI(UserSystem.EVENT_SUBMIT_ROLE,
                "{\"dataType\":2,\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r100\",\"roleName\":\"Hero\",\"roleLevel\":12}");
        printLogs();

        System.out.println("\n== purchase(\"gem60\")");
        GYBaseActivity.sdkApi.purchase("gem60");
        waitForGame();

        System.out.println("\n== The back key");
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog exit = showDialog();
        click(exit.getWindow().getDecorView(), "Leave");
        printLogs();
        System.out.println("\n== The game quits: quitGame(true)");
        GYBaseActivity.sdkApi.quitGame(true);
        System.out.println("game activity finishing: " + game.isFinishing());
        server.stop();
    }

    /**
     * FunSDK's example: the game's part against the SDK server stand-in.
     */
    @Test
    public void funSdkExample() throws Exception {
        SdkServer server = SdkServer.start(0);
        SollaRix.getInstance().getChannelParams().put("serverUrl", "http://127.0.0.1:" + server.port());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKListener listener = new SDKListener() {
            public void onInit(int code, String msg) { System.out.println("onInit " + code + " " + msg); }
            public void onLogin(int code, String msg) { System.out.println("onLogin " + code + " " + msg); }
            public void onLogout() { System.out.println("onLogout"); }
            public void onExit() { System.out.println("onExit"); }
        };
        FunSDK.getInstance().registerRedStateListener(new RedStateListener() {
            public void onRedAvailable(int available) { System.out.println("onRedAvailable " + available); }
            public void onRedState(String token) { System.out.println("onRedState " + token); }
        });
        FunSDK.getInstance().init(game, listener);
        await(() -> FunSDK.getInstance().getStatus() == FunSDK.Status.Initialized);
        FunSDK.getInstance().login();
        Dialog login = showDialog();
        List<EditText> fields = new ArrayList<EditText>();
        collect(login.getWindow().getDecorView(), fields, EditText.class);
        fields.get(0).setText("player1");
        fields.get(1).setText("secret1");
        click(login.getWindow().getDecorView(), "Log in");
        await(() -> FunSDK.getInstance().getStatus() == FunSDK.Status.Logined);
        System.out.println("getUserAge " + FunSDK.getInstance().getUserAge());
        FunSDK.getInstance().setRoleBean(new RoleBean(2, "1", "r100"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        FunSDK.getInstance().setRoleBean(new RoleBean(4, "1", "r100"));
        FunSDK.getInstance().logout();
        FunSDK.getInstance().exit();
        click(showDialog().getWindow().getDecorView(), "Leave");
        server.stop();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void printSplash(GYBaseActivity game) {
        ViewGroup player = game.getUnityPlayer();
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof ImageView) {
                System.out.println("[splash] the launch_screen image on splash_bg_color covers the Unity view");
                return;
            }
        }
        System.out.println("[splash] gone: the Unity view shows");
    }

    private static Dialog showDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<TextView> views = new ArrayList<TextView>();
        collect(dialog.getWindow().getDecorView(), views, TextView.class);
        List<String> texts = new ArrayList<String>();
        for (TextView v : views) {
            if (v instanceof EditText)
                texts.add("<" + v.getHint() + ">");
            else if (v.getVisibility() == View.VISIBLE && v.getText().length() > 0)
                texts.add(v instanceof Button ? "[" + v.getText() + "]" : v.getText().toString());
        }
        System.out.println("[dialog] " + String.join(" | ", texts));
        return dialog;
    }

    private static <T extends View> void collect(View view, List<T> found, Class<T> type) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found, type);
        }
    }

    private static void click(View root, String text) {
        List<Button> buttons = new ArrayList<Button>();
        collect(root, buttons, Button.class);
        for (Button button : buttons) {
            if (button.getText().toString().equals(text)) {
                System.out.println("> tap " + text);
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /**
     * Waits for the server's answer to reach the game.
     */
    private void waitForGame() throws InterruptedException {
        int before = ShadowLog.getLogsForTag(UnityPlayer.TAG).size();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag(UnityPlayer.TAG).size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        printLogs();
    }

    private void printLogs() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals(UnityPlayer.TAG))
                System.out.println("[to the game] " + item.msg);
            else if (item.tag.equals("HYUP"))
                System.out.println("[HYUP stand-in] " + item.msg);
        }
    }
}
