/*
 * Formats a string resource with the arguments, as Resources.getString(int, Object...) does.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

public class ResHelper {

    public static String getResString(Context context, int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }
}
