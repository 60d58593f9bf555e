package com.privenex.uitasks.forcestop.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskStage;

/**
 * Done once the Force stop button is disabled, that is the app has stopped.
 */
public class VerifyCloseButtonActionLegacy extends StartActionLegacy {

    public VerifyCloseButtonActionLegacy(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        AccessibilityNodeInfo button = findForceStopButton();
        if (button != null && !button.isEnabled())
            return TResult.completed();
        return TResult.keepStage();
    }
}
