package com.privenex.boostify.utils;

import com.privenex.boostify.App;
import com.privenex.boostify.logic.AppAccessibilityService;
import com.privenex.taflib.helpers.AccessibilityHelper;

public class FeatureUtil {

    /**
     * True when this app's AppAccessibilityService is among the enabled accessibility services.
     */
    public static boolean isAccessibilityServiceEnabled() {
        return AccessibilityHelper.isAccessibilitySettingsOn(App.getContext(), AppAccessibilityService.class);
    }

    /**
     * Free users see ads.
     */
    public static boolean hasAds() {
        return !App.isPro();
    }
}
