/*
 * Main force-stop stage that opens the app-details screen for a package and runs StartActionLegacy
 * on it. It also holds a Rect for the start button's bounds, which starts empty and is replaced
 * only through setStartButtonBound. showUi launches the page in a fresh task and returns
 * completed. If the launch throws, it marks the package as secured and returns error. reshowUi
 * relaunches the page with front-reordering flags and no exception handling.
 */
package com.privenex.uitasks.forcestop;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.StartActionLegacy;

public class MainStage extends TaskStage {
    static public String TAG = MainStage.class.getSimpleName();
    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";
    /**
     * Starts as an empty Rect rather than null, so getStartButtonBound returns a non-null value
     * until the setter is given null.
     */
    Rect mStartButtonBound;
    private String mAppPackage;

    public MainStage(UiTask task, String appPackage) {
        super(task);
        mStartButtonBound = new Rect();
        mAppPackage = appPackage;

        addAction(new StartActionLegacy(this));
    }

    public void setStartButtonBound(Rect bounds){
        // Stores the given reference itself, not a copy, so later changes the caller makes to that
        // Rect show through getStartButtonBound.
        mStartButtonBound = bounds;
    }
    public Rect getStartButtonBound(){
        return mStartButtonBound;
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
        // For package "com.example.app" the intent data is "package:com.example.app", which
        // selects that app's details page.
        intent.setData(Uri.parse("package:" + mAppPackage));
        // NEW_TASK with CLEAR_TASK opens the page at the root of a fresh task. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS remove it from the back stack and recents once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try{
            mContext.startActivity(intent);
        }catch (Exception e){
            LogHelper.logx(e);
            // The manager marks the package as secured on any launch exception, and then the stage
            // returns error.
            getManager().addSecuredApp(mAppPackage);
            return TResult.error();
        }


        return TResult.completed();
    }

    @Override
    public void reshowUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        // Only this id log is guarded against a null task; showUi calls getTask().getId() without
        // a check when debug logging is on.
        if (Gtaf.isDebug() && getTask() != null)
            LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // Replaces CLEAR_TASK with REORDER_TO_FRONT and BROUGHT_TO_FRONT, so an existing details
        // activity is brought forward instead of the task being rebuilt.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // No try/catch here, so a launch exception propagates out of reshowUi and the package is
        // not marked as secured.
        mContext.startActivity(intent);
    }


}
