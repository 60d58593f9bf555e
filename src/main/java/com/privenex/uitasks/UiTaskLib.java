package com.privenex.uitasks;

import android.content.Context;

/**
 * Holds the application context that tasks, stages and actions use.
 */
public class UiTaskLib {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
