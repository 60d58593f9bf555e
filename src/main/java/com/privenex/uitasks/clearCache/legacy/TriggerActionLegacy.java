/*
 * Finds the clear-cache button by the Settings app's own text, else by its resource id, clicks it
 * and completes. If neither lookup finds it, keepStage is returned and the stage stays until the
 * button shows.
 */
package com.privenex.uitasks.clearCache.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

/**
 * Clicks "Clear cache" on the app's details page; keeps the stage until it shows.
 */
public class TriggerActionLegacy extends TaskAction {

    public TriggerActionLegacy(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        // The localized text is tried first and the id is the fallback; a page with neither yields
        // null here.
        AccessibilityNodeInfo button = searchButtonByText(getSettingsString("clear_cache_btn_text"));
        if (button == null)
            button = findSettingsButtonById("clear_cache_button");
        if (button == null)
            return TResult.keepStage();

        performClick(button);
        return TResult.completed();
    }
}
