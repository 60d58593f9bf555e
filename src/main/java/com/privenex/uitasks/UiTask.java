/*
 * Drives an ordered chain of stages from accessibility UI events, moving between them according to
 * the result each stage returns. start() initializes every stage with the manager, starts the
 * first one and arms a timeout that fails the whole task. postUiEvent() hands each event to the
 * active stage, whose runnable goes through onUiEvent() to processUiEvent(), and the stage's
 * result then reaches onStageCompleted() to go forward, go back or finish. finish() marks the task
 * completed, stops it and reports the outcome to the manager through a runnable posted on the
 * manager's handler, while release() drops the stage resources and the manager and listener
 * references.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.IndexedHashMap;

public class UiTask
{
    public static String TAG = UiTask.class.getSimpleName();

    /**
     * Stages keyed by getTag(); mStagePointer picks the active one by position through
     * getByIndex().
     */
    IndexedHashMap<String, TaskStage> mStages = new IndexedHashMap<>();
    protected TaskStage mActiveStage;
    protected Context mContext;

    protected UiTaskManager mManager;
    protected Listener mListener;
    protected Handler mTimeoutHandler;
    protected AccessibilityEvent mEvent;
    protected boolean mRunning = false;
    /**
     * Position of mActiveStage in mStages. moveToNextStage() and moveToPrevStage() keep it within
     * 0..size-1.
     */
    protected int mStagePointer = 0;

    /**
     * Set by finish(). isRunning() turns false as soon as it is set, before stop() clears
     * mRunning, so timeout and event paths no longer act on a finished task.
     */
    protected boolean mCompleted = false;

    /**
     * Whole-task limit in milliseconds, counted from start(). It copies the static default when
     * the object is built, so changing TASK_TIMEOUT_MILLIS later affects only tasks constructed
     * afterwards.
     */
    protected int mTimeout = TASK_TIMEOUT_MILLIS;
    public static int TASK_TIMEOUT_MILLIS = 10000;

    protected long mStartTime;

    /**
     * When true, events with a null root still reach processUiEvent(); otherwise that needs the
     * stage's own getAcceptNullableRoot() to be true.
     */
    protected boolean mAcceptNullableRoot = false;

    public void initialize(Context context)
    {
        mContext = context;
    }

    public TaskStage getActiveStage()
    {
        return mActiveStage;
    }

    public UiTask setTimeout(int value)
    {
        mTimeout = value;
        return this;
    }
    public void setAcceptNullableRoot(boolean accept)
    {
        mAcceptNullableRoot = accept;
    }

    public UiTaskManager getManager()
    {
        return mManager;
    }
    /**
     * Returns null while the first stage is active.
     */
    public TaskStage getPreviousStage()
    {
        if(mStagePointer > 0)
            return mStages.getByIndex(mStagePointer - 1);
        else
            return null;
    }
    /**
     * A call while already running is ignored. If the first stage's start result is an error, the
     * task finishes as failed at once and no timeout is armed. A skip-stage start result goes
     * through onStageCompleted() as completed, so with a single stage the task finishes
     * successfully right away.
     */
    public synchronized void start(final UiTaskManager manager)
    {
        if(mRunning)
            return;
        mRunning = true;
        mCompleted = false;

        if(Gtaf.isDebug())
            LogHelper.log(TAG, "start " + getId());

        mManager = manager;
        for(TaskStage stage : mStages.values())
        {
            stage.initialize(manager);
        }
        // The manager is also the listener that receives the completion callback.
        mListener = mManager;
        mContext = mManager.getContext();
        mStagePointer = 0;
        mActiveStage = mStages.getByIndex(mStagePointer);
        TResult startResult =  mActiveStage.start();
        mStartTime = System.currentTimeMillis();
        if(startResult.isError())
        {
            if(Gtaf.isDebug())
                LogHelper.log(TAG, "startResult " + startResult);
            finish(false);

        }
        else
        {
            // new Handler() binds to the calling thread's looper; when started by the manager,
            // that is its background HandlerThread, so the timeout runs on that thread.
            mTimeoutHandler = new Handler();
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if(Gtaf.isDebug())
                        LogHelper.log(TAG, "Task timeouted - " + getId());

                    // Guards against finishing a task that has already finished.
                    if(isRunning())
                        finish(false);
                }
            }, mTimeout);

            // The first stage may ask to be skipped right from its start
            if(startResult.isSkipStage())
            {
                onStageCompleted(TResult.completed());
            }
        }
    }
    /**
     * Leaves mCompleted unchanged; clearing mRunning is what lets a later start() run again.
     * Removing the handler's callbacks cancels the pending timeout.
     */
    public synchronized void stop()
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "stop " );
        if(!mRunning)
            return;

        mActiveStage.stop();
        long duration = System.currentTimeMillis() - mStartTime;
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "task duration " + duration + " (" + getId() + ")" );
        if(mTimeoutHandler != null)
            mTimeoutHandler.removeCallbacksAndMessages(null);

        mRunning = false;
    }
    /**
     * Stops first if still running, so the active stage is stopped before every stage is released.
     */
    public synchronized void release()
    {
        if(mRunning)
            stop();

        for(TaskStage stage : mStages.values())
        {
            stage.release();
        }
        mListener = null;
        if(mTimeoutHandler != null)
        {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler = null;
        }

        mManager = null;
    }
    public synchronized boolean isRunning()
    {
        return mRunning && !mCompleted;
    }

    /**
     * The stage reports through its return value whether it took the runnable. The root then
     * belongs to onUiEvent(), which recycles it; otherwise it is recycled here. The stage is
     * captured at post time, and onUiEvent() checks it is still running, so an event queued before
     * a stage change is dropped rather than applied to the new stage.
     */
    public void postUiEvent(final String packageName, final String windowClass, final int eventType, final AccessibilityNodeInfo root)
    {
        boolean isPostRunning = false;
        if(mRunning &&  mActiveStage != null && mActiveStage.isRunning() )
        {

            final TaskStage stage = mActiveStage;
            isPostRunning = stage.postUiEvent(new Runnable() {
                @Override
                public void run() {
                    onUiEvent(stage, packageName, windowClass, eventType, root);
                }
            });
        }

        if(!isPostRunning && root != null)
        {
            root.recycle();
        }
    }


    /**
     * Returns true when the event was processed or deliberately dropped for a null root, false
     * when the task or stage is not running or an exception occurred. The finally block recycles
     * the root in every case, so stages must not keep it after execute() returns.
     */
    public synchronized boolean onUiEvent(TaskStage stage, String packageName, String windowClass, int eventType, AccessibilityNodeInfo root)
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "onUiEvent " + windowClass);

        boolean ret=false;
        try
        {
            if ( isRunning() && stage.isRunning())
            {
                if(root == null && !mAcceptNullableRoot && !stage.getAcceptNullableRoot())
                {
                    if(Gtaf.isDebug())
                        LogHelper.log(TAG, "onUiEvent root is null" );
                    return true;
                }

                processUiEvent( stage, packageName, windowClass, eventType, root);

                ret = true;
            }
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
        } finally {
            if(root != null)
                root.recycle();
        }
        return ret;
    }
    /**
     * Dispatches on the stage's result. Ignore and keep leave everything as is; restart calls
     * showUi() on the same stage; repeat runs execute() again on the same event, recursing for as
     * long as the stage keeps asking to repeat. Any other result goes to onStageCompleted(). An
     * exception is logged and passed on as an error result.
     */
    protected synchronized void processUiEvent(TaskStage stage, String packageName, String windowClass, int eventType, AccessibilityNodeInfo root)
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "processWindowEvent " );


        TResult result;
        try
        {
            if(!stage.isRunning())
                return;

            result = stage.execute( packageName, windowClass, eventType, root );
            if(result.isIgnore())
                return;
            else if(result.isRestartStage())
            {
                stage.showUi();
            }
            else if(result.isRepeatStage())
            {
                processUiEvent(stage, packageName, windowClass, eventType, root);
            }
            else if(result.isKeepStage())
            {
                return;
            }
            else
            {
                onStageCompleted(result);
            }

        } catch (Exception e)
        {
            LogHelper.logx(e);
            onStageCompleted(new TResult().setError());
        }
    }


    public void addStage(TaskStage stage)
    {
        mStages.put(stage.getTag(), stage);
    }
    public void removeStage(TaskStage stage)
    {
        mStages.remove(stage.getTag());
    }
    public boolean isStageEnabled(String tag)
    {
        return mStages.containsKey(tag);
    }
    public TaskStage getStage(String tag)
    {
        return mStages.get(tag);
    }
    /**
     * The identity hash code as a decimal string, used in log lines.
     */
    public String getId()
    {
        return ""+this.hashCode();
    }

    /**
     * The checks run in this order. A prev-stage result on the first stage has no earlier stage,
     * so it falls through to the later branches. Example with three stages: a completed result at
     * pointer 0 moves to pointer 1, while at pointer 2 hasNextStage() is false and the task calls
     * finish(true).
     */
    public synchronized void onStageCompleted(TResult result)
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "onStageCompleted " + result.getStatus());

        if(result.isPrevStage() && hasPrevStage())
        {
            moveToPrevStage();
        }
        else if(result.isSkipTask())
        {
            skipTask();
        }
        else if ((result.isCompleted() || result.isSkipStage()) && hasNextStage())
        {
            moveToNextStage();
        }
        else
        {
            finish(result.isCompleted());
        }


    }

    /**
     * Subclasses may override this to act on the outcome; by default it only notifies the
     * listener.
     */
    protected void onCompleted(boolean success)
    {
        notifyTaskCompleted(success);
    }

    /**
     * Skipping the rest of the task is reported as success.
     */
    protected void skipTask()
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "skipTask" );
        finish(true);
    }

    /**
     * mCompleted is set before stop() so isRunning() already reads false while stopping; the
     * listener is notified last.
     */
    protected synchronized void finish(boolean completed)
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "finish" );

        mCompleted = true;
        stop();
        onCompleted(completed);
    }
    /**
     * The manager's post() drops the runnable while the manager is not running, and release()
     * nulls mListener, which the runnable checks only when it runs. In either case no completion
     * is reported.
     */
    protected void notifyTaskCompleted(final boolean success)
    {
        final UiTask task = this;
        getManager().post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onTaskCompleted(task, success);
            }
        });
    }

    protected synchronized boolean hasNextStage()
    {
        // With three stages: pointer 1 gives 1 < 2, true; pointer 2 gives false.
        if(mStagePointer < mStages.size() - 1)
            return true;
        else
            return false;
    }
    protected synchronized boolean hasPrevStage()
    {
        if(mStagePointer > 0)
            return true;
        else
            return false;
    }
    /**
     * The current stage is stopped even on the last stage, where no next stage starts. Unlike
     * start(), the new stage's start result is not checked.
     */
    protected synchronized void moveToNextStage()
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "moveToNextStage " );
        mActiveStage.stop();
        if(mStagePointer < mStages.size() - 1)
        {
            mStagePointer++;
            mActiveStage = mStages.getByIndex(mStagePointer);
            mActiveStage.start();
        }
    }
    public synchronized void moveToPrevStage()
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "moveToPrevStage " );

        mActiveStage.stop();
        if(mStagePointer > 0)
        {
            mStagePointer--;
            mActiveStage = mStages.getByIndex(mStagePointer);
            mActiveStage.start();
        }
    }
    /**
     * Restarts the active stage in place without moving mStagePointer.
     */
    public synchronized void repeatStage()
    {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "repeatStage " );

        mActiveStage.stop();
        mActiveStage.start();
    }
    public interface Listener
    {
        void onTaskCompleted(UiTask task, boolean success);
    }
}
