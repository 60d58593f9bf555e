package com.privenex.uitasks.checkForceStopped;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.forcestop.legacy.StartActionLegacy;

/**
 * Records whether the app is stopped, read from its disabled Force stop button, and completes.
 */
public class StartAction extends StartActionLegacy {

    public StartAction(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        AccessibilityNodeInfo button = findForceStopButton();
        if (button == null)
            return TResult.keepStage();
        ((CheckForceStoppedTask) getStage().getTask()).setAppStopped(!button.isEnabled());
        return TResult.completed();
    }
}
