/*
 * Runs a force-stopped check for one package as a task with a single MainStage, added in the
 * constructor. The stopped flag starts false and changes only through setAppStopped.
 */
package com.privenex.uitasks.checkForceStopped;

import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.UiTaskManager;

public class CheckForceStoppedTask extends UiTask {
    public static String TAG = CheckForceStoppedTask.class.getSimpleName();

    /**
     * Serves both as the id returned by getId and as the package name given to MainStage, so it
     * must be a valid package name.
     */
    String mId;
    boolean mAppStopped = false;

    public CheckForceStoppedTask(String id) {
        super();
        mId = id;
        addStage(new MainStage(this, mId));
    }

    public boolean isAppStopped() {
        return mAppStopped;
    }

    public void setAppStopped(boolean enabled) {
        mAppStopped = enabled;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public synchronized void start(UiTaskManager manager) {
        super.start(manager);
    }
}
