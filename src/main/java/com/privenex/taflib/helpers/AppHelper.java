package com.privenex.taflib.helpers;

import android.content.Context;

public class AppHelper {

    /**
     * This app's version code; 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogHelper.logx(e);
            return 0;
        }
    }
}
