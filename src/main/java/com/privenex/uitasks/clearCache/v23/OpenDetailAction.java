package com.privenex.uitasks.clearCache.v23;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

/**
 * Opens the "Storage" entry of the app's details page; keeps the stage until it shows.
 */
public class OpenDetailAction extends TaskAction {

    public OpenDetailAction(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        AccessibilityNodeInfo entry = searchClickablePanelByChildText(getSettingsString("storage_settings"));
        if (entry == null)
            return TResult.keepStage();

        performClick(entry);
        return TResult.completed();
    }
}
