/*
 * Callback that AgentPermission.onResult invokes, either right after start when nothing needs
 * asking or after the prompt closes.
 */
package com.pelvero.jz3d.permission.api;

import com.pelvero.jz3d.permission.PermissionParam;

import java.util.List;

/**
 * Result of a permission request: PERMISSION_GRANTED when nothing was denied, else
 * PERMISSION_DENIED, with the denied permissions split by whether they are necessary.
 */
public interface IAction {
    /**
     * Both lists are empty exactly when result is PERMISSION_GRANTED, since that result is chosen
     * only when no entry was denied.
     */
    void onAction(int result, List<PermissionParam> necessaryDeniedList,
            List<PermissionParam> unnecessaryDeniedList);
}
