/*
 * Wraps android.util.Log: messages at debug level, exceptions through logx at error level under
 * TAG.
 */
package com.privenex.taflib.helpers;

import android.util.Log;

public class LogHelper {
    public static String TAG = "LogHelper";

    public static void log(String tag, String msg) {
        // Adding to "" turns a null message into the text "null".
        Log.d(tag, "" + msg);
    }

    public static void log(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void log(String tag, String msg, String msg2) {
        Log.d(tag, msg + " " + msg2);
    }

    public static void logx(Exception e) {
        Log.e(TAG, "" + e.getMessage(), e);
    }
}
