/*
 * Schedules CloseAppsService through JobScheduler and checks the conditions that service needs.
 * closeApps and closeAppsFromShortcut both schedule under JOB_ID_CLOSE_APPS, with a minimum
 * latency and deadline of 1 ms, so the job is due almost at once. The first passes the package
 * list in the job extras; the second passes only a marker key. Scheduling with an id that is
 * already pending replaces that job. The remaining methods decide whether the accessibility
 * service and the overlay permission allow a run; if they don't, the app either shows a toast or
 * opens MainActivity with an action.
 */
package com.privenex.boostify.logic;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.privenex.boostify.App;
import com.privenex.boostify.MainActivity;
import com.privenex.boostify.R;
import com.privenex.boostify.permission.OverlayPermission;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.utils.FeatureUtil;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;

import java.util.List;

public class ServerManager {
    
    
    /**
     * The shared id means any new close-apps job replaces a pending one instead of running beside
     * it.
     */
    public static int JOB_ID_CLOSE_APPS = 10;

    private static String TAG = ServerManager.class.getSimpleName();


    /**
     * Scans only this app's pending jobs for the close-apps id; any other job id is ignored.
     */
    public static boolean isJobServiceOn(){
         JobScheduler scheduler = (JobScheduler) App.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) ;
         List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
         boolean serviceExist = false;
         for(JobInfo item : allPendingJobs){
             if(item.getId() == JOB_ID_CLOSE_APPS){
                 serviceExist = true;
                 break;
             }
         }

         return serviceExist;
    }
    

    public static void closeApps(List<String> apps){
        // Returns early only when a job is pending and the server setting is on; in every other
        // case a new job is scheduled, which replaces any pending one.
        if(isJobServiceOn() && SettingsHelper.i().getServerActivated()){
            LogHelper.log(TAG, " JobService already running !");
            return;
        }
         ComponentName serviceName = new ComponentName(App.getContext(), CloseAppsService.class);
         PersistableBundle bundle = new PersistableBundle();
         // The list becomes a String array because PersistableBundle takes only a limited set of
         // types; an empty list gives an empty array.
         bundle.putStringArray(CloseAppsService.ARG_APPS, apps.toArray(new String[apps.size()]));
         JobInfo jobInfo = new JobInfo.Builder(JOB_ID_CLOSE_APPS, serviceName)
                .setExtras(bundle)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build();

        JobScheduler scheduler = (JobScheduler) App.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) ;

        // A failed schedule is only logged; the caller is not told.
        int resultCode = scheduler.schedule(jobInfo);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
           LogHelper.log(TAG, "ScheduleJob()", "Job scheduled successfully!");
        } else {
           LogHelper.log(TAG, "ScheduleJob()", "Job scheduled Failed!");
        }
    }

    public static void cancelJobs(){
        JobScheduler scheduler = (JobScheduler) App.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels every job this app has scheduled, not just JOB_ID_CLOSE_APPS.
        scheduler.cancelAll();
    }


    public static void closeAppsFromShortcut(){
        // Unlike closeApps, this checks whether the service is running, not whether a job is
        // pending.
        if(CloseAppsService.isRunning()){
            LogHelper.log(TAG, " JobService already running !");
            return;
        }
         ComponentName serviceName = new ComponentName(App.getContext(), CloseAppsService.class);
         PersistableBundle bundle = new PersistableBundle();
         // Only the key's presence matters, so the value is an empty string.
         bundle.putString(CloseAppsService.ARG_FROM_WIDGET, "");
         JobInfo jobInfo = new JobInfo.Builder(JOB_ID_CLOSE_APPS, serviceName)
                 .setExtras(bundle)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build();

        JobScheduler scheduler = (JobScheduler) App.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) ;

        int resultCode = scheduler.schedule(jobInfo);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
           LogHelper.log(TAG, "ScheduleJob()", "Job scheduled successfully!");
        } else {
           LogHelper.log(TAG, "ScheduleJob()", "Job scheduled Failed!");
        }
    }
    
    /**
     * True when accessibility is enabled and either overlay permission is granted or the progress
     * window is off. For example, accessibility on, no overlay permission and the progress window
     * off gives true.
     */
    public static boolean hasStartConditions(){
        return FeatureUtil.isAccessibilityServiceEnabled()
                 && (OverlayPermission.hasOverlayPermissionGranted()
                     || !App.settings().getShowProgressWindow());
    }

    public static void alertAccessibilityError(Context context){
        LogHelper.log(TAG,"alertAccessibilityError");
        // On Android 10 and later, starting an activity from the background is blocked unless the
        // app holds the overlay permission, so without it a toast is shown instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !OverlayPermission.hasOverlayPermissionGranted()){

            // Show a message instead of opening the main activity
            MsgHelper.toastSlow(context, R.string.msg_error_accessibilityServiceError);
        }
        else {
            Intent i = new Intent(context, MainActivity.class);
            i.setAction(MainActivity.ACTION_ACCESSIBILITY_ERROR);
            // NEW_TASK is needed because the context may not be an Activity; the other flags bring
            // an existing MainActivity forward instead of stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(i);
        }
    }

    public static void alertStartConstraints(Context context){
        // In this branch, when the progress window is off and accessibility is enabled, neither
        // toast is shown and nothing happens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && !OverlayPermission.hasOverlayPermissionGranted()){

            // The outer check already found the overlay permission missing; it matters only
            // while the progress window is on.
            if(App.settings().getShowProgressWindow()){
                // Show a message instead of opening the main activity
                MsgHelper.toastSlow(context, R.string.perm_msg_enableOverlayPermission);
            }
            else if(!FeatureUtil.isAccessibilityServiceEnabled()){
                // Show a message instead of opening the main activity
                MsgHelper.toastSlow(context, R.string.perm_msg_enableAccessibility);
            }
        }
        else{
            Intent i = new Intent(context, MainActivity.class);
            // MainActivity receives ACTION_CHECK_PERMISSIONS here, while alertAccessibilityError
            // sends ACTION_ACCESSIBILITY_ERROR.
            i.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(i);
        }
    }

}
