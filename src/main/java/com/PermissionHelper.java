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
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Empty results mean the request was cancelled: nothing was granted.
        if (grantResults.length > 0 && denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(activity, denied);
        }
    }
}
