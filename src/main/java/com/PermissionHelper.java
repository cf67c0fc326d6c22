package com;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions. When every permission is already held the callback is told at
 * once; otherwise the permissions are requested and BaseActivity hands the result back here.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 6739;
    public static Activity pendingActivity;
    public static PermissionCallback pendingCallback;

    /**
     * rationale and options are not needed: the system's own request dialog is shown as it is.
     */
    public static void request(Activity activity, String[] permissions, String rationale, Object options, PermissionCallback callback) {
        boolean allHeld = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allHeld = false;
            }
        }
        if (allHeld) {
            callback.onGranted();
            return;
        }
        pendingActivity = activity;
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(pendingActivity, denied);
        }
    }
}
