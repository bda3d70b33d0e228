/*
 * Supplies the concrete SDK bridge by putting camera, sensor, native and user-system
 * implementations into one SdkApiBase, which the base activity stores in the static sdkApi. In
 * most overrides the superclass call runs before SollaRix. The state-saving pair instead hands the
 * bundle to sdkApi before the superclass. The default language is read through
 * UtilsHelper.getMetaDataByKey, with the base constant as fallback, and requestPermission asks for
 * both storage permissions through GYPermissionHelper.
 */
package com.pelvero.jz3d;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sollarix.psdk.SollaRix;
import com.pelvero.jz3d.nativeapi.NativeClass;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.pelvero.jz3d.sensor.SensorHelper;
import com.pelvero.jz3d.utils.LanguageUtil;
import com.pelvero.jz3d.utils.UtilsHelper;
import com.soundcloud.android.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Game activity that wires the SDK implementations and forwards each lifecycle and result callback
 * to SollaRix.
 */
public class GYMainActivity extends GYBaseActivity {

    @Override
    public String getDefaultLanguage() {
        // An empty string means no configured value, so DEFAULT_LANGUAGE ("cn") is used.
        String configLanguage = UtilsHelper.getMetaDataByKey("DEFAULT_LANGUAGE");
        if (configLanguage.isEmpty())
            configLanguage = DEFAULT_LANGUAGE;

        return configLanguage;
    }

    @Override
    protected SdkApiBase initSdkApi() {
        CameraManager cameraApi = new CameraManager();
        SensorHelper sensorApi = new SensorHelper();
        NativeClass nativeApi = new NativeClass();
        UserSystem userSystem = new UserSystem();
        SdkApiBase sdkApi = new SdkApiBase(this);
        sdkApi.setICameraApi(cameraApi);
        sdkApi.setISensorApi(sensorApi);
        sdkApi.setINativeApi(nativeApi);
        sdkApi.setIUserSystem(userSystem);

        return sdkApi;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // sdkApi gets the result before SollaRix does; this relies on sdkApi having been set in
        // onCreate.
        sdkApi.onActivityResult(requestCode, resultCode, intent);
        SollaRix.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the activity is not finished by the default back handling.
        // SollaRix.exit decides what happens.
        SollaRix.getInstance().exit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SollaRix.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so sdkApi exists and the splash is shown before SollaRix
        // starts.
        super.onCreate(savedInstanceState);
        SollaRix.getInstance().onCreate(this);

        // Hands the saved bundle to sdkApi during creation, through the onRestoreInstanceState
        // override below.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down sdkApi after the framework's onDestroy and before SollaRix.
        sdkApi.onDestroy();
        SollaRix.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SollaRix.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The base onPause pauses sdkApi before SollaRix is paused.
        super.onPause();
        SollaRix.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SollaRix.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SollaRix.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The SDK reads its saved state before the framework restores view state;
        // onSaveInstanceState matches this by letting sdkApi write first.
        sdkApi.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike most forwarded callbacks, this one passes the activity, as onCreate does.
        SollaRix.getInstance().onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        sdkApi.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SollaRix.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SollaRix.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds one PermissionParam per index of the three parallel arrays, so the arrays must stay
     * the same length. Each permission is marked necessary, and its denial text also serves as its
     * necessary-text.
     */
    void requestPermission() {
        String[] permissions =
                {"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"};
        String[] deniedText =
                {LanguageUtil.getString("permission_read_storage"),
                        LanguageUtil.getString("permission_write_storage")};
        boolean[] necessary =
                {true, true};

        List<PermissionParam> list = new ArrayList<PermissionParam>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionParam p = new PermissionParam();
            p.setPermission(permissions[i]);
            p.setDeniedText(deniedText[i]);
            p.setNecessary(necessary[i]);
            p.setNecessaryText(deniedText[i]);
            list.add(p);
        }

        IAction action = new IAction() {
            @Override
            public void onAction(int result,
                    List<PermissionParam> necessaryDeniedList,
                    List<PermissionParam> unnecessaryDeniedList) {
            }
        };

        // Goes through the shared helper, which reuses one AgentPermission for every request.
        GYPermissionHelper.requestPermission(action, this, list);
    }
}
