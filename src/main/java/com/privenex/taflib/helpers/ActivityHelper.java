/*
 * Closes a dialog only if it exists and is showing, so null is ignored.
 */
package com.privenex.taflib.helpers;

import android.app.Dialog;

public class ActivityHelper {

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
