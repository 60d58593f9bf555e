/*
 * Clear-cache stage for API 23 and later that opens a package's app-details screen and registers
 * OpenDetailAction for it. showUi starts the page in a fresh task and returns completed. If the
 * launch throws, it logs, adds the package to the manager's secured list and returns error.
 * reshowUi reopens the same page with front-reordering flags and without exception handling.
 */
package com.privenex.uitasks.clearCache.v23;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

public class MainStage extends TaskStage {
    static public String TAG = MainStage.class.getSimpleName();
    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";

    private String mAppPackage;

    public MainStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;

        addAction(new OpenDetailAction(this));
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
        // Data URI "package:" plus the package name; an id of "com.example.app" opens that app's
        // details page.
        intent.setData(Uri.parse("package:" + mAppPackage));
        // These flags clear any existing task so the details page opens on its own, and keep it
        // out of history and recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try{
            mContext.startActivity(intent);
        }catch (Exception e){
            LogHelper.logx(e);
            // Launch failure is treated as a secured app; the manager records it before the error
            // result is returned.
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
        // CLEAR_TASK is replaced by REORDER_TO_FRONT and BROUGHT_TO_FRONT, so an existing details
        // activity is moved forward instead of the task being cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Has no try/catch, unlike showUi, so a failed launch throws to the caller of reshowUi.
        mContext.startActivity(intent);
    }


}
