package com.privenex.uitasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stage of a UiTask. It shows its UI, then runs its actions in order against each accessibility
 * event it accepts.
 */
public abstract class TaskStage {

    public static String TAG = TaskStage.class.getSimpleName();
    UiTaskManager mManager;
    protected UiTask mTask;
    protected List<TaskAction> mActions = new CopyOnWriteArrayList<>();
    protected volatile boolean mRunning;
    protected volatile boolean mCompleted;
    protected volatile boolean mAllowEvents;
    protected volatile boolean mAcceptNullableRoot;
    /**
     * Starts with only TYPE_WINDOW_STATE_CHANGED; other event types are rejected until added.
     */
    List<Integer> mAllowedAccessibilityEvents = new CopyOnWriteArrayList<>();
    protected Handler mEventHandler;
    protected Context mContext;
    String mWindowClass;
    String mPackageName;
    public static int RESHOW_STAGE_MAX_COUNT = 5;
    protected int mReshowCount;
    Bundle mExtras;

    protected long mDelayBeforeActions;
    public static int STAGE_DELAY_BEFORE_ACTIONS = 100;


    public TaskStage(UiTask task){
        mAllowedAccessibilityEvents.add(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        mExtras = new Bundle();
        mRunning = false;
        mCompleted = false;
        mAllowEvents = false;
        mContext = UiTaskLib.getContext();
        mDelayBeforeActions =  STAGE_DELAY_BEFORE_ACTIONS;
        mReshowCount = 0;

        mTask = task;
        mWindowClass = "";
        mPackageName = "";
        mAcceptNullableRoot = false;
    }

    public void allowEvents(){
        mAllowEvents = true;
    }
    public void blockEvents(){
        mAllowEvents = false;
    }
    public void allowAccessiblityEvent(int eventType){
        mAllowedAccessibilityEvents.add(eventType);
    }
    public void disallowAccessiblityEvent(int eventType){
        // Boxing makes this remove(Object) rather than remove-by-index. It removes only one
        // occurrence, so a type added twice stays allowed.
        mAllowedAccessibilityEvents.remove(new Integer(eventType));
    }
    public void clearEventQueue(){
        mEventHandler.removeCallbacksAndMessages(null);
    }

    public Bundle getExtras(){
        return mExtras;
    }

    /**
     * Creates the handler on the manager thread's looper. postUiEvent, clearEventQueue and stop
     * all use it, so this must run first.
     */
    public void initialize(UiTaskManager manager ){
        mManager = manager;
        mEventHandler= new Handler(manager.getThread().getLooper());
        for(TaskAction action : mActions){
            action.initialize();
        }
    }

    protected void onStopped() { }

    public void release() {
        if( mRunning ){
            stop();
        }
        for(TaskAction action : mActions){
            action.release();
        }

        mTask = null;
    }

    public boolean isAccessibilityEventAllowed(int type){
        return mAllowedAccessibilityEvents.contains(type);
    }


    public abstract String getTag();

    public UiTaskManager getManager () {
        return mManager;
    }
    public UiTask getTask(){
        return mTask;
    }
    public String getWindowClass(){
        return mWindowClass;
    }
    public String getPackageName(){
        return mPackageName;
    }


    public void setAcceptNullableRoot(boolean value){
        mAcceptNullableRoot = value;
    }
    public boolean getAcceptNullableRoot(){
        return mAcceptNullableRoot;
    }



    /**
     * Running and event flags are set before showUi, so events arriving while the UI opens are
     * accepted. Any exception from showUi becomes an error result.
     */
    public  TResult start(){
        TResult ret = TResult.error();

        mRunning = true;
        mAllowEvents = true;
        try {
            ret = showUi();
        }catch(Exception e){
            LogHelper.logx(e);
            ret = TResult.error();
        }
        return ret;
    }


    public boolean postUiEvent(final Runnable event){

        // Refused only when both flags are false; either one alone lets the event through. The
        // runnable runs on the manager thread.
        if( !mRunning  && !mAllowEvents ){
            return false;
        }

        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                event.run();
            }
        });

        return true;
    }




public  TResult showUi(){
    return TResult.completed();
}

    public boolean canReshowUi(){
        return  true;
    }
    public void reshowUi(){
    }
    public TResult execute(String pkg, String windowClass, int eventType , AccessibilityNodeInfo root){


        try {

        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "execute ");
        }

        if(!isAccessibilityEventAllowed(eventType)) {
            if (Gtaf.isDebug()) {
                LogHelper.log(TAG, "Event type not allowed ");
            }
            // A disallowed event type keeps the stage active instead of counting as a failure.
            return TResult.keepStage();
        }


        TResult stat = executeActions(pkg, windowClass, eventType , root);

        // Another app's activity covers the expected screen: try to bring the stage's UI back
        if(!stat.isSuccess()
                && pkg != null && !pkg.equalsIgnoreCase(PackageHelper.getSettingPkgName(mContext))
                && canReshowUi()
                && PackageHelper.isUserActivity(mContext, pkg, windowClass)
                && !mManager.getLaunchers().contains(pkg)
                ){

            // The counter is never reset here. On the sixth failed event on a foreign user
            // activity, and every one after it, the manager is notified of an app lock instead of
            // reshowing the UI.
            mReshowCount++;

            if (Gtaf.isDebug()) {
                LogHelper.log(TAG, "mReshowCount " + mReshowCount);
            }
            if(mReshowCount > RESHOW_STAGE_MAX_COUNT) {
                mManager.notifyAppLockDetected( pkg);
            } else {
                mManager.post(new Runnable() {
                    @Override
                    public void run() {
                        // The stage may have stopped before the posted reshow runs.
                        if (!isRunning()) {
                            return;
                        }
                        reshowUi();
                    }
                });
            }
        }

        return stat;

        }catch(Exception e){
            LogHelper.logx(e);
            // Any exception gives a bare result: status 0, neither completed, successful nor
            // error.
            return new TResult();
        }

    }

    public void stop(){
        mRunning = false;
        mAllowEvents = false;
        // Drops events already posted but not yet run.
        clearEventQueue();
        onStopped();
    }

    public boolean isRunning(){
        return mRunning;
    }
    public boolean isCompleted(){
        return mCompleted;
    }

    public void addAction(TaskAction action){
        mActions.add(action);
    }
    public void addAction(int index, TaskAction action){
        mActions.add(index,action);
    }
    public void removeAction(TaskAction action){
        mActions.remove(action);
    }
    public List<TaskAction> getActions(){
        return mActions;
    }

    public TaskStage getPreviousStage(){
          return getTask().getPreviousStage();
    }

    protected TResult executeActions(String pkg, String windowClass, int eventType , AccessibilityNodeInfo root){

        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "executeActions ");
        }

        if(!mRunning ){
            if (Gtaf.isDebug()) {
                LogHelper.log(TAG, "taskStage not running ");
            }
            return TResult.ignore();
        }

        // Recorded before the actions run, so actions can read them through getWindowClass and
        // getPackageName.
        mWindowClass = windowClass;
        mPackageName = pkg;

        // Actions run in order, stopping at the first result that is keepStage, skipTask,
        // skipStage, or not completed and successful. skipActions also stops the loop but is
        // reported as a plain completed result.
        for(TaskAction action : mActions){

            TResult result = action.execute(eventType ,root);
            if(result.isSkipActions()){
                return new TResult().setCompleted();
            }
            if(result.isKeepStage()){
                return result;
            }
            if(result.isSkipTask()){
                return result;
            }
            if(result.isSkipStage()){
                return result;
            }
            if(!result.isCompleted()){
                return result;
            }
            else if(!result.isSuccess()){
                return result;
            }
         }

        // Also reached when no actions are registered; an empty stage completes at once.
        return new TResult().setCompleted();

    }


}
