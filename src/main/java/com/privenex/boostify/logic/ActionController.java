/*
 * Guards a single close-apps run. start asks the ActionManager for a CloseAppsAction, then spawns
 * a watcher thread that waits for the action to finish. The watcher then clears the running flag,
 * releases the manager and asks CloseAppsService to stop. Every public method is synchronized on
 * the controller, and the watcher takes the same lock to reset state, so flag changes never
 * interleave.
 */
package com.privenex.boostify.logic;

import android.content.Context;

import com.privenex.boostify.logic.actions.ActionManager;
import com.privenex.boostify.logic.actions.CloseAppsAction;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;

public class ActionController {
    public static String TAG = ActionController.class.getSimpleName();

    private Context mContext;
    ActionManager mActionManager;

    /**
     * True from a successful start until stop or the watcher thread resets it; start returns early
     * while it is set.
     */
    private boolean mRunning = false;

    CloseAppsAction mAction = null;;
    public ActionController(Context context) {
        mContext = context;
        LogHelper.log(TAG, "onCreate");
        mActionManager = new ActionManager(mContext);
    }


    /**
     * Reports false before any run has started; afterwards it reflects the last action, which
     * stays referenced after the run ends.
     */
    public synchronized boolean isStopping(){
        if(mAction == null)
            return  false;
        
        return mAction.isStopping();
    }
    public synchronized boolean isRunning(){
        return mRunning;
    }

    public synchronized void stop(){
        if(!mRunning)
            return;
        LogHelper.log(TAG, "stop");
        mRunning = false;
        mActionManager.release();
    }


    /**
     * A true result does not mean a run began: it is also returned when already running or when
     * ServerManager refuses the start conditions. False is returned only when creating the action
     * throws.
     */
    public synchronized boolean start(Context context, Context actionContext, final List<String> targetApps, boolean showActivity ){
        LogHelper.log(TAG, "start " + mRunning);
        LogHelper.log(TAG, "showActivity " + showActivity);
        if (mRunning)
            return true;

        if(!ServerManager.hasStartConditions())
            return true;

        mRunning = true;

        try {
            mAction = mActionManager.closeApps(context, actionContext, targetApps, showActivity);
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // waitForCompletion blocks this background thread, not the caller of start,
                    // and is skipped if stop already cleared the flag.
                    if(mRunning && mAction != null)
                        mAction.waitForCompletion();
                    synchronized (ActionController.this) {
                        mRunning = false;
                        mActionManager.release();
                    }
                    System.gc();
                    CloseAppsService.invokeStopClose();
                }
            });
            thread.start();



        return true;
    }

}
