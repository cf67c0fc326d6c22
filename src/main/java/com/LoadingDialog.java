package com;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One "please wait" dialog at a time, shown while the voice screens write their files.
 */
public class LoadingDialog {

    public static ProgressDialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait…");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
