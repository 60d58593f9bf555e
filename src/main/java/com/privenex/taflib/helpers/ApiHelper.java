/*
 * Static checks of Build.VERSION.SDK_INT that gate features by Android API level. Most are
 * inclusive lower bounds, with two exceptions: one is true only on API 23 exactly, and one is an
 * inclusive upper bound at API 28. Marshmallow detection also counts an API 22 device that reports
 * a preview SDK.
 */
package com.privenex.taflib.helpers;

import android.os.Build;

public class ApiHelper {

    public static boolean appsWatcherNeedsAccessibility(){
        // True from API 22 upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean appsWatcherMayNeedAccessibility(){
        // Exact match, so only API 23 devices, not later ones.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    public static  boolean isFromLollipop(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static  boolean isFromAndroid28(){
        // Same test as isFromAndroid9, since P is API 28.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static  boolean isFromMarshmallow(){
        // On API 23 and above no preview probe is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }

        return isMPreview();
    }

    public static  boolean isFromAndroid11(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
    public static  boolean isFromAndroid10(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }


    public static  boolean isFromAndroid9(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
    public static  boolean isAndroid9OrLower(){
        // Inclusive, so API 28 itself returns true.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P; // 9.0
    }

    public static  boolean isFromAndroid8(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static  boolean isFromAndroid7(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
    public static  boolean isFromKitkat(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static  boolean isFrom24(){
        // Same test as isFromAndroid7, since N is API 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Reached from isFromMarshmallow only when SDK_INT is below 23. PREVIEW_SDK_INT is read
     * reflectively, so a build that lacks the field gives false. Any value above zero marks a
     * preview build, for example API 22 with preview 1 is treated as Marshmallow.
     */
    private static  boolean isMPreview() {
        boolean isM = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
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
