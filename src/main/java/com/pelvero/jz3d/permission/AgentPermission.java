/*
 * Collects PermissionParam entries, opens PermissionActivity for only the ones not yet granted,
 * and reports the outcome through IAction. The list (through build or setPermissionList) and
 * setRequestCallback must be in place before start. The request in flight is parked in the static
 * sPending so that PermissionActivity can find it and call onResult, and when everything is
 * already granted, start calls onResult directly without showing any screen.
 */
package com.pelvero.jz3d.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvero.jz3d.permission.api.IAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions of its list that are not granted yet, through PermissionActivity, which
 * receives the answer itself, and calls back with the denied ones split by necessity.
 */
public class AgentPermission {

    /**
     * The request that PermissionActivity is answering.
     */
    static AgentPermission sPending;

    private List<PermissionParam> mPermissionList;
    private IAction mCallback;

    public AgentPermission build() {
        // Replaces any earlier list with an empty one, so setPermissionList must follow to supply
        // real entries.
        mPermissionList = new ArrayList<PermissionParam>();
        return this;
    }

    public void setPermissionList(List<PermissionParam> list) {
        mPermissionList = list;
    }

    public void setRequestCallback(IAction action) {
        mCallback = action;
    }

    public void start(Context context) {
        List<String> asked = new ArrayList<String>();
        // Only ungranted names go to the prompt; the full list is kept because onResult checks
        // every entry again.
        for (PermissionParam p : mPermissionList) {
            if (context.checkSelfPermission(p.getPermission()) != PackageManager.PERMISSION_GRANTED)
                asked.add(p.getPermission());
        }
        if (asked.isEmpty()) {
            onResult(context);
            return;
        }
        // Must be set before the activity starts, since PermissionActivity reads it when the
        // answer arrives.
        sPending = this;
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, asked.toArray(new String[0]));
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Decides each listed permission by its state on the device, as an interrupted prompt answers
     * with empty arrays.
     */
    void onResult(Context context) {
        List<PermissionParam> necessaryDenied = new ArrayList<PermissionParam>();
        List<PermissionParam> unnecessaryDenied = new ArrayList<PermissionParam>();
        List<String> texts = new ArrayList<String>();
        // Example: a necessary camera permission and an optional storage permission are both
        // denied; camera goes to necessaryDenied with its necessary text, storage goes to
        // unnecessaryDenied with its denied text, one toast shows both lines, and the result is
        // PERMISSION_DENIED.
        for (PermissionParam p : mPermissionList) {
            if (context.checkSelfPermission(p.getPermission()) == PackageManager.PERMISSION_GRANTED)
                continue;
            if (p.isNecessary()) {
                necessaryDenied.add(p);
                texts.add(p.getNecessaryText());
            } else {
                unnecessaryDenied.add(p);
                texts.add(p.getDeniedText());
            }
        }
        if (!texts.isEmpty())
            Toast.makeText(context, TextUtils.join("\n", texts), Toast.LENGTH_LONG).show();
        mCallback.onAction(texts.isEmpty() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED,
                necessaryDenied, unnecessaryDenied);
    }
}
