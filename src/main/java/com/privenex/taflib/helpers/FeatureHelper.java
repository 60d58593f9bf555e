package com.privenex.taflib.helpers;

import android.app.ActivityManager;
import android.content.Context;

public class FeatureHelper {

    /**
     * Android Go devices report themselves as low-RAM devices.
     */
    public static boolean isAndroidGo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.isLowRamDevice();
    }
}
