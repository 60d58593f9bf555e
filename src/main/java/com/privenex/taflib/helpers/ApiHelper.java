package com.privenex.taflib.helpers;

import android.os.Build;

public class ApiHelper {

    /**
     * True from API 22 (Android 5.1) upward.
     */
    public static boolean appsWatcherNeedsAccessibility(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * True only on API 23, not on later releases.
     */
    public static boolean appsWatcherMayNeedAccessibility(){
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    public static  boolean isFromLollipop(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static  boolean isFromAndroid28(){
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * API 23 and up, or an API 22 build that reports a preview SDK.
     */
    public static  boolean isFromMarshmallow(){
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }

        return isMPreview();
    }

    public static  boolean isFromAndroid11(){
        return Build.VERSION.SDK_INT >= 30;
    }
    public static  boolean isFromAndroid10(){
        return Build.VERSION.SDK_INT >= 29;
    }


    public static  boolean isFromAndroid9(){
        return Build.VERSION.SDK_INT >= 28;
    }
    public static  boolean isAndroid9OrLower(){
        // Inclusive: API 28 itself counts.
        return Build.VERSION.SDK_INT <= 28; // 9.0
    }

    public static  boolean isFromAndroid8(){
        return Build.VERSION.SDK_INT >= 26;
    }

    public static  boolean isFromAndroid7(){
        return Build.VERSION.SDK_INT >= 24;
    }
    public static  boolean isFromKitkat(){
        return Build.VERSION.SDK_INT >= 19;
    }

    public static  boolean isFrom24(){
        return Build.VERSION.SDK_INT >= 24;
    }

    /**
     * PREVIEW_SDK_INT is read by reflection because the field may be missing on older builds. A
     * missing field or a value of 0 means not a preview.
     */
    private static  boolean isMPreview() {
        boolean isM = false;
        if (Build.VERSION.SDK_INT >= 22) {
            try {
                int sdk = Build.VERSION.class.getField("PREVIEW_SDK_INT")
                        .getInt(null);
               if(sdk > 0)
                   isM = true;
               else
                   isM = false;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                isM = false;
            }
        }
        return isM;
    }

}
