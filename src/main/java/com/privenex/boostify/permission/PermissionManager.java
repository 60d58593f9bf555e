/*
 * Builds three permission dialogs through AppStateUtil.createRequestPermissionDialog, each with a
 * message, an open-settings button and the CLOSE action. The accessibility and accessibility-error
 * dialogs share openAccessibilitySettings, which goes through AccessibilityHelper. The overlay
 * dialog picks its settings screen by platform version and falls back to the app's info page when
 * starting that screen throws.
 */
package com.privenex.boostify.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDialog;

import com.privenex.boostify.App;
import com.privenex.boostify.R;
import com.privenex.boostify.appstate.AppStateUtil;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;

/**
 * The permission dialogs of the main screens. Each is returned unshown; its button opens the
 * settings screen where the permission is given, and cancel only closes it.
 */
public class PermissionManager {

    /**
     * Does nothing when run; it is passed as the last action of every dialog here.
     */
    private static final Runnable CLOSE = new Runnable() {
        @Override
        public void run() {
        }
    };

    public static AppCompatDialog createRequestAccessibilityPermissionDialog(final Activity activity) {
        return AppStateUtil.createRequestPermissionDialog(activity, R.string.perm_msg_enableAccessibility,
                R.string.perm_action_openSettings, openAccessibilitySettings(activity), CLOSE);
    }

    public static AppCompatDialog createRequestOverlayPermissionDialog(final Activity activity) {
        return AppStateUtil.createRequestPermissionDialog(activity, R.string.perm_msg_enableOverlayPermission,
                R.string.perm_action_openSettings, new Runnable() {
                    @Override
                    public void run() {
                        String pkg = activity.getPackageName();
                        try {
                            // On Android 6.0 (M) and later, the system overlay settings screen for
                            // this package opens. Before M, only MIUI devices get their
                            // float-window screen, and on other devices the button starts nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + pkg)));
                            else if (OverlayPermission.isMIUI())
                                activity.startActivity(OverlayPermission.toFloatWindowPermission(activity, pkg));
                        } catch (Exception e) {
                            LogHelper.logx(e);
                            // A failure to start the settings screen, such as no activity handling
                            // the intent, falls back to this app's info page.
                            IntentHelper.showAppInfoPage(activity, pkg);
                        }
                    }
                }, CLOSE);
    }

    public static AppCompatDialog createAccessibilityErrorDialog(final Activity activity) {
        return AppStateUtil.createRequestPermissionDialog(activity, R.string.msg_error_accessibilityServiceError,
                R.string.perm_action_openSettings, openAccessibilitySettings(activity), CLOSE);
    }

    /**
     * Builds a new Runnable for each dialog, holding the activity that opens the accessibility
     * settings.
     */
    private static Runnable openAccessibilitySettings(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                AccessibilityHelper.openAccessibilitySettingsForEnable(activity, App.getLocalizedContext());
            }
        };
    }
}
