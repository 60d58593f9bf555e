/*
 * Each method asks PackageManager for one fact about a package, a component, or the home and
 * settings apps. Lookups by package name catch the exception a missing package raises and return
 * the fallback, while the intent-based ones check for a null answer instead; the two home queries
 * share homeIntent.
 */
package com.privenex.taflib.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Package manager lookups. A package that is not installed gives "", null, 0 or false.
 */
public class PackageHelper {
    public static String TAG = "PackageHelper";

    public static String getAppLabel(Context context) {
        return getAppLabel(context, context.getPackageName());
    }

    public static String getAppLabel(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            // Any exception, not just a missing package, yields an empty label.
            return "";
        }
    }

    public static Drawable getAppIcon(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getAppFirstInstallTime(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
        } catch (Exception e) {
            // 0 stands for unknown; a real value is milliseconds since the epoch.
            return 0;
        }
    }

    public static boolean isLaunchable(Context context, String pkg) {
        // No try here: a missing package only means no launch intent, so false.
        return context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // Only whether this throws matters; the returned info is unused.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The package that handles ACTION_SETTINGS, or "com.android.settings" when none does.
     */
    public static String getSettingPkgName(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(new Intent(Settings.ACTION_SETTINGS), 0);
        if (info == null || info.activityInfo == null)
            return "com.android.settings";
        return info.activityInfo.packageName;
    }

    /**
     * The default home package; "" when there is none, never null.
     */
    public static String getActiveLauncher(Context context) {
        // MATCH_DEFAULT_ONLY limits the match to activities that accept the DEFAULT category.
        ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null)
            return "";
        return info.activityInfo.packageName;
    }

    /**
     * Every package with a home activity.
     */
    public static List<String> getLauncherApps(Context context) {
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(homeIntent(), 0)) {
            // A package with several home activities is listed once; order follows
            // queryIntentActivities, and nothing matching gives an empty list.
            if (!launchers.contains(info.activityInfo.packageName))
                launchers.add(info.activityInfo.packageName);
        }
        return launchers;
    }

    /**
     * True when windowClass is an activity of pkg, that is a screen of that app rather than a
     * dialog or a view.
     */
    public static boolean isUserActivity(Context context, String pkg, String windowClass) {
        try {
            // getActivityInfo throws when the component is not a declared activity of pkg, and
            // that throw is the false answer; windowClass must be the full class name.
            context.getPackageManager().getActivityInfo(new ComponentName(pkg, windowClass), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Intent homeIntent() {
        // The MAIN action with the HOME category is the intent home screens declare.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }
}
