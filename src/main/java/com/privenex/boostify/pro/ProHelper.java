/*
 * Shows pro-upgrade dialogs and keeps settings consistent with the pro state. Every dialog builder
 * goes through setupDialog, which wires the positive button to a caller-supplied upgrade callback.
 * updateProState saves the pro flag and then calls applyProState, which turns off a setting a free
 * user may not keep. The app title is also chosen from App.isPro().
 */
package com.privenex.boostify.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.boostify.App;
import com.privenex.boostify.R;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class ProHelper {
    static String TAG = ProHelper.class.getSimpleName();

    public static void alertProFeatureRestriction(Activity activity, Runnable onProUpgrade){
        LogHelper.log(TAG, "alertProFeatureRestriction : ");
        getProFeatureMsgDialog(activity, activity.getResources().getString(R.string.pro_proFeatureDialog_proFeatureMsg), onProUpgrade).show();
    }

    /**
     * Returns the dialog without showing it, so callers must call show() themselves, unlike
     * alertProFeatureRestriction and showProMessage.
     */
    public static AppCompatDialog getProFeatureMsgDialog(Activity activity, String msg, Runnable onProUpgrade){
        return setupDialog(activity, msg, onProUpgrade);
    }
    public static AppCompatDialog getProFeatureMsgDialog(Activity activity, int msgResId, Runnable onProUpgrade){
        return setupDialog(activity, activity.getResources().getString(msgResId), onProUpgrade);
    }

    public static void showProMessage(Activity activity, int resId, Runnable onUpgrade){
        setupDialog(activity, activity.getResources().getString(resId), onUpgrade).show();
    }

    public static void applyProState(boolean isPro){

        // When App.FORCE_PRO is set, pro settings are kept even if billing reports a free user.
        if(!isPro && !App.FORCE_PRO){
            // Disable close system services in case it was previously set and now we are free
            SettingsHelper.i().setCloseSystemServices(false);

        }
    }

    public static void updateProState(boolean isPro){
        // The flag is saved before applyProState runs, so the stored pro state is updated even
        // when no setting gets reset.
        App.settings().setIsAppUpgraded(isPro);
        applyProState(isPro);
    }


    public static String getAppTitle(Context context){
        if(App.isPro())
            return context.getResources().getString(R.string.app_name_pro);

        return context.getResources().getString(R.string.app_name_free);

    }

    private static AppCompatDialog setupDialog(Activity activity, String msg, Runnable onProUpgrade){

        String title = activity.getString(R.string.pro_proFeatureDialog_title);
        // Resolves the theme's customDialog attribute to a style id so the dialog matches the
        // current theme.
        int themeId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeId);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.pro_proFeatureDialog_okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // onProUpgrade must be non-null, because it is called here without a check when
                // the positive button is tapped.
                onProUpgrade.run();
            }
        });
        // A null listener means the negative button only dismisses the dialog.
        builder.setNegativeButton(R.string.pro_proFeatureDialog_cancelBtn, null);

        return  builder.create();
    }

}
