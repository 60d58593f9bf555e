/*
 * Looks for the dialog's confirm button in three ways and clicks the first one found: the Settings
 * app's own OK text, then the platform's OK text, then the standard positive-button id. If none is
 * found, the stage is kept.
 */
package com.privenex.uitasks.forcestop.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

/**
 * Clicks OK on the force-stop confirmation dialog; keeps the stage until the dialog shows.
 */
public class ConfirmActionLegacy extends TaskAction {

    public ConfirmActionLegacy(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        AccessibilityNodeInfo button = searchButtonByText(getSettingsString("dlg_ok"));
        if (button == null)
            button = searchButtonByText(getSystemString(android.R.string.ok));
        // android:id/button1 is the platform's id for an alert dialog's positive button, so it
        // catches dialogs whose button text matches neither string.
        if (button == null)
            button = findButtonById("android:id/button1");
        if (button == null)
            return TResult.keepStage();

        performClick(button);
        return TResult.completed();
    }
}
