/*
 * Robolectric tests of the shell the game activity puts around the Unity player: the splash over
 * the Unity view, the error dialogs and their buttons, the disk and obb queries, native logging
 * and the default language. Each test starts GYMainActivity through TestSupport.startGame and
 * takes the SdkApiBase from GYBaseActivity.sdkApi. It then clears the log, so assertions see only
 * what the test itself caused.
 */
package com.pelvero.jz3d;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.pelvero.jz3d.sdk.api.SdkApiBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import static com.pelvero.jz3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private GYMainActivity game;
    private SdkApiBase api;

    @Before
    public void setUp() {
        game = startGame();
        api = GYBaseActivity.sdkApi;
        ShadowLog.clear();
    }

    @Test
    public void startCoversUnityWithTheSplashAndInstallsTheParts() {
        // The splash is the first child of the Unity player's view group, which is how these tests
        // tell it is still up.
        ImageView splash = (ImageView) game.getUnityPlayer().getChildAt(0);
        assertEquals(R.drawable.launch_screen, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(game.getColor(R.color.splash_bg_color), ((ColorDrawable) splash.getBackground()).getColor());
    }

    @Test
    public void gameLaunchFadesTheSplashOutAndRestartShowsItAgain() {
        api.onGameLaunched();
        // Advancing the main looper by 300 ms lets the fade finish and the splash be removed,
        // leaving no children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, game.getUnityPlayer().getChildCount());
        api.restartGame();
        // restartGame puts the splash back as posted work, so the looper is run before looking.
        idle();
        assertTrue(game.getUnityPlayer().getChildAt(0) instanceof ImageView);
    }

    @Test
    public void errorDialogsShowTheirTextsAndTheirButtonsAct() {
        api.onLaunchError();
        Dialog dialog = latestDialog();
        assertEquals("Error | The game could not start. Repair the game files and restart? | [Repair]",
                describe(dialog));
        click(dialog, "Repair");
        assertEquals("QuickFixClient()", lastToGame());

        api.onRestartError();
        // Grants every permission but refuses exit, so the app's System.exit call becomes a
        // SecurityException carrying its status and the test process keeps running.
        SecurityManager exitRefused = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitRefused);
        try {
            click(latestDialog(), "Restart");
            // Reached only if Restart never tries to exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally so later code in the JVM can exit normally.
            System.setSecurityManager(null);
        }
        // The alarm was set before the exit attempt; the saved intent of its PendingIntent targets
        // LaunchActivity.
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.sollarix.csdk.LaunchActivity", relaunch.getComponent().getClassName());

        api.onLaunchFail();
        click(latestDialog(), "Quit");
        assertTrue(game.isFinishing());
    }

    @Test
    public void cleanDiskOpensThePickerAndDiskQueriesReadTheDevice() {
        api.goToCleanDisk();
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Even a cancelled picker sends OnCleanDiskCallback to the game.
        game.onActivityResult(picker.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("OnCleanDiskCallback()", lastToGame());

        // The stats are 1000 total, 300 free and 250 available blocks. The expected 250 × 4096 =
        // 1,024,000 bytes shows the query counts available blocks, not free ones, at 4096 bytes a
        // block, and ignores its argument.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(250L * 4096, api.getFreeDiskSpace("any"));
        // No external storage is registered yet, so there is no obb path.
        assertNull(api.getObbPath(""));
        ShadowEnvironment.addExternalDir("sdcard");
        // An empty name gives the default main.1.<package>.obb file in the obb directory; a given
        // name is used as it is.
        assertEquals(game.getObbDir() + "/main.1.com.pelvero.jz3d.obb", api.getObbPath(""));
        assertEquals(game.getObbDir() + "/patch.obb", api.getObbPath("patch.obb"));
    }

    @Test
    public void logLevelsMapToTheLog() {
        // Levels 1 and 3 are logged under Unity as ERROR and DEBUG; level 7 is dropped, so only
        // two entries appear.
        api.logToNative("broken", 1);
        api.logToNative("step", 3);
        api.logToNative("noise", 7);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals(Log.DEBUG, logs.get(1).type);
    }

    @Test
    public void defaultLanguageComesFromTheMetaDataOrIsCn() {
        assertEquals("en", api.getDefaultLanguage());
        // Edits the package manager's own package info, so the next meta-data lookup sees an empty
        // DEFAULT_LANGUAGE and falls back to cn.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("DEFAULT_LANGUAGE", "");
        assertEquals("cn", api.getDefaultLanguage());
    }

}
