/*
 * Clear-cache stage that opens the app-details screen for a package and attaches
 * TriggerActionLegacy to it. showUi launches the screen in a fresh task and returns completed. If
 * the launch throws, it marks the package as secured and returns error. reshowUi opens the same
 * page again with front-reordering flags instead of clearing the task, and it has no try/catch, so
 * a launch exception there propagates to its caller.
 */
package com.privenex.uitasks.clearCache.legacy;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

public class MainStageLegacy extends TaskStage {
    static public String TAG = MainStageLegacy.class.getSimpleName();
    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";

    private String mAppPackage;

    public MainStageLegacy(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;

        addAction(new TriggerActionLegacy(this));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public TResult showUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "showUi");
        if (Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());


        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // CLEAR_TASK with NEW_TASK rebuilds the task, so the details page opens at its root.
        // NO_HISTORY and EXCLUDE_FROM_RECENTS stop it from lingering after the user leaves.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try{
            mContext.startActivity(intent);
        }catch (Exception e){
            LogHelper.logx(e);
            // The package is recorded with the manager as secured before error is returned, so the
            // caller sees both outcomes.
            getManager().addSecuredApp(mAppPackage);
            return TResult.error();
        }


        return TResult.completed();
    }

    @Override
    public void reshowUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        if (Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // CLEAR_TASK is left out here. REORDER_TO_FRONT with BROUGHT_TO_FRONT moves an existing
        // instance of the page forward instead of starting a new task from scratch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Not wrapped like showUi, so a launch exception leaves reshowUi uncaught and the package
        // is not marked secured.
        mContext.startActivity(intent);
    }


}
