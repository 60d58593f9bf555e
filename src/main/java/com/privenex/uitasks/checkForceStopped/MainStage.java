/*
 * Opens the system app-details screen for one package as the only stage of the force-stopped
 * check, and registers StartAction to run on that screen. showUi reports completed once the
 * activity launch call returns. If the launch throws, the package is added to the manager's
 * secured apps and the stage reports an error. reshowUi is empty, so this stage never relaunches
 * the screen.
 */
package com.privenex.uitasks.checkForceStopped;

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

        addAction(new StartAction(this));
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
        // The "package:" scheme picks which app's page opens; for id "com.example.app" the data
        // becomes "package:com.example.app".
        intent.setData(Uri.parse("package:" + mAppPackage));
        // NEW_TASK with CLEAR_TASK starts the details screen in a fresh task, dropping earlier
        // pages. NO_HISTORY and EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents
        // list once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logx(e);
            // Any launch failure, not just a missing package, marks the package as secured before
            // error is returned.
            getManager().addSecuredApp(mAppPackage);
            return TResult.error();
        }


        return TResult.completed();
    }

    @Override
    public void reshowUi() {
    }


}
