/*
 * Static helpers for the tests and StartApp. They keep one local SdkServer whose URL goes into
 * SollaRix's channel params and read the messages sent to the game as logged under
 * UnityPlayer.TAG. They also pump the main looper and inspect dialogs by walking the view tree.
 * Robolectric runs posted work only when the main looper is idled, so latestDialog, click and
 * await all idle it before a test looks at the screen.
 */
package com.pelvero.jz3d;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollarix.psdk.SollaRix;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the server stand-in, the game's messages, and the dialogs. */
public final class TestSupport {

    /**
     * Static, so every later useServer call reuses the server already running.
     */
    private static SdkServer server;

    /** Starts the server stand-in once, on a free port, and points the app's setting at it. */
    public static void useServer() throws IOException, JSONException {
        if (server == null)
            server = SdkServer.start(0);
        // Written on every call, not only at start, so each caller's channel params point at the
        // one server.
        SollaRix.getInstance().getChannelParams().put("serverUrl", "http://127.0.0.1:" + server.port());
    }

    public static GYMainActivity startGame() {
        return Robolectric.buildActivity(GYMainActivity.class).setup().get();
    }

    /** Each message sent to the game, as "method(message)". */
    public static List<String> toGame() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            messages.add(item.msg.substring(item.msg.indexOf('.') + 1));
        return messages;
    }

    public static String lastToGame() {
        List<String> messages = toGame();
        // Empty string when the game has received nothing, so startsWith checks fail quietly
        // instead of throwing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until done, for answers that come from another thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds. It returns without failing when time runs
        // out, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * Depth-first collection of views of the given type; the children of a matching view are not
     * searched.
     */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    public static Dialog latestDialog() {
        // Idling first lets dialogs posted to the main looper be shown before the latest one is
        // taken.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog as a person sees it: texts, <fields> and [buttons]. */
    public static String describe(Dialog dialog) {
        List<String> texts = new ArrayList<String>();
        for (TextView v : views(dialog.getWindow().getDecorView(), TextView.class)) {
            // EditTexts show their hint whatever their content or visibility. Other texts count
            // only when visible and non-empty, and buttons are bracketed.
            if (v instanceof EditText)
                texts.add("<" + v.getHint() + ">");
            else if (v.getVisibility() == View.VISIBLE && v.getText().length() > 0)
                texts.add(v instanceof Button ? "[" + v.getText() + "]" : v.getText().toString());
        }
        return String.join(" | ", texts);
    }

    public static void click(Dialog dialog, String text) {
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equals(text)) {
                // Clicks only the first button whose text matches exactly, then idles so the work
                // its handler posted runs.
                button.performClick();
                idle();
                return;
            }
        }
        // The failure message includes the dialog's description, showing which buttons were there.
        throw new AssertionError("no button " + text + " in " + describe(dialog));
    }
}
