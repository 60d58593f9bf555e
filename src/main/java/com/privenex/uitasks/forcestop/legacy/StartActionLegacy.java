package com.privenex.uitasks.forcestop.legacy;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.forcestop.ForceStopTask;
import com.privenex.uitasks.forcestop.MainStage;

/**
 * Clicks Force stop on the app's details page. A disabled button means the app is already
 * stopped, so the task is done; a page without the button, not shown yet, keeps the stage.
 */
public class StartActionLegacy extends TaskAction {

    public StartActionLegacy(TaskStage stage) {
        super(stage);
    }

    /**
     * By the Settings app's own "Force stop" text, else by the button's ids.
     */
    protected AccessibilityNodeInfo findForceStopButton() {
        AccessibilityNodeInfo button = searchButtonByText(getSettingsString("force_stop"));
        if (button == null)
            button = findSettingsButtonById("force_stop_button");
        if (button == null)
            button = findSettingsButtonById("right_button");
        return button;
    }

    @Override
    protected TResult onExecute() {
        AccessibilityNodeInfo button = findForceStopButton();
        if (button == null)
            return TResult.keepStage();
        if (!button.isEnabled())
            return TResult.skipTask();

        Rect bounds = new Rect();
        button.getBoundsInScreen(bounds);
        ((MainStage) getStage()).setStartButtonBound(bounds);

        // ConfirmStage removes this flag again when it stops.
        if (((ForceStopTask) getStage().getTask()).getEnableWindowContentEventInConfirmStage())
            getManager().addAccessibilityEventFlag(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);

        performClick(button);
        return TResult.completed();
    }
}
