package com;

import android.content.Context;

import java.util.ArrayList;

/**
 * Told by PermissionHelper whether the asked permissions are held.
 */
public interface PermissionCallback {

    void onGranted();

    /**
     * Called with the permissions that were refused.
     */
    void onDenied(Context context, ArrayList<String> denied);
}
