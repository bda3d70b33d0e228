/*
 * Launcher activity. It fixes the font scale at 1, switches to immersive fullscreen and gates
 * entry on the privacy prompt. On a launch where the stored isAgreedPrivacy flag is false the
 * agreement dialog appears; otherwise startMain runs at once. startMain checks the package
 * signature when ffpSDKId is 1002, then starts the class named in this activity's main_activity
 * meta-data without a transition and finishes. Declining the prompt finishes the activity and
 * kills the process.
 */
package com.sollarix.csdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sollarix.csdk.ui.ProtoTipDialog;
import com.sollarix.psdk.SollaRix;
import com.sollarix.utils.SDKUtils;
import com.sollarix.utils.SignUtils;

import java.util.Objects;

public class LaunchActivity extends Activity {

    private static Context getConfigurationContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Forcing fontScale to 1 keeps the system font-size setting from resizing this activity's
        // text. attachBaseContext applies it before any resources load.
        configuration.fontScale = 1;

        return context.createConfigurationContext(configuration);
    }

    private void privacyTips() {
        ProtoTipDialog ptDialog = new ProtoTipDialog(this, new ProtoTipDialog.ReadCallBack() {
            @Override
            public void agree() {
                SollaRix.getInstance().agreedPrivacy();
                startMain();
            }

            @Override
            public void denial() {
                finish();
                // The process is killed right after finish, so nothing of the app keeps running
                // once the player declines.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        ptDialog.setCancelable(false);
        ptDialog.show();
    }

    private void startMain() {
        // When ffpSDKId is 1002, or missing (optInt then returns 1002), the package signature must
        // equal the fixed value. Otherwise startup throws.
        if (SollaRix.getInstance().getChannelParams().optInt("ffpSDKId", 1002) == 1002 && !Objects.equals("c469544b845962c3fe042452fcf58077", SignUtils.getPackageSign(this))) {
            throw new RuntimeException("jks md5 verify failed");
        }

        try {
            PackageManager packageManager = getPackageManager();
            ComponentName componentName = getComponentName();
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // main_activity must hold a fully qualified class name. A missing meta-data entry or
            // an unknown class is rethrown below as a RuntimeException.
            String mainActivityName = activityInfo.metaData.getString("main_activity");

            Intent intent = new Intent(getApplicationContext(), Class.forName(mainActivityName));
            startActivity(intent);
            // Passing 0 and 0 disables the enter and exit animations, so the hand-off to the main
            // activity shows no transition.
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // immersive fullscreen without navigation bar
        int newUiOptions = uiOptions
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        // On Android P and newer, content extends into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // The flag defaults to false, so the privacy prompt appears whenever the value has not
        // been stored.
        boolean isAgreedPrivacy = SDKUtils.getSP(this, "isAgreedPrivacy", false);
        if (!isAgreedPrivacy) {
            privacyTips();
        } else {
            startMain();
        }
    }
}
