/*
 * Requests runtime permissions through one lazily built AgentPermission held by a singleton. Each
 * public entry point builds a list of PermissionParam values with localised denial text. It passes
 * the list and the caller's callback to requestPermission, which loads both into the shared agent
 * and starts it with the given context.
 */
package com.pelvero.jz3d;

import android.content.Context;
import android.os.Build;

import com.pelvero.jz3d.permission.AgentPermission;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class GYPermissionHelper {

    private static GYPermissionHelper instance;
    private AgentPermission mAgent = null;

    /**
     * Builds and configures the agent on first use only; later calls return the same object.
     */
    private AgentPermission getAgent() {
        if (mAgent == null) {
            mAgent = new AgentPermission();
            mAgent.build();
        }
        return mAgent;
    }

    private GYPermissionHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static GYPermissionHelper getInstance() {
        if (null == instance) {
            instance = new GYPermissionHelper();
        }
        return instance;
    }

    @Deprecated
    public static void getNecessaryPermissions(IAction action, Context context) {
    }

    public static void openAlbum(IAction action, Context context) {
        List<PermissionParam> list = new ArrayList<PermissionParam>();

        // From Android 13 (TIRAMISU), reading images uses READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE, so the album needs a different permission by version; both
        // branches use the same denial text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(new PermissionParam("android.permission.READ_MEDIA_IMAGES",
                    LanguageUtil.getString("permission_read_storage")));
        } else {
            list.add(new PermissionParam("android.permission.READ_EXTERNAL_STORAGE",
                    LanguageUtil.getString("permission_read_storage")));
        }

        requestPermission(action, context, list);
    }

    public static void openAudio(IAction action, Context context) {
        List<PermissionParam> list = new ArrayList<PermissionParam>();
        list.add(new PermissionParam("android.permission.RECORD_AUDIO",
                LanguageUtil.getString("permission_audio_record")));
        requestPermission(action, context, list);
    }

    public static void openCamera(IAction action, Context context) {
        List<PermissionParam> list = new ArrayList<PermissionParam>();
        list.add(new PermissionParam("android.permission.CAMERA",
                LanguageUtil.getString("permission_camera")));
        requestPermission(action, context, list);
    }

    /**
     * Sets the list and callback on the shared agent before start, so start works with this
     * request's values.
     */
    public static void requestPermission(IAction action, Context context,
            List<PermissionParam> list) {
        AgentPermission agent = getInstance().getAgent();
        agent.setPermissionList(list);
        agent.setRequestCallback(action);
        agent.start(context);
    }
}
