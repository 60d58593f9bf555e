/*
 * Runs one close-all pass. It takes the given package list, or builds one from running apps in the
 * categories enabled in settings minus the exception list. It can show an OverlayWaitScreen, then
 * queues a ForceStopTask for each package, plus one for the settings app, on a UiTaskManager.
 * Overlay callbacks start the tasks once the overlay is shown and end the run on hide or show
 * failure, while task callbacks record closed apps and drive the progress bar. Task completion and
 * close clicks both lead to onCloseOverlay, which posts to mHandler, waits a settle delay and ends
 * in stop(). The object's monitor guards mRunning and lets waitForCompletion block until stop()
 * notifies.
 */
package com.privenex.boostify.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.privenex.boostify.App;
import com.privenex.boostify.R;
import com.privenex.boostify.db.AppEntity;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.logic.AppAccessibilityService;
import com.privenex.boostify.logic.CloseAppsService;
import com.privenex.boostify.logic.SystemUtil;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.UiTaskManager;
import com.privenex.uitasks.UiTaskOverlay;
import com.privenex.uitasks.forcestop.ForceStopTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloseAppsAction {

    static public String TAG = "CloseAppsAction";
    /**
     * Resolved once when the class loads, from the app context. It is used both to queue a final
     * force-stop of the settings app and to keep that app out of mClosedApps.
     */
    static String SETTINGS_PACKAGE= PackageHelper.getSettingPkgName(App.getContext());

    Handler mHandler;
    UiTaskManager mUiTaskManager;

    /**
     * Set by whichever of onCloseOverlay or onTasksCompleted begins shutdown first, and never
     * reset to false afterwards.
     */
    volatile boolean mStopping = false;

    String mApp = "";

    protected volatile boolean mDimScreen;

    protected Context mContext;
    protected ActionManager mActionManager;

    protected volatile boolean mRunning;


    /**
     * Either the caller's list or, when that is null, filled in start(); one ForceStopTask is
     * queued per entry.
     */
    List<String> mApps;
    /**
     * Appended in onTaskCompleted for every finished task except the settings one.
     */
    List<String> mClosedApps;
    /**
     * Apps from mClosedApps that SystemUtil still reports as not stopped once all tasks finish.
     */
    List<String> mPersistentApps;

    OverlayWaitScreen mOverlayWaitScreen;
    volatile boolean mCancelled;
    protected int mTimeout;

    volatile boolean mShowResult = false;

    public CloseAppsAction(Context context, Context appPkgContext, ActionManager manager, List<String> specifiedApps) {
        mContext = context;
        mRunning = false;
        mActionManager = manager;
        mDimScreen = false;
        mCancelled = false;
        // Overwritten by specifiedApps below, so a null argument makes start() collect the running
        // apps itself.
        mApps = new CopyOnWriteArrayList();
        mClosedApps = new CopyOnWriteArrayList();
        mOverlayWaitScreen = new OverlayWaitScreen(context, appPkgContext);
        mPersistentApps = new CopyOnWriteArrayList();

        // Default wait, in milliseconds, used by waitForCompletion() with no argument.
        mTimeout = 3500010;
        mApps = specifiedApps;
    }
    public boolean isCancelled(){
        return mCancelled;
    }

    public synchronized boolean isStopping(){
        return mStopping;
    }

    public synchronized boolean isRunning(){

        LogHelper.log(TAG, "isRunning " +mRunning);
        return mRunning;
    }

    public void waitForCompletion(){
        waitForCompletion(mTimeout);
    }

    /**
     * Returns at once if the run is not running. Otherwise wait() releases the monitor so stop()
     * can enter, and returns when stop() calls notify or timeoutMs elapses. An interrupt only ends
     * the wait early.
     */
    public synchronized void waitForCompletion(int timeoutMs){
        LogHelper.log(TAG, "waitForCompletion start " + mRunning + " "+ timeoutMs);
        if(!mRunning)
            return;

        long start = System.currentTimeMillis();

        try {
            this.wait(timeoutMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long time = System.currentTimeMillis()-start;
        LogHelper.log(TAG, "waitForCompletion end " + time + " ms");
    }

    public synchronized void cancel(){
        mCancelled = true;
        stop();
    }

    /**
     * Only the first call while running does any cleanup. onStopped hides the overlay and releases
     * the task manager. Removing all handler callbacks then drops any pending settle runnable, and
     * notify wakes a waitForCompletion caller.
     */
    public synchronized void stop(){
        LogHelper.log(TAG, "stop start " + mRunning);

        if(!mRunning )
            return;

        mRunning = false;
        onStopped();

        mHandler.removeCallbacksAndMessages(null);
        this.notify();
        mActionManager = null;

        LogHelper.log(TAG, "stop end");
    }

    public synchronized boolean execute(boolean showResult){
        return execute(false, showResult);
    }
    /**
     * Returns true with no changes if already running. mHandler is bound to the calling thread's
     * Looper, so later posts run there. mRunning becomes true only after onExecute succeeds; on
     * failure or an exception, any task manager already created is released and false is returned.
     */
    public synchronized boolean execute(boolean dimScreen, boolean showResult){
        LogHelper.log(TAG, "execute "+mRunning);
        if(mRunning)
            return true;

        mDimScreen = dimScreen;
        mShowResult = showResult;
        try {
            mHandler = new Handler();
            if (onExecute()) {
                mRunning = true;
                return true;
            }
        }
        catch (Exception e){
            LogHelper.logx(e);
        }
        if(mUiTaskManager != null)
            mUiTaskManager.release();
        return false;
    }

    protected void onActionCompleted() {
        LogHelper.log(TAG, "onActionCompleted");

        stop();
    }
    protected void setCancelled() {
        this.mCancelled = true;
    }

    public OverlayWaitScreen getWaitScreen(){
        return mOverlayWaitScreen;
    }

    protected boolean onExecute() {
        return start();
    }
    /**
     * If the overlay is still shown, its listeners are removed before hiding it, so onPreHide
     * cannot call onActionCompleted again. When an app lock was detected, the error layout is
     * active and that app is launched.
     */
    protected void onStopped(){
        LogHelper.log(TAG, "onStopped");

        if(mOverlayWaitScreen.isShown()){
            stopTasks();
            mOverlayWaitScreen.hide();
        }

        CloseAppsService.disableUiTasking();
        mUiTaskManager.release();
        mUiTaskManager = null;

        if(mOverlayWaitScreen.isErrorLayout()){
            LogHelper.log(TAG, "isErrorLayout launching applock  ");

            String pkg = mOverlayWaitScreen.getAppLockPackage();
            IntentHelper.launchApp(mContext,pkg);
        }
    }

    private boolean start(){
        LogHelper.log(TAG, "start ");
        try {

            // A fresh manager for this run; if it reports a run already in progress, that run is
            // stopped before new tasks are queued.
            mUiTaskManager = new UiTaskManager(AppAccessibilityService.i());
            if(mUiTaskManager.isRunning())
                mUiTaskManager.stop();


            // Listeners from an earlier start on the same overlay are removed so callbacks don't
            // fire twice.
            mOverlayWaitScreen.removeAllListeners();
            if(mOverlayWaitScreen.isShown()){
                mOverlayWaitScreen.hide();
            }

            // A non-null empty list means nothing to close, so a toast is shown and start fails; a
            // null list is built below.
            if(mApps != null) {
                if(mApps.isEmpty()) {
                    MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_selectedAppsAreClosed));
                    return false;
                }
            } else {
                mApps = new ArrayList<>();
                List<String> ignoredApps = new ArrayList<>();
                List<AppEntity> ignoredAppEntities = ExceptionAppDB.getAll();
                for (AppEntity entity: ignoredAppEntities) {
                    ignoredApps.add(entity.getPackage());
                }
                // Only categories enabled in settings receive mApps as their output list; the
                // others receive null.
                SystemUtil.getApps(App.getContext(), null,
                        (SettingsHelper.i().getCloseUserApps()) ? mApps:null,
                        null,
                        (SettingsHelper.i().getCloseSystemApps()) ? mApps:null,
                        null,
                        (SettingsHelper.i().getCloseSystemServices()) ? mApps:null);
                // Exception-list packages are removed after collection; if nothing remains, a
                // toast is shown and start fails.
                for(String s: ignoredApps)
                    mApps.remove(s);
                if(mApps.isEmpty()) {
                    MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_noRunningApps));
                    return false;
                }
            }

            mOverlayWaitScreen.addListener(new UiTaskOverlay.Listener() {
                @Override
                public void onShowFailed() {
                    LogHelper.log(TAG, "onShowFailed ");

                    // Ends the run when the overlay could not be displayed.
                    if(isRunning())
                        onActionCompleted();

                }

                @Override
                public void onPreShow() {
                    LogHelper.log(TAG, "onPreShow ");

                }
                @Override
                public void onShown() {
                    LogHelper.log(TAG, "onShown ");
                    // With the progress window enabled, force-stopping begins only after the
                    // overlay reports it is shown.
                    if(isRunning())
                        startTasks();
                }

                @Override
                public void onPreHide() {
                    LogHelper.log(TAG, "onPreHide ");

                    // Any hide while the run is still running ends the run.
                    if (isRunning())
                        onActionCompleted();


                }

                @Override
                public void onHidden() {
                }

                @Override
                public void onCloseClicked() {
                    LogHelper.log(TAG, "onCloseClicked ");
                    // Marks the run cancelled before shutdown, so isCancelled() reports a user
                    // close.
                    setCancelled();
                    onCloseOverlay(true);
                }
            });

            // Without the progress window the overlay is never shown, so the tasks are started
            // here instead of from onShown.
            if(App.settings().getShowProgressWindow()) {
                if(mDimScreen)
                    mOverlayWaitScreen.dim();
                else mOverlayWaitScreen.undim();

                mOverlayWaitScreen.show();
            }
            else {
                startTasks();
            }

        }
        catch (Exception e){
            LogHelper.logx(e);
            return false;
        }

        return true;
    }

    /**
     * Posting to mHandler runs the shutdown on the handler's thread after the current callback
     * returns.
     */
    void onCloseOverlay(final boolean clearMemory){
        LogHelper.log(TAG, "onCloseOverlay ");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(isRunning()) {

                    // Set before stopTasks so that a later onTasksCompleted returns early.
                    mStopping = true;

                    try {

                        stopTasks();
                        System.gc();
                        // Example: with mShowResult true, MainActivity is launched now and the
                        // overlay is hidden after 1000 ms; otherwise it is hidden after 500 ms.
                        int settleTime = 500;
                        if(mShowResult) {
                            mActionManager.showResult();
                            settleTime = 1000;
                        }

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the overlay only while running and shown;
                                // onActionCompleted is called either way, and stop() ignores it
                                // once stopped.
                                if(isRunning() && mOverlayWaitScreen.isShown()) {
                                    mOverlayWaitScreen.hide();
                                }
                                onActionCompleted();
                            }
                        }, settleTime);
                    }
                    catch (Exception e){
                     // An exception during shutdown still ends the run.
                     LogHelper.logx(e);
                     onActionCompleted();
                    }
                }
            }
        });
    }


    /**
     * Only detaches overlay listeners; the UiTaskManager itself is released in onStopped.
     */
    void stopTasks(){
        LogHelper.log(TAG, "stopTasks ");

        mOverlayWaitScreen.removeAllListeners();
    }


    void startTasks(){

        // Registers this manager with CloseAppsService; onStopped undoes this with
        // disableUiTasking.
        CloseAppsService.enableUiTasking(mUiTaskManager);

        List<UiTask> tasks = new ArrayList<>();

        for (String app:mApps) {
            LogHelper.log(TAG, "mApps app " + app);
            tasks.add(new ForceStopTask(app).setEnableWindowContentEventInConfirmStage(true));
        }
        // Appended after every listed app, so n apps give n+1 tasks; its completion is not counted
        // as a closed app.
        tasks.add(new ForceStopTask(SETTINGS_PACKAGE).setEnableWindowContentEventInConfirmStage(true));


        // A failure on one package doesn't halt the rest, and this app's own package is excluded.
        mUiTaskManager.setContinueTaskChainOnError(true);
        mUiTaskManager.addIgnoredApp(mContext.getPackageName());

        mUiTaskManager.execute(tasks, new UiTaskManager.TaskListener() {
            @Override
            public void onAppLockDetected(String app) {
                LogHelper.log(TAG, "onAppLockDetected "+ app);
                mOverlayWaitScreen.enableErrorModeOnUi(app);
            }

            @Override
            public void onTaskCompleted(final UiTask task, final float progress, boolean errorOccurred) {
                // After an error the overlay returns to its default layout, replacing any app-lock
                // error view.
                if(errorOccurred)
                    mOverlayWaitScreen.enableDefaultModeOnUi();


                String currentApp = task.getId();
                if(SETTINGS_PACKAGE.equalsIgnoreCase(currentApp)){
                    // ignore successfully closing settings from the app list
                    currentApp = null;
                }
                else {
                    mClosedApps.add(currentApp);
                }

                // Passing null for the settings task leaves the displayed app name unchanged.
                mOverlayWaitScreen.updateProgress(progress,currentApp);
            }
            @Override
            public void onTaskStarted(UiTask task, float progress) {
            }

            @Override
            public void onTasksCompleted(boolean completedSuccessfully, List<UiTask> failedTasks) {
                // A close click has already started closing the run.
                if(mStopping)
                    return;
                mStopping = true;

                List<String> apps = mClosedApps;
                for(String app: apps) {
                    // Each closed app is rechecked here; any still running is recorded in
                    // mPersistentApps.
                    if(!SystemUtil.isAppStopped(app)){
                        mPersistentApps.add(app);
                    }
                }

                onCloseOverlay(mDimScreen);
            }
        });


    }

}
