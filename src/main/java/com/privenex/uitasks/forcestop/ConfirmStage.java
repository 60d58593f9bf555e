/*
 * Confirmation stage of force stop. It runs ConfirmActionLegacy and also accepts
 * window-content-changed accessibility events. On reshow it moves the task back one stage, which
 * in ForceStopTask is MainStage, instead of opening any screen itself. When it stops, it removes
 * the content-changed flag from the manager if the owning task enabled that option.
 */
package com.privenex.uitasks.forcestop;

import android.view.accessibility.AccessibilityEvent;

import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.ConfirmActionLegacy;

public class ConfirmStage extends TaskStage {
    public static String TAG = ConfirmStage.class.getSimpleName();
    private static final String WINDOW_CLASS_1 = "android.app.AlertDialog";
    private static final String WINDOW_CLASS_2 = "android.app.Dialog";
    private static final String WINDOW_CLASS_3 = "android.app.Dialog";


    public ConfirmStage(UiTask task) {
        super(task);
        addAction(new ConfirmActionLegacy(this));

        // Adds content-changed events to the event types this stage accepts, alongside whatever
        // TaskStage already allows.
        allowAccessiblityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void reshowUi() {
        getTask().moveToPrevStage();
    }


    @Override
    protected void onStopped() {
        super.onStopped();
        // The cast requires the owning task to be a ForceStopTask; using this stage under another
        // UiTask throws ClassCastException when it stops.
        if (((ForceStopTask)getTask()).getEnableWindowContentEventInConfirmStage())
            getManager().removeAccessibilityEventFlag(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);

    }

}
