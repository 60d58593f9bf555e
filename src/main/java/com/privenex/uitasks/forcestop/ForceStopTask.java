/*
 * Builds the force-stop stage sequence for one package id. Stages are added in initialize, not the
 * constructor, so the chainable setters must be called before initialize to take effect. Stages
 * are added in this order: an optional PrepareStage, then MainStage, then ConfirmStage.
 * ConfirmStage reads the content-event option when it stops.
 */
package com.privenex.uitasks.forcestop;

import android.content.Context;

import com.privenex.taflib.helpers.ApiHelper;
import com.privenex.taflib.helpers.RomHelper;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.UiTaskManager;

public class ForceStopTask extends UiTask {
    public static String TAG = ForceStopTask.class.getSimpleName();

    /**
     * Used both as the task id and as the package name passed to PrepareStage and MainStage.
     */
    String mId;
    boolean mEnableWindowContentEventInConfirmStage;


    boolean mEnableVerifyStage = false;
    boolean mEnablePrepareStage = false;


    public ForceStopTask(String id) {
        super();
        mId = id;
        mEnableWindowContentEventInConfirmStage =  false;
    }

    /**
     * Returns this for chaining; ConfirmStage.onStopped reads the value to decide whether to
     * remove the content-changed event flag from the manager.
     */
    public ForceStopTask setEnableWindowContentEventInConfirmStage(boolean enabled){
        mEnableWindowContentEventInConfirmStage = enabled;
        return this;
    }

    public boolean getEnableWindowContentEventInConfirmStage(){
        return mEnableWindowContentEventInConfirmStage;
    }

    public ForceStopTask setEnableVerifyStage(boolean enabled){
        mEnableVerifyStage = enabled;
        return this;
    }
    public ForceStopTask setEnablePrepareStage(boolean enabled){
        mEnablePrepareStage = enabled;
        return this;
    }

    @Override
    public void initialize(Context context){
        super.initialize(context);

        // PrepareStage is added when it is requested, and also on Huawei ROMs running Android 11
        // or later regardless of the flag. For example, Huawei on Android 11 with the flag false
        // still gets three stages.
        if (mEnablePrepareStage || (RomHelper.isHuawei() && ApiHelper.isFromAndroid11())) {
            addStage(new PrepareStage(this, mId));
        }

        addStage(new MainStage(this, mId));
        // ConfirmStage.reshowUi calls moveToPrevStage, so MainStage must be added directly before
        // it.
        addStage(new ConfirmStage(this));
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
