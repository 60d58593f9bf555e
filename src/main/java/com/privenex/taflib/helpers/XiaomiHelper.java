package com.privenex.taflib.helpers;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * MIUI checks. MIUI's own properties and app-op are read by reflection, since the SDK does not
 * name them.
 */
public class XiaomiHelper {
    /**
     * MIUI's app-op for starting activities from the background.
     */
    static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    public static boolean isMiUi() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return version != null && !version.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Anything but a MIUI answer of "not allowed", a failed lookup included, counts as granted.
     */
    public static boolean isBackgroundActivityPermissionGranted(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = (Integer) AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Opens MIUI's permission editor for this app, or its details page where there is none.
     */
    public static void showPermissionManagerDialog(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            IntentHelper.showAppInfoPage(activity, activity.getPackageName());
        }
    }
}
