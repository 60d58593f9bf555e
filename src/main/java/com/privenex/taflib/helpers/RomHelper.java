/*
 * Tells the device maker from Build.MANUFACTURER, ignoring case, so "xiaomi" matches too.
 */
package com.privenex.taflib.helpers;

import android.os.Build;

public class RomHelper {

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
