/*
 * Job service that runs one close-apps action at a time on a private HandlerThread. onStartJob
 * hands the job extras to startCloseAction on that thread, which checks ServerManager conditions,
 * an idle phone and a usable accessibility service before starting ActionController; failures end
 * the job through unloadAction, which calls jobFinished. While UI tasking is enabled,
 * accessibility events forwarded by AppAccessibilityService are processed on the same thread and
 * passed to the UiTaskManager. The run is stopped instead when the screen is off, a call is active
 * or the active launcher sends an event. A static instance set in onCreate and cleared in
 * onDestroy lets other classes reach it.
 */
package com.privenex.boostify.logic;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PersistableBundle;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.boostify.App;
import com.privenex.boostify.appstate.AppStateSettings;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.PhoneHelper;
import com.privenex.uitasks.UiTaskManager;

import java.util.Arrays;
import java.util.List;

public class CloseAppsService extends JobService {
    public static String TAG = CloseAppsService.class.getSimpleName();


    public static String ACTION_CLOSE_APPS = "com.privenex.boostify.action.startActions";
    public static String ACTION_STOP_ACTIONS = "com.privenex.boostify.action.stopActions";
    public static String ACTION_RELOAD_DB = "com.privenex.boostify.action.reloadDB";
    public static String ACTION_IS_RUNNING = "com.privenex.boostify.action.isRunning";

    public static String ACTION_ACTIVATE = "com.privenex.boostify.action.activate";
    public static String ACTION_DEACTIVATE = "com.privenex.boostify.action.deactivate";

    public static String EXTRA_ARGS = "extraArgs";

    public static String ARG_FROM_NOTIFICATION = "com.privenex.boostify.arg.fromNotification";
    public static String ARG_FROM_WIDGET = "com.privenex.boostify.arg.fromWidget";
    public static String ARG_EVENT = "com.privenex.boostify.arg.event";
    public static String ARG_APPS = "com.privenex.boostify.arg.app";



    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";
    public static String KEY_RESULT = "dataResult";

    public long UPDATE_NOTIFICATION_DELAY = 20000;

    /**
     * Static handle behind the static helpers; those that act on it check for null, so calls made
     * before onCreate or after onDestroy are dropped.
     */
    private static CloseAppsService sInstance;
    public static  CloseAppsService i(){
        return sInstance;
    }


    /**
     * Set on the worker thread when a job starts and passed to jobFinished by unloadAction; it
     * stays null until the first job runs.
     */
    JobParameters mJobParams;


    /**
     * volatile because these are created in onCreate and cleared in onDestroy while other threads,
     * such as the ActionController watcher, call postTask.
     */
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;

    ActionController mActionController;
    /**
     * Tracks whether the service object exists (set in onCreate, cleared in onDestroy), not
     * whether an action is running.
     */
    static boolean sRunning;





    Context mContext;
    TelephonyManager mTelephonyManager;
    UiTaskManager mUiTaskManager;



    public static boolean isRunning() {
        return sRunning;
    }

    /**
     * Stopping is posted onto the worker thread so it is serialized with startCloseAction and
     * event processing; the instance is checked again inside because onDestroy can clear it before
     * the task runs.
     */
    public static void invokeStopClose(){
        if(sInstance != null) {
            sInstance.postTask(new Runnable() {
                @Override
                public void run() {
                    if(sInstance!=null){
                        sInstance.stopCloseAction();
                    }
                }
            });
        }
    }

    public static void postAccessibilityEvent(AccessibilityEvent event){
        if(sInstance != null  && event != null){
            sInstance.postAccessibilityEventAsync(event);
        }
    }

    /**
     * Package name, type and source node are copied out on the calling thread because the platform
     * may reuse the event after onAccessibilityEvent returns. The "" + prefix turns a null package
     * into the string "null".
     */
    public void postAccessibilityEventAsync(AccessibilityEvent event){

        if (event != null) {
            final AccessibilityNodeInfo root = event.getSource();
            final String packageName = "" + event.getPackageName();
            final int eventType = event.getEventType();
            postTask(new Runnable() {
                @Override
                public void run() {
                    processAccessibilityEvent(packageName, eventType, root);
                }
            });
        }
    }

    /**
     * Returning true keeps the job alive after this call, so it ends only when unloadAction calls
     * jobFinished. The real work is posted to the worker thread.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        LogHelper.log(TAG, "onStartJob");
        SettingsHelper.i().setServerActivated(true);

        // Later checks and the action context use this context instead of the service set in
        // onCreate.
        mContext = App.getLocalizedContext();

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                mJobParams = params;
                if(!startCloseAction(params.getExtras())){
                    unloadAction();
                }
            }
        });

        return true;
    }

    /**
     * Returning true asks the scheduler to reschedule the job; the stop itself runs on the worker
     * thread after any work already queued.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        LogHelper.log(TAG, "onStopJob");



        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                stopCloseAction();
            }
        });
        return true;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        LogHelper.log(TAG, "onCreate");
        sInstance = this;
        mContext = this;

        sRunning = true;

        init();

    }

    /**
     * startThreads must run first so mAsyncHandler exists before any job or event is posted.
     */
    private void init(){
        startThreads();
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);



        mActionController = new ActionController(mContext);
    }


    Boolean mEnableUiTasking  = false;
    boolean mShowProgressWindow = true;
    /**
     * Stays an empty string until UI tasking is first enabled and is not cleared on disable; event
     * packages are compared against it.
     */
    String mActiveLauncher = "";
    public static boolean isUiTaskingEnabled(){
        boolean rt = false;
        if(sInstance != null){
            rt = sInstance.mEnableUiTasking;
        }

        return rt;
    }

    public static void enableUiTasking(UiTaskManager uiTaskManager){
        if(sInstance != null) {
            sInstance.enableUiTaskingImpl(uiTaskManager);
        } else if(Gtaf.isDebug()){
            LogHelper.log(TAG, "null instance");
        }
    }
    void enableUiTaskingImpl(UiTaskManager uiTaskManager){
        mUiTaskManager = uiTaskManager;
        mEnableUiTasking = true;
        mShowProgressWindow  = App.settings().getShowProgressWindow();
        mActiveLauncher = PackageHelper.getActiveLauncher(sInstance.mContext);


    }

    public static void disableUiTasking(){
        if(sInstance != null) {
            sInstance.disableUiTaskingImpl();
        }else if(Gtaf.isDebug()){
            LogHelper.log(TAG, "null instance");
        }
    }

    public void disableUiTaskingImpl(){
        mEnableUiTasking = false;
        mUiTaskManager = null;
    }




    /**
     * Silently drops the runnable once stopThreads has cleared the handler, so tasks posted during
     * or after onDestroy never run.
     */
    public void postTask(Runnable runnable){
        if(mAsyncHandler != null)
            mAsyncHandler.post(runnable);
    }

    /**
     * Runs on the worker thread. Each early-return path recycles the source node; otherwise the
     * node goes to the UiTaskManager when one is set.
     */
    public void processAccessibilityEvent(String packageName, int eventType, AccessibilityNodeInfo root){

           try {

            if (!mEnableUiTasking) {
                if(root != null)
                    root.recycle();
                return;
            }


               boolean stopRunning = false;


                // Each of these checks runs even after an earlier one has matched, so several
                // reasons can be logged for one event.
                if (!DisplayHelper.isScreenOn(mContext)) {
                    LogHelper.log(TAG, " Screen OFF ! ");
                    stopRunning = true;
                }

                if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    LogHelper.log(TAG, "Call active ! ");
                    stopRunning = true;
                }



                   // Switching to the launcher means the user pressed home
                   if (!mActionController.isStopping() && packageName != null && mActiveLauncher.equals(packageName)) {
                       LogHelper.log(TAG, "Home button! ");
                       LogHelper.log(TAG, "Package name  " + packageName);

                       stopRunning = true;
                   }



            // UI tasking is disabled first so events already queued return early, then the stop is
            // queued behind this task on the same thread.
            if(stopRunning){
                disableUiTasking();
                CloseAppsService.invokeStopClose();

                if (root != null)
                    root.recycle();
                return ;
            }


            if(mUiTaskManager != null) {
                mUiTaskManager.onAccessibilityEvent(packageName, eventType, root);
            }

        }catch (Exception e){
            LogHelper.logx(e);
        }



    }
    /**
     * The thread is stopped before the static handle is cleared, and SettingsHelper is marked
     * inactive, undoing what onStartJob set.
     */
    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");

        super.onDestroy();
        stopThreads();
        sInstance = null;
        sRunning = false;
        SettingsHelper.i().setServerActivated(false);
    }




    /**
     * A false result means the start was refused here or an exception occurred, and onStartJob
     * then runs unloadAction. A true result covers both a new start and an already running
     * controller. A null extras bundle throws into the catch and yields false.
     */
    public boolean startCloseAction(PersistableBundle extras){
        LogHelper.log(TAG, "startCloseAction");

        boolean rt = true;
        try {

            boolean fromWidget = extras.containsKey(ARG_FROM_WIDGET);


            if (!ServerManager.hasStartConditions()) {
                ServerManager.alertStartConstraints(mContext);

                unloadAction();
                return false;
            }

            if(mActionController.isRunning())
                return true;

            boolean callActive = PhoneHelper.isCallActive(mContext);
            if(callActive){
                LogHelper.log(TAG, "Call active ! ");


                unloadAction();

                return false;
            }




            // When the accessibility service is unusable, the closed-app record is reset and the
            // user is alerted.
            if(!AppAccessibilityService.isValid()){
                AppStateSettings.i().resetClosedApps();

                ServerManager.alertAccessibilityError(mContext);

                return false;
            }

            if(AppAccessibilityService.i() != null && !AppAccessibilityService.isValid()){
                ServerManager.alertAccessibilityError(mContext);
                unloadAction();
                return false;
            }




            List<String> targets = null;

            // Without ARG_APPS the target list stays null and is passed to ActionController as
            // null.
            if (extras.containsKey(ARG_APPS)) {
                targets = Arrays.asList(extras.getStringArray(ARG_APPS));
            }




            // Only a widget launch suppresses the activity; any other source, the notification
            // included, shows it.
            boolean showActivity = !fromWidget;




            boolean showWindow = App.settings().getShowProgressWindow();


            // With the progress window enabled on Android Q or later, the action uses the
            // accessibility service's base context; i() is non-null there because isValid passed
            // above. In every other case mContext is used.
            Context actionContext = mContext;
            if(showWindow){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    actionContext = AppAccessibilityService.i().getBaseContext();
                } else {
                    actionContext = mContext;
                }
            }

            // A false from start means creating the action threw; the stop then runs directly on
            // this worker thread.
            if(!mActionController.start(mContext, actionContext, targets, showActivity))
                stopCloseAction();

        }catch (Exception e){
            LogHelper.logx(e);
            rt = false;
        }

        return rt;
    }

    /**
     * Stops the controller before ending the job, so unloadAction's running check finds it already
     * stopped.
     */
    public boolean stopCloseAction(){

        boolean rt = true;

        LogHelper.log(TAG, "stopActionsAction");
        try {

            mActionController.stop();
            unloadAction();
        }catch (Exception e){
            LogHelper.logx(e);
            rt = false;
        }

        return rt;

    }


    /**
     * Ends the current job without rescheduling (the false argument). Any exception is logged and
     * the result is false.
     */
    public boolean unloadAction(){
        LogHelper.log(TAG, "unloadAction");
        boolean rt = false;
        try {
            if(mActionController.isRunning())
                mActionController.stop();

            jobFinished(mJobParams, false);

            rt = true;
            LogHelper.log(TAG, "jobFinished");
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return rt;
    }



    /**
     * Reports with error code 0; the receiver gets KEY_RESULT and KEY_ERROR in the bundle.
     */
    protected void sendResult(ResultReceiver resultReceiver, int code, boolean success) {
        sendResult(resultReceiver, code, success, 0);
    }

    protected void sendResult(ResultReceiver resultReceiver, int code, boolean success, int err) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RESULT, success);
        bundle.putInt(KEY_ERROR, err);

        resultReceiver.send(code, bundle);
    }


    /**
     * A failure is only logged, leaving mAsyncHandler null so postTask drops every task.
     */
    private void startThreads() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    private void stopThreads() {
        try {

            if (mThread != null) {
                // On API 18 and later quitSafely lets messages already due run before the looper
                // stops; older versions use quit, which discards them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }
                mThread = null;
            }

            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }

    }


    protected Context getContext() {
        return mContext;
    }


}
