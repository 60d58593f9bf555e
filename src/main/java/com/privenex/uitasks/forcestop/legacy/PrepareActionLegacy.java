/*
 * Completes only when the package the stage reports equals the Settings package name that
 * PackageHelper gives for this context; any other package keeps the stage.
 */
package com.privenex.uitasks.forcestop.legacy;

import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

/**
 * Done once the Settings start page shows.
 */
public class PrepareActionLegacy extends TaskAction {

    public PrepareActionLegacy(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        // equals is called on the helper's name, so a null package on the stage side compares
        // false and keeps the stage.
        if (PackageHelper.getSettingPkgName(mContext).equals(getStage().getPackageName()))
            return TResult.completed();
        return TResult.keepStage();
    }
}
