/*
 * Asks for the runtime permissions named in the "permissions" string-array extra, hands the
 * results to PermissionUtils.dispatchPermissionResult, and then closes itself. Below API 23 it
 * reports every permission as granted without asking. With a missing or empty list it simply
 * finishes.
 */
package com.pelvefen.document.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pelvefen.document.util.PermissionUtils;

public class PermissionRequestingActivity extends Activity {

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1);
        } else {
            // Runtime permissions do not exist below API 23, so report all as granted
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            PermissionUtils.dispatchPermissionResult(this, permissions, grantResults);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are dispatched only for request code 1 with non-empty arrays. The activity
        // finishes in every case, so a request that returns empty arrays ends with no dispatch.
        if (requestCode == 1 && permissions.length > 0 && grantResults.length > 0) {
            PermissionUtils.dispatchPermissionResult(this, permissions, grantResults);
        }
        finish();
    }
}
