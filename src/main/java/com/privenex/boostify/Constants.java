/*
 * Holds the system UI package name and the request codes for permission screens.
 */
package com.privenex.boostify;

public interface Constants {

    String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";

    public interface RequestCodes {
        int OVERLAY_PERMISSION = 10;
        int STORAGE_PERMISSION = 11;
        int USAGE_PERMISSION = 13;

    }
}
