/*
 * Opens settings screens and other apps: each public method builds an Intent and hands it to
 * start, which adds NEW_TASK before startActivity.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentHelper {

    public static void openAccessibilitySettings(Context context) {
        start(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public static void showAppInfoPage(Context context, String pkg) {
        // The package: URI picks whose details page opens; pkg is not checked here.
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)));
    }

    /**
     * Does nothing for a package without a launch activity.
     */
    public static void launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // getLaunchIntentForPackage returns null for a package with no launcher activity or none
        // installed.
        if (intent != null)
            start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // NEW_TASK lets a non-activity context start it too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
