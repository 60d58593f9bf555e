/*
 * Optional first force-stop stage that opens the top-level Settings screen rather than an app
 * page, and runs PrepareActionLegacy there. It accepts a nullable root. If the launch throws, it
 * marks the package as secured and returns skipTask, not error. reshowUi opens the package's
 * app-details page, not the Settings screen that showUi opened.
 */
package com.privenex.uitasks.forcestop;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.PrepareActionLegacy;

public class PrepareStage extends TaskStage {
    static public String TAG = PrepareStage.class.getSimpleName();

    private String mAppPackage;

    public PrepareStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;
        // Only this stage among those shown sets acceptance of a nullable root to true.
        setAcceptNullableRoot(true);
        addAction(new PrepareActionLegacy(this));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public TResult showUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "showUi");


        // ACTION_SETTINGS carries no package data, so mAppPackage is used only on the failure path
        // and in reshowUi.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        try{
            mContext.startActivity(intent);
        }catch (Exception e){
            LogHelper.logx(e);
            getManager().addSecuredApp(mAppPackage);
            // Returns skipTask rather than the error result that the other stages in this package
            // return when a launch fails.
            return TResult.skipTask();
        }

        return TResult.completed();
    }

    @Override
    public void reshowUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        if (Gtaf.isDebug() && getTask() != null)
            LogHelper.log(TAG, "id " + getTask().getId());

        // Targets the app-details page for mAppPackage, unlike showUi, which opened the general
        // Settings screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // Front-reordering flags replace CLEAR_TASK, so an existing details activity is moved
        // forward instead of the task being cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Not wrapped in try/catch, so a launch exception leaves reshowUi uncaught.
        mContext.startActivity(intent);
    }


}
