/*
 * Answers whether a given accessibility service class is enabled for the device, and prompts the
 * user to change that setting. One check reads the system's enabled-services secure setting as
 * text, and the other asks AccessibilityManager for the enabled service list. Both return false
 * when anything throws. The open and alert methods send the user to the system accessibility
 * screen and show a toast that names this app by its label.
 */
package com.privenex.taflib.helpers;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.privenex.taflib.R;

public class AccessibilityHelper {

    public  static String TAG = "AccessibilityHelper";



    /**
     * The setting holds the enabled component names as one string. The test is a substring match
     * on "package/fully.qualified.Class", e.g. "com.example/com.example.MySvc", and a null setting
     * means none are enabled.
     */
    public static boolean isAccessibilitySettingsOn(Context context, Class servId) {
        boolean ret = false;

        try {

            String settingValue = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (settingValue != null) {
                ret = settingValue.contains(context.getPackageName() + "/" + servId.getName());
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }


        return ret;
    }


    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // FEEDBACK_ALL_MASK lists enabled services of every feedback type. Only the class name
            // is compared, not the package.
            for (AccessibilityServiceInfo enabledService : am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
                if (accessibilityService.getName().equals(enabledService.getResolveInfo().serviceInfo.name))
                    return true;
            }
        }
        catch (Exception e){
            LogHelper.logx(e);
        }
        return false;
    }


    /**
     * Both open the same system accessibility screen, where the user switches the service on or
     * off.
     */
    public static void openAccessibilitySettingsForEnable(Activity activity, Context context){
        IntentHelper.openAccessibilitySettings(activity);
    }

    public static void openAccessibilitySettingsForDisable(Activity activity, Context context){
        IntentHelper.openAccessibilitySettings(activity);
    }

    /**
     * The app label is substituted into the localized resource string before the toast is shown.
     */
    public static void alertEnableHere(Context context){
        String appLabel = PackageHelper.getAppLabel(context);
        String message = ResHelper.getResString(context, R.string.taf_accessibility_enableServiceHere, appLabel);
        MsgHelper.toastSlow(context, message);
    }

    public static void alertDisableHere(Context context){
        String appLabel = PackageHelper.getAppLabel(context);
        String message = ResHelper.getResString(context, R.string.taf_accessibility_disableServiceHere, appLabel);
        MsgHelper.toastSlow(context, message);
    }
}
