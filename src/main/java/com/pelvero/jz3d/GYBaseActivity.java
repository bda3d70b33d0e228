/*
 * Base game activity that sets up window flags, utility helpers and the SDK bridge in onCreate,
 * then lays a splash image over the Unity player view until the game reports that it has launched.
 * showSplash collects drawables named launch_screen, launch_screen_1, launch_screen_2 and so on
 * until a name is missing. Two or more images start a timed slideshow; otherwise a single image is
 * shown. hideSplash fades the overlay out, but while a slideshow runs it only sets a static flag,
 * and the slideshow hides the splash after its last frame. Subclasses must supply initSdkApi,
 * whose result is kept in the static sdkApi and paused and resumed with the activity.
 */
package com.pelvero.jz3d;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.pelvero.jz3d.utils.LanguageUtil;
import com.pelvero.jz3d.utils.LogUtil;
import com.pelvero.jz3d.utils.ResourceLoader;
import com.pelvero.jz3d.utils.ResourceUtil;
import com.pelvero.jz3d.utils.UtilsHelper;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class GYBaseActivity extends UnityPlayerActivity {

    /**
     * Language code that getDefaultLanguage returns unless a subclass overrides it.
     */
    protected static final String DEFAULT_LANGUAGE = "cn";
    /**
     * Milliseconds each slideshow frame stays on screen before the next one is posted.
     */
    private static int SPLASH_DELAY = 1000;

    protected ImageView mSplashView;
    /**
     * Static, so it is shared by every instance; true from playSlideshow until the run after the
     * last frame.
     */
    private static boolean isPlayingSlide = false;
    /**
     * Records a hideSplash request that arrived while a slideshow was still playing, so the
     * slideshow can carry it out at the end.
     */
    private static boolean isHideSplash = false;
    /**
     * Wall-clock time set at the start of onCreate; onGameLaunched subtracts it to log how long
     * the launch took.
     */
    protected long mLaunchTime = 0;
    protected boolean mIsGameLaunched = false;

    /**
     * Static so other code can reach the SDK bridge without an activity reference; it is replaced
     * each time onCreate runs.
     */
    public static SdkApiBase sdkApi;
    /**
     * Called once from onCreate after the utility helpers are initialised; a null result only logs
     * a stack trace, and the pause and resume handlers then skip the SDK.
     */
    protected abstract SdkApiBase initSdkApi();

    /**
     * Opening and closing the asset is the existence test: any IOException, including a missing
     * file, makes the result false.
     */
    private boolean isFileExists(String fileName) {
        AssetManager assetManager = getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(fileName);
            inputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Shows each drawable in turn on a Handler bound to the calling thread: the first at once,
     * each later one SPLASH_DELAY ms after the previous. With three images, frames appear at 0,
     * 1000 and 2000 ms, and the run at 3000 ms finds count equal to the size, clears
     * isPlayingSlide and performs any hide that hideSplash deferred.
     */
    private void playSlideshow(List<Integer> splashImageList) {
        isPlayingSlide = true;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // count is a field of the anonymous Runnable, so reposting this same instance moves
            // through the list.
            int count = 0;

            public void run() {
                if (count < splashImageList.size()) {
                    // Replaces the CENTER_CROP set in showSplash so slideshow frames are shown
                    // whole.
                    mSplashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mSplashView.setImageResource(splashImageList.get(count));

                    count++;
                    handler.postDelayed(this, SPLASH_DELAY);
                } else {
                    isPlayingSlide = false;
                    if (isHideSplash)
                        hideSplash();
                }
            }
        }, 0);

        // The view is added straight away; its first image is set only when the posted Runnable
        // runs.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mUnityPlayer.addView(mSplashView, layoutParams);
    }

    public String getDefaultLanguage() {
        return DEFAULT_LANGUAGE;
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /**
     * Does nothing when there is no splash or no player. While a slideshow runs it only sets
     * isHideSplash, and the slideshow calls back here after its last frame.
     */
    public void hideSplash() {
        LogUtil.LOGD("hideSplash");
        if (mSplashView == null || mUnityPlayer == null)
            return;

        if (isPlayingSlide) {
            isHideSplash = true;
            return;
        }

        isHideSplash = false;
        // Fades from full to zero opacity over 200 ms. The view is removed and nulled only when
        // the animation ends, so mSplashView stays non-null during the fade and showSplash will
        // not add a second overlay.
        AlphaAnimation alphaAniFadeOut = new AlphaAnimation(1, 0);
        alphaAniFadeOut.setDuration(200);

        Animation.AnimationListener animListen = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.LOGD("onAnimationEnd");
                if (mSplashView != null) {
                    mUnityPlayer.removeView(mSplashView);
                    mSplashView = null;
                }
            }
        };

        alphaAniFadeOut.setAnimationListener(animListen);
        mSplashView.startAnimation(alphaAniFadeOut);
    }

    /**
     * Asks for a fullscreen immersive layout with the navigation and status bars hidden; on
     * Android P and later, content may also extend into short-edge display cutouts.
     */
    protected void hideVirtualButton() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // hide nav bar
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Taken before any other setup, so the time logged by onGameLaunched includes SDK and
        // splash setup.
        mLaunchTime = System.currentTimeMillis();
        hideVirtualButton();
        setKeepScreenOn(true);

        // These helpers get the activity before initSdkApi runs, so they are ready when the
        // subclass builds its SDK objects.
        ResourceLoader.setContext(this);
        LanguageUtil.init(this);
        UtilsHelper.init(this);

        sdkApi = initSdkApi();
        if (sdkApi == null) {
            // The exception is thrown and caught at once just to print a stack trace; startup goes
            // on with sdkApi null.
            try {
                throw new Exception("initSdkApi function must be overrided!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mIsGameLaunched = false;
        showSplash();
    }

    /**
     * hideSplash touches views, so it is posted to the UI thread whichever thread calls this
     * method.
     */
    public void onGameLaunched() {
        mIsGameLaunched = true;
        LogUtil.LOGW("Game launch time: %sms",
                String.valueOf(System.currentTimeMillis() - mLaunchTime));

        // Run ui thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSplash();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (sdkApi != null)
            sdkApi.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sdkApi != null)
            sdkApi.resume();
    }

    /**
     * Schedules the app's own launch intent with AlarmManager, then ends the process with
     * System.exit(0), so the alarm starts the app again. A delay of zero or less becomes 1000 ms,
     * so relaunchApp(0) restarts about one second later. Android S and later require a mutability
     * flag on a PendingIntent, hence the two branches.
     */
    public void relaunchApp(long delay) {
        if (delay <= 0)
            delay = 1000;

        Intent startIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        int pendingIntentId = 0;

        PendingIntent pendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    pendingIntentId, startIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    pendingIntentId, startIntent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
        System.exit(0);
    }

    protected void setKeepScreenOn(boolean isKeepScreen) {
        getWindow().getDecorView().setKeepScreenOn(isKeepScreen);
    }

    /**
     * Builds and shows the dialog in one call and returns it so the caller can dismiss it; each
     * listener runs when its button is tapped.
     */
    public AlertDialog showAlertDialog(String title, String message,
                                       DialogInterface.OnClickListener yesListener, String yesText,
                                       DialogInterface.OnClickListener noListener, String noText) {
        return new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(title).setMessage(message)
                .setPositiveButton(yesText, yesListener).setNegativeButton(noText, noListener)
                .show();
    }

    public void showSplash() {
        LogUtil.LOGD("showSplash");
        // Returns early when a splash already exists or the Unity player is not there yet, so
        // repeated calls add only one overlay.
        if (mSplashView != null || mUnityPlayer == null)
            return;
        List<Integer> splashImageList = new ArrayList<Integer>();

        Resources resources = getResources();
        int imageIndex = 0;
        // Probes launch_screen, then launch_screen_1, launch_screen_2 and so on. The first name
        // getIdentifier cannot resolve returns 0 and ends the scan, so if launch_screen_2 is
        // missing, launch_screen_3 is never found.
        while (true) {
            int splashResInt = 0;
            if (imageIndex == 0)
                splashResInt = resources.getIdentifier("launch_screen", "drawable", getPackageName());
            else
                splashResInt = resources.getIdentifier("launch_screen_" + imageIndex, "drawable", getPackageName());

            if (splashResInt == 0)
                break;

            splashImageList.add(splashResInt);

            imageIndex++;
        }

        mSplashView = new ImageView(this);
        mSplashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The color from the splash_bg_color resource fills any area the image does not cover.
        mSplashView.setBackgroundColor(getResources().getColor(
                ResourceUtil.getColorId(this, "splash_bg_color")));

        // Check if have more than one splash image.
        // If have, run a slideshow.
        if (splashImageList.size() >= 2) {
            // playSlideshow adds the view itself, so returning here keeps it from being added
            // twice.
            playSlideshow(splashImageList);
            return;
        } else {
            mSplashView.setImageResource(splashImageList.get(0));
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mUnityPlayer.addView(mSplashView, layoutParams);
    }

    /**
     * Resource-id overload; shows a short toast.
     */
    public void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * Null or empty text shows nothing; the one-argument overload passes Toast.LENGTH_SHORT.
     */
    public void showToast(String text, int duration) {
        if (text == null || text.equals(""))
            return;
        Toast.makeText(this, text, duration).show();
    }

}
