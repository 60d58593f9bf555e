/*
 * Runs one UiTask or a list of them in sequence, feeding accessibility events to the active task
 * on a background HandlerThread. onAccessibilityEvent() keeps only window-state changes or roots
 * whose class name contains "Layout", drops ignored packages, and posts the rest to that thread;
 * execute() starts runs on the same thread, so events and task starts are handled one at a time.
 * As each task's Listener, onTaskCompleted() records success, reports progress to the TaskListener
 * and then starts the next task, or ends the run when no task is left or one fails without
 * continue-on-error. stop() releases the tasks and clears per-run state, and release() also quits
 * the thread.
 */
package com.privenex.uitasks;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UiTaskManager implements UiTask.Listener
{
    public static String TAG = UiTaskManager.class.getSimpleName();
    int TASK_DELAY = 500;
    UiTask mActiveTask;
    private List<UiTask> mTasks;
    /**
     * For each run, holds every task and loses each one that succeeds. Whatever remains is
     * reported as failed.
     */
    private List<UiTask> mFailedTasks;
    /**
     * Index of mActiveTask in mTasks. A single-task run leaves mTasks empty, so it stays 0.
     */
    private int mTaskPointer;

    /**
     * Copy-on-write lists, so callers can add or remove entries while the background thread
     * iterates them without a ConcurrentModificationException.
     */
    private List<String> mLaunchers, mIgnoredApps, mSecuredApps, mUnclosableApps;
    private Handler mAsyncHandler;
    private HandlerThread mThread;
    private TaskListener mTaskListener;
    private Bundle mProps;


    /**
     * A weak reference does not keep the service from being collected; the getters below return
     * null or false once it is gone.
     */
    protected WeakReference<AccessibilityService> mAccessibilityServicePtr;
    Context mContext;

    /**
     * Volatile because callers set these flags while the background thread reads them.
     */
    private volatile boolean mContinueTaskChainOnError = false;
    private volatile boolean mEnableRetryAction = false;

    volatile boolean mRunning, mPaused = false;

    private volatile boolean mInitialized;

    /**
     * The context comes from UiTaskLib.getContext(), not from the service. The background thread
     * starts here, so execute() can post work as soon as construction returns.
     */
    public UiTaskManager(AccessibilityService service) {

        mContext = UiTaskLib.getContext();
        mAccessibilityServicePtr = new WeakReference<>(service);

        mRunning = false;
        mTasks = new CopyOnWriteArrayList<>();
        mFailedTasks = new CopyOnWriteArrayList<>();

        mLaunchers = PackageHelper.getLauncherApps(mContext);

        mContinueTaskChainOnError = false;
        mIgnoredApps = new CopyOnWriteArrayList<>();
        mProps = new Bundle();
        mSecuredApps = new CopyOnWriteArrayList<>();
        mUnclosableApps = new CopyOnWriteArrayList<>();

        startBackgroundThread();

        mInitialized = true;

    }
    public AccessibilityService getAccessibilityService()
    {
        if(mAccessibilityServicePtr != null)
        {
            return mAccessibilityServicePtr.get();
        }
        else
            return null;
    } 
    /**
     * ORs the flag into the service's eventTypes and applies it with setServiceInfo(). Example:
     * 0b0001 | 0b0100 gives 0b0101. Returns false when the service has been collected or has no
     * info.
     */
    public boolean addAccessibilityEventFlag(int flag) {

        if (mAccessibilityServicePtr!= null) {
            AccessibilityService service = mAccessibilityServicePtr.get();
            if(service != null )
            {
                AccessibilityServiceInfo info = service.getServiceInfo();
                if(info != null)
                {
                    info.eventTypes |= flag;
                    service.setServiceInfo(info);

                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Clears the flag with AND NOT. Example: 0b0101 & ~0b0100 gives 0b0001.
     */
    public boolean removeAccessibilityEventFlag(int flag) {

        if (mAccessibilityServicePtr!= null)
        {
            AccessibilityService service = mAccessibilityServicePtr.get();
            if(service != null )
            {
                AccessibilityServiceInfo info = service.getServiceInfo();
                if(info != null)
                {
                    info.eventTypes &= (~flag);
                    service.setServiceInfo(info);
                    return true;
                }
            }
        }
        return false;
    } 
    public void addUnclosableApp(String pkg)
    {
        mUnclosableApps.add(pkg);
    }
    /**
     * Returns the live list rather than a copy.
     */
    public List<String> getUnclosableApps()
    {
        return mUnclosableApps;
    }

    public void addSecuredApp(String pkg)
    {
        mSecuredApps.add(pkg);
    }
    public List<String> getSecuredApps()
    {
        return mSecuredApps;
    }
    
    public List<String> getLaunchers()
    {
        return mLaunchers;
    }
    public void addIgnoredApp(String pkg)
    {
        mIgnoredApps.add(pkg);
    }
    public void removeIgnoredApp(String pkg)
    {
        mIgnoredApps.remove(pkg);
    }
    public void setContinueTaskChainOnError(boolean value)
    {
        mContinueTaskChainOnError = value;
    }
    public Context getContext()
    {
        return mContext;
    }
    public HandlerThread getThread()
    {
        return mThread;
    }
    public Bundle getProps()
    {
        return mProps;
    }
    /**
     * After this the handler is gone, so execute() must not be called on this manager again.
     */
    public void release()
    {
        if(isRunning())
            stop();
        mInitialized = false;
        stopBackgroundThread();

    }
    public synchronized boolean isRunning()
    {
        return  mRunning;
    }
    /**
     * False while no task or stage is active, which covers the time between runs.
     */
    public boolean isAccessibilityEventAllowed(int eventType)
    {
        if(mActiveTask != null  && mActiveTask.getActiveStage() != null)
            return mActiveTask.getActiveStage().isAccessibilityEventAllowed(eventType) ;
        else
            return false;
    }
    /**
     * Events arriving while no run is active return before any filtering. A root dropped here is
     * recycled here; one that passes is handed to processEventTask(), which takes over recycling.
     * Example: a content change whose root class is "android.widget.FrameLayout" passes, while one
     * with "android.widget.TextView" is dropped.
     */
    public void onAccessibilityEvent(final String packageName, final int eventType, final AccessibilityNodeInfo root)
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "onAccessibilityEvent");


        if(!mRunning)
            return;

        String windowClass = "";
        if(root != null && root.getClassName() != null )
        {
            windowClass = root.getClassName().toString();
        }

        if(Gtaf.isDebug())
        {
            if(root == null )
                LogHelper.log(TAG, "root  is null" );
            LogHelper.log(TAG, "packageName " + packageName);
            LogHelper.log(TAG, "windowClass " + windowClass);
        }

        final String finalWindowClass = windowClass;
        boolean isLayoutFound=false;
        if(eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        {
            isLayoutFound=true;
        }
        else if( !windowClass.isEmpty() && windowClass.contains("Layout"))
        {
            isLayoutFound=true;
        }

        if (!isLayoutFound)
        {
            if(Gtaf.isDebug())
                LogHelper.log(TAG, "Ui class not a layout");
            if(root != null)
                root.recycle();
            return;
        }


        if (mIgnoredApps.contains(packageName)) {
            if(Gtaf.isDebug())
                LogHelper.log(TAG, "Ignored app " + packageName);
            if(root != null)
                root.recycle();
            return;
        }

        // Moves event handling off the caller's thread onto the single background thread that also
        // starts and advances tasks.
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                processEventTask(packageName, finalWindowClass, eventType, root);
            }
        });
    }

    /**
     * State is set up on the background thread. A request made while a run is active is dropped,
     * and its listener is never called. mTasks stays empty for a single task, so progress is
     * reported as 1 and onTaskCompleted() takes the branch that ends the run.
     */
    public void execute(UiTask task, final TaskListener listener)
    {
         mAsyncHandler.post(new Runnable() {
             @Override
             public void run() {
                 if(mRunning)
                 {
                     if(Gtaf.isDebug())
                         LogHelper.log(TAG, "Already running!");

                     return;
                 }

                 mRunning = true;


                 mTaskListener = listener;


                 mTaskPointer = 0;
                 mTasks.clear();
                 task.initialize(mContext);
                 // Every task is counted as failed until it reports success.
                 mFailedTasks.add(task);


                 mActiveTask = task;
                 notifyTaskStarted( mActiveTask);
                 mActiveTask.start(UiTaskManager.this);
             }
         });
    }
    /**
     * The caller's list is copied at once, so later changes to it do not affect the run. For an
     * empty list the listener gets onTasksCompleted() straight away and no run starts.
     */
    public void execute(final List<UiTask> tasks, final TaskListener listener)
    {
        final List<UiTask> finalTasks = new ArrayList<>();
        finalTasks.addAll(tasks);

         mAsyncHandler.post(new Runnable() {
             @Override
             public void run() {
                 if(mRunning)
                 {
                     if(Gtaf.isDebug())
                         LogHelper.log(TAG, "Already running!");

                     return;
                 }

                 if(finalTasks.isEmpty())
                 {
                     if(Gtaf.isDebug())
                         LogHelper.log(TAG, "Empty tasks list");
                     mTaskListener = listener;
                     notifyTasksCompleted();
                     return;
                 }

                 mRunning = true;


                 mTaskListener = listener;


                 mTaskPointer = 0;
                 mTasks.clear();
                 mTasks.addAll(finalTasks);
                 // Every task gets the context before any task starts.
                 for(UiTask task : mTasks)
                 {
                     task.initialize(mContext);
                 }

                 mFailedTasks.addAll(finalTasks);

                 mActiveTask = mTasks.get(0);
                 notifyTaskStarted( mActiveTask);
                 mActiveTask.start(UiTaskManager.this);
             }
         });
    }
    /**
     * Checked only when a task completes. The chain then halts before the next task while the
     * manager stays running, until stop() ends the run and clears the pause.
     */
    public void pause()
    {
        mPaused = true;
    }
    /**
     * Does nothing while not running. Each task is released, which stops the running one, and the
     * lists, props, pause flag and listener are cleared.
     */
    public void stop()
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "stop");

        if(!mRunning)
            return;



        mRunning = false;
        mActiveTask = null;
        for(UiTask task : mTasks)
        {
            task.release();
        }
        mTasks.clear();
        mFailedTasks.clear();
        mPaused = false;
        mProps.clear();
        mTaskListener = null;
    }

    /**
     * Reached on the background thread through the runnable that UiTask.notifyTaskCompleted()
     * posts. The notification uses mActiveTask, not the task argument. Example with three tasks
     * where the first fails and continue-on-error is off: the run ends, and all three tasks are
     * reported failed, because the two tasks that never ran are still in mFailedTasks.
     */
    @Override
    public void onTaskCompleted(UiTask task, boolean success) {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "onTaskCompleted");


        if(success)
            mFailedTasks.remove(task);

        notifyTaskCompleted(mActiveTask, success);


        if(mTasks.size() > 0)
        {
            if(!hasNextTask() || (!success && !mContinueTaskChainOnError ))
            {
                onTasksCompleted();
                return;
            }
            else
            {
                // While paused, neither the next task starts nor the run ends; the manager stays
                // running until stop().
                if(mPaused)
                    return;

                startNextTask();
            }

        }
        else
        {
            notifyTasksCompleted();
            stop();

        }
    }

    /**
     * Runs on the background thread. execute() sets mRunning and mActiveTask on this same thread,
     * so mActiveTask is already assigned whenever mRunning is seen true here.
     */
    private void processEventTask(String packageName, String windowClass, int eventType, AccessibilityNodeInfo root)
    {

        try
        {
            if(Gtaf.isDebug())
                LogHelper.log(TAG, "processEventTask  ");



            if(mRunning)
            {
                mActiveTask.postUiEvent(packageName, windowClass, eventType, root);

            }
            else
            {
                if(Gtaf.isDebug())
                    LogHelper.log(TAG, "Event is ignored ");
                if(Gtaf.isDebug())
                    LogHelper.log(TAG, "mRunning  " + mRunning);

                if(root != null)
                    root.recycle();


            }
        } catch (Exception e)
        {
            LogHelper.logx(e);
            if(root != null)
                root.recycle();
        }

    }



    /**
     * With three tasks: pointer 2 gives 2 < 2, false.
     */
    protected boolean hasNextTask()
    {
        if(mTaskPointer < mTasks.size() - 1)
            return true;
        else
            return false;
    }

    /**
     * Ends the run instead when no task is left.
     */
    protected void startNextTask()
    {
        if( mTaskPointer < mTasks.size() - 1)
        {
            mTaskPointer++;
            mActiveTask = mTasks.get( mTaskPointer);
            notifyTaskStarted( mActiveTask);
            mActiveTask.start(this);
        }
        else
        {
            onTasksCompleted();
        }
    }

    
    /**
     * Sends the active task through the same completion path as a failure.
     */
    private void onError()
    {
        onTaskCompleted(mActiveTask, false);
    }
    private void onTasksCompleted()
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "onTasksCompleted ");

        notifyTasksCompleted();
        stop();
    }

    /**
     * Progress is (index + 1) / size. Example: the second of four tasks gives 2 / 4 = 0.5. With
     * mTasks empty, as in single-task runs, it stays 1.
     */
    protected void notifyTaskStarted( UiTask task)
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "notifyTaskStarted ");

        float progress = 1;
        if(!mTasks.isEmpty())
            progress = (float)(mTasks.indexOf( task) + 1) / (float)mTasks.size();

        if(mTaskListener != null && task != null)
            mTaskListener.onTaskStarted(task, progress);
    }

    protected void notifyTaskCompleted( UiTask task, boolean success)
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "notifyTaskCompleted ");

        float progress = 1f;
        if(!mTasks.isEmpty())
            progress = (float)(mTasks.indexOf( task) + 1) / (float)mTasks.size();

        if(mTaskListener != null && task != null)
            mTaskListener.onTaskCompleted(task, progress, success);
    }

    /**
     * Success only when no task is left in mFailedTasks. The listener gets a copy, so the later
     * stop() clearing the list does not empty it.
     */
    protected void notifyTasksCompleted()
    {
        boolean success = this.mFailedTasks.isEmpty();
        if(mTaskListener != null)
            mTaskListener.onTasksCompleted(success, new ArrayList<>(this.mFailedTasks));
    }
    protected void notifyAppLockDetected(String secApp)
    {
        if(mTaskListener != null)
            mTaskListener.onAppLockDetected(secApp );
    }
    /**
     * Dropped while not running, so callbacks from tasks that finish after stop() never arrive.
     */
    protected  void post(Runnable runnable)
    {
        if(mRunning)
            mAsyncHandler.post(runnable);
    }
    /**
     * If creation fails, the exception is only logged and mAsyncHandler stays null.
     */
    private void startBackgroundThread()
    {
        try
        {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * quitSafely() lets messages already due run before the looper exits; quit() on older releases
     * discards everything pending.
     */
    private void stopBackgroundThread()
    {
        try
        {
            if(mThread != null)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    mThread.quitSafely();
                else
                    mThread.quit();
                mThread = null;
            }
            if(mAsyncHandler != null)
                mAsyncHandler = null;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Callbacks run on the manager's background thread.
     */
    public interface TaskListener
    {
        public void onTaskStarted(UiTask task, float progress);
        public void onTaskCompleted(UiTask task, float progress, boolean success);
        public void onTasksCompleted(boolean isSuccess, List<UiTask> failedTasks);
        public void onAppLockDetected(String secApp);
    }


}
