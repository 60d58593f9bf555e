/*
 * Verification stage that reopens a package's app-details screen and runs
 * VerifyCloseButtonActionLegacy on it. showUi launches the page in a fresh task and returns
 * completed, or returns error if the launch throws. Unlike the other stages here, it does not add
 * the package to the manager's secured list on failure. reshowUi does not relaunch the page; it
 * moves the task back one stage.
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
import com.privenex.uitasks.forcestop.legacy.VerifyCloseButtonActionLegacy;

public class VerifyStage extends TaskStage {
    static public String TAG = VerifyStage.class.getSimpleName();

    private String mAppPackage;

    public VerifyStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;

        addAction(new VerifyCloseButtonActionLegacy(this));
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
        // The "package:" URI picks the app; "com.example.app" becomes "package:com.example.app".
        intent.setData(Uri.parse("package:" + mAppPackage));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try{
            mContext.startActivity(intent);
        }catch (Exception e){
            LogHelper.logx(e);
            // Only logs before returning error; addSecuredApp is not called here, unlike
            // MainStage.
            return TResult.error();
        }

        return TResult.completed();
    }

    @Override
    public void reshowUi() {
        // Moves the task back to the stage before this one instead of reopening the details page.
        getTask().moveToPrevStage();
    }


}
