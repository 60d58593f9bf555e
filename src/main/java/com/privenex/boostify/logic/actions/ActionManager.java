/*
 * Starts and tracks one app-closing run at a time, keeping the latest run and context so the run
 * can be stopped on cancel or release. A run that is set to show results calls back into
 * showResult to bring MainActivity forward.
 */
package com.privenex.boostify.logic.actions;

import android.content.Context;
import android.content.Intent;

import com.privenex.boostify.MainActivity;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;

public class ActionManager {
    static public String TAG = "ActionManager";


    /**
     * The current run, or null when none has started, the last one was cancelled, or it failed to
     * start.
     */
    CloseAppsAction mCloseApps;
    private Context mContext;

    public ActionManager(Context context){
        mContext =context;
    }
    public void release(){
        cancelActions();
    }

    public void cancelActions(){
        LogHelper.log(TAG, "cancelActions");
        if(mCloseApps != null)
            mCloseApps.stop();

        mCloseApps = null;
    }

    public void showResult(){
        LogHelper.log(TAG, "showResult");
        Intent intent = new Intent(mContext, MainActivity.class);
        // Single-top with clear-top brings an existing MainActivity to the front instead of
        // stacking a copy; new-task lets a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Any earlier run is stopped first. The new run is returned only if execute() reported it
     * started, otherwise null.
     */
    public CloseAppsAction closeApps (Context context, Context appPkgContext, List<String> specifiedApps, boolean showResult){
        LogHelper.log(TAG, "mCloseApps");

        if(mCloseApps != null){
            LogHelper.log(TAG, "mCloseApps != null");
            mCloseApps.stop();
        }
        mContext = context;

        mCloseApps = new CloseAppsAction(context, appPkgContext,this , specifiedApps);
        boolean started = mCloseApps.execute(showResult);

        if(!started){
            mCloseApps = null;
            return null;
        }
        return mCloseApps;
    }


}
