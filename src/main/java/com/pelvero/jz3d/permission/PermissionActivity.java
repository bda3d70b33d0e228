/*
 * Launched by AgentPermission with the permission names to ask for; it requests them once, closes
 * on the answer, and lets the pending request read the outcome from the device.
 */
package com.pelvero.jz3d.permission;

import android.app.Activity;
import android.os.Bundle;

/**
 * Invisible screen that shows the system's permission prompt and hands the answer to the pending
 * AgentPermission.
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has saved state and skips this, so one request does not show the
        // prompt twice.
        if (savedInstanceState == null)
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        // The arrays passed in are not used; onResult checks each permission again by itself.
        AgentPermission.sPending.onResult(this);
    }
}
