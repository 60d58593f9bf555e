/*
 * Keeps app-wide settings and per-package boolean flags in the preference store named
 * "serverPrefs". It reads and writes through the put, putAsync, getBoolean, getString and contains
 * helpers inherited from BasePrefsHelperHarmony. One shared instance is created lazily by
 * getInstance from App.getContext(), or earlier by load with a caller-supplied context.
 * Per-package flags pass a fixed key plus the package name, so one key holds a value for each
 * package, and an unset flag reads as false.
 */
package com.privenex.boostify.logic;

import android.content.Context;

import com.privenex.boostify.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tafpref.BasePrefsHelperHarmony;

public class ServerSettings extends BasePrefsHelperHarmony {
    public static String TAG = ServerSettings.class.getSimpleName();

    public static String SHARED_PREFERENCES_NAME =  "serverPrefs";
    public static String KEY_PREF_IS_UNCLOSABLE_APP = "prefUnclosableApp";
    public static String KEY_PREF_IS_ESSENTIAL_PROCESS = "prefIsEssentialProcess";
    public static String KEY_PREF_IS_SECURED_APP = "prefSecuredApp";
    public static String KEY_PREF_TEST = "prefTest";
    public static String KEY_PREF_FIRST_TIME_CLOSING_SYSTEM_APPS = "prefFirstTimeClosingSystemApps";

    /**
     * Set by migrate; getInstance checks it so migrate runs at most once for the shared instance.
     */
    boolean mMigrated = false;

    // ---------------
    // Initialization
    // ---------------
    public ServerSettings(Context context) {
        super(context);
    }
    private static ServerSettings sInstance;

    public static synchronized ServerSettings getInstance() {
        if (sInstance == null) {
            sInstance = new ServerSettings(App.getContext());
        }
        if (!sInstance.mMigrated) {
            sInstance.migrate();
        }
        return sInstance;
    }


    /**
     * Creates the instance only if none exists and does not migrate it; the first later
     * getInstance call does that.
     */
    public static synchronized void load(Context context) {
        if (sInstance == null) {
            sInstance = new ServerSettings(context);

        }
    }
    void migrate(){
        mMigrated = true;
    }
    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    public void loadDefaultPrefs() {
        LogHelper.log(TAG, "loadDefaultPrefs");

        // Written as true here while the getter defaults to false, so until this runs
        // getFirstTimeClosingSystemApps returns false.
        setFirstTimeClosingSystemApps(true);

    }

    public void setFirstTimeClosingSystemApps(boolean value) {
        put(KEY_PREF_FIRST_TIME_CLOSING_SYSTEM_APPS, value);
    }

    public boolean getFirstTimeClosingSystemApps() {
        return getBoolean(KEY_PREF_FIRST_TIME_CLOSING_SYSTEM_APPS, false);
    }

    /**
     * True when any essential-process value, true or false, is stored for the package.
     * SystemUtil.getApps uses this to reuse a stored verdict instead of hashing the icon again.
     */
    public boolean findProcess(String pkg) {
        return contains(KEY_PREF_IS_ESSENTIAL_PROCESS, pkg);
    }
    public boolean isEssentialProcess(String pkg) {
        return getBoolean(KEY_PREF_IS_ESSENTIAL_PROCESS, pkg, false);
    }
    /**
     * Written with putAsync, unlike the other setters here, which use put.
     */
    public void setEssentialProcess(String pkg, boolean enabled) {
        putAsync(KEY_PREF_IS_ESSENTIAL_PROCESS, pkg, enabled);
    }


    public void setSecuredApp(String pkg, boolean enabled) {
        put(KEY_PREF_IS_SECURED_APP, pkg, enabled);
    }
    public boolean isSecuredApp(String pkg) {
        return getBoolean(KEY_PREF_IS_SECURED_APP, pkg, false);
    }

    public void setUnclosableApp(String pkg, boolean enabled) {
        put(KEY_PREF_IS_UNCLOSABLE_APP, pkg, enabled);
    }
    public boolean isUnclosableApp(String pkg) {
        return getBoolean(KEY_PREF_IS_UNCLOSABLE_APP, pkg, false);
    }

    public void setTest(String val) {
        put(KEY_PREF_TEST, val);
    }
    public String getTest() {
        return getString(KEY_PREF_TEST, "");
    }


}
