package com.privenex.boostify.utils;

import com.privenex.boostify.appstate.AppStateSettings;
import com.privenex.boostify.logic.ServerSettings;
import com.privenex.taflib.helpers.LogHelper;

public class UpdateUtil {
    public static String TAG = "UpdateUtil";

    /**
     * Runs when the stored version code differs from the app's: the server and app-state stores
     * get their defaults again.
     */
    public static void runUpdates(int oldVersionCode, int newVersionCode) {
        LogHelper.log(TAG, "runUpdates " + oldVersionCode + " -> " + newVersionCode);
        ServerSettings.getInstance().loadDefaultPrefs();
        AppStateSettings.i().loadDefaultPrefs();
    }
}
