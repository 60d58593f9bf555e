/*
 * Decides whether a device is Xiaomi running MIUI, and builds the modal dialogs that send the user
 * to system settings to grant background-activity or accessibility permission. Both request
 * dialogs funnel into the String-message createRequestPermissionDialog. That builds a
 * non-cancelable AlertDialog titled with the app name. Its positive button runs the settings
 * action, and its negative button finishes the calling activity. appStateNeedsLoading combines the
 * device check with the persisted flag from AppStateSettings and the background-activity
 * permission.
 */
package com.privenex.boostify.appstate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.boostify.App;
import com.privenex.boostify.R;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.RomHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.XiaomiHelper;

public class AppStateUtil {

    public static String TAG = "AppStateUtil";


    /**
     * isAppStateEnabled and isMiUi evaluate the same condition: RomHelper must report Xiaomi and
     * XiaomiHelper must report MIUI.
     */
    public static boolean isAppStateEnabled(){
        return (RomHelper.isXiaomi() && XiaomiHelper.isMiUi());
    }

    public static boolean isMiUi(){
        return (RomHelper.isXiaomi() && XiaomiHelper.isMiUi());
    }
    
    /**
     * On other devices this short-circuits before touching the settings singleton. On MIUI it is
     * true when the stored flag is set (it defaults to true) or the permission is granted. With
     * the flag false and the permission missing, it is false.
     */
    public static boolean appStateNeedsLoading(){
        return (
                isAppStateEnabled()
                && (AppStateSettings.i().getStateNeedsUpdate()
                    || arePermissionsGranted())
                );
    }

    public static boolean arePermissionsGranted() {
        return XiaomiHelper.isBackgroundActivityPermissionGranted(App.getContext());
    }

    /**
     * The dialog is returned unshown, and the caller must show it. Choosing cancel finishes the
     * activity.
     */
    public static AppCompatDialog createBackgroundActivityPermissionDialog(final Activity activity ) {
       return createRequestPermissionDialog(activity,
                R.string.perm_msg_enableBackgroundActivity,
                R.string.perm_action_openSettings,
                new Runnable() {
                    @Override
                    public void run() {
                        XiaomiHelper.showPermissionManagerDialog(activity);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }
        );
    }
    public static AppCompatDialog createRequestAccessibilityPermissionDialog(final Activity activity) {
        // Only the first sentence of the message is shown
        String message = App.getLocalizedContext().getString(R.string.perm_msg_enableAccessibility);
        // Example: "Enable X. Then tap Y." becomes "Enable X", with the period dropped. A message
        // with no period is kept whole.
        int index = message.indexOf(".");
        if(index > -1) message = message.substring(0, index);

        AppCompatDialog dialog = createRequestPermissionDialog(activity,
                message,
                R.string.perm_action_openSettings,
                new Runnable() {
                    @Override
                    public void run() {
                        // If opening the accessibility settings throws, the error is logged and
                        // the general Settings screen opens instead. FLAG_ACTIVITY_NEW_TASK lets
                        // startActivity run from a context that is not an activity.
                        try{
                            AccessibilityHelper.openAccessibilitySettingsForEnable(
                                    activity,
                                    App.getLocalizedContext());
                        }
                        catch (Exception e){
                            LogHelper.logx(e);
                            Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getLocalizedContext().startActivity(i);
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });

        return dialog;
    }
    public static AppCompatDialog createRequestPermissionDialog(Activity activity,
                                                                          int message,
                                                                          int actionResId,
                                                                          final Runnable runnable,
                                                                         final Runnable onCancel) {

       // Resolves the resource through the localized context, then delegates to the String
       // overload.
       return createRequestPermissionDialog(activity, App.getLocalizedContext().getString(message), actionResId, runnable, onCancel);
    }

    public static AppCompatDialog createRequestPermissionDialog(Activity activity,
                                                                              String message,
                                                                              int actionResId,
                                                                              final Runnable runnable,
                                                                              final Runnable onCancel) {

        // The title uses the localized context, so it follows the app's language setting rather
        // than the activity's resources.
        String appname = ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);

        // The dialog theme comes from the customDialog attribute of the activity's theme.
        int dialogResId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialogResId);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(appname);
        builder.setMessage(message);
        // Back presses and outside touches cannot dismiss the dialog, so the user must pick a
        // button. Both runnables are called without null checks, so both must be given.
        builder.setCancelable(false);
        builder.setPositiveButton(actionResId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                runnable.run();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onCancel.run();
            }
        });



        AlertDialog dialog = builder.create();

        return dialog;
    }

}
