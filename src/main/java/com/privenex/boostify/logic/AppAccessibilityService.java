/*
 * Accessibility service that publishes its live instance through a static field and routes each
 * incoming event one of two ways. While CloseAppsService has UI tasking off, an event only records
 * its package as the opened app in AppStateSettings, and only when app-state tracking is on. While
 * UI tasking is on, events are forwarded to CloseAppsService for processing on its worker thread.
 * Connecting resets the closed-app record and cancels ServerManager jobs, and unbinding clears the
 * static instance so the static helpers stop acting on it.
 */
package com.privenex.boostify.logic;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.boostify.appstate.AppStateSettings;
import com.privenex.boostify.appstate.AppStateUtil;
import com.privenex.taflib.helpers.LogHelper;

public class AppAccessibilityService extends AccessibilityService {
    public static String TAG = AppAccessibilityService.class.getSimpleName();


    /**
     * Set in onServiceConnected and cleared in onUnbind; static callers check it for null rather
     * than keeping their own reference.
     */
    private static AppAccessibilityService sInstance;

    /**
     * Does nothing when the service is not connected, and callers get no signal that the back
     * action was skipped.
     */
    public static void performBackAction(){
        if(sInstance != null){
            sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    public static AppAccessibilityService i(){
        return sInstance;
    }

    /**
     * A non-null instance is not enough: a null getServiceInfo result also counts as unusable.
     */
    public static boolean isValid() {
        return ((sInstance != null) && (sInstance.getServiceInfo() != null));
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        sInstance = this;
        AppStateSettings.i().resetClosedApps();
        ServerManager.cancelJobs();



    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if(!CloseAppsService.isUiTaskingEnabled()){
            if(AppStateUtil.isAppStateEnabled()){
                if(event != null){
                    // getPackageName can return null, so the conversion is guarded instead of
                    // calling toString directly.
                    String packageName = event.getPackageName() !=null ? event.getPackageName().toString() : null;
                    if(packageName != null){
                        AppStateSettings.i().setOpenedApp(packageName);
                    }
                }
            }
            // Returning here keeps events from reaching CloseAppsService while UI tasking is off.
            return;
        }

        try {
            if (event != null) {
                // Exceptions from forwarding are logged and swallowed so they do not escape the
                // accessibility callback.
                CloseAppsService.postAccessibilityEvent(event);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }


    @Override
    public void onInterrupt() {
        LogHelper.log(TAG, "onInterrupt");

    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG, "onUnbind");
        // Cleared before the superclass call so isValid and performBackAction stop using this
        // instance.
        sInstance = null;
        return super.onUnbind(intent);
    }
    /**
     * Maps known event type constants to their names for logging; any other type falls back to its
     * decimal number as a string.
     */
    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                return "TYPE_TOUCH_INTERACTION_START";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                return "TYPE_TOUCH_INTERACTION_END";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                return "TYPE_VIEW_CONTEXT_CLICKED";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                return "TYPE_GESTURE_DETECTION_START";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                return "TYPE_GESTURE_DETECTION_END";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";

        }
        return event.getEventType() + "";
    }



}
