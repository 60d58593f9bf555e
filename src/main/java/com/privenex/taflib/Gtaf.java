package com.privenex.taflib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Library entry point: init is called once from Application.onCreate.
 */
public class Gtaf {
    private static boolean sDebug;

    public static void init(Context context) {
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The app's debuggable flag, read in init; false before it.
     */
    public static boolean isDebug() {
        return sDebug;
    }
}
