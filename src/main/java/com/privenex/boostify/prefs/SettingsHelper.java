/*
 * Typed access to the app's settings, stored in the "prefs" file through the getBoolean, getInt,
 * getString and put methods of BasePrefsHelperHarmony. Each getter pairs a key with a default that
 * applies until the key is written. One shared instance is created lazily by i() or load(). Its
 * constructor copies language, theme and the upgraded flag from SettingsHelperOld once, and
 * loadDefaultPrefs writes a full set of defaults.
 */
package com.privenex.boostify.prefs;

import android.content.Context;

import com.privenex.boostify.App;
import com.privenex.boostify.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.FeatureHelper;
import com.privenex.taflib.helpers.LocaleHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tafpref.BasePrefsHelperHarmony;

import java.util.Arrays;
import java.util.List;

public class SettingsHelper extends BasePrefsHelperHarmony {


    public static String KEY_PREF_DB_INITIALIZED = "prefDbInitialized";

    public static String KEY_PREF_LANGUAGE           = "prefLanguage";
    public static String KEY_PREF_CLOSE_USER_APPS     = "prefCloseUserApps";
    public static String KEY_PREF_CLOSE_SYSTEM_APPS     = "prefClosSeystemApps";
    public static String KEY_PREF_CLOSE_SYSTEM_SERVICES     = "prefCloseSystemServices";
    public static String KEY_PREF_SELECT_ALL_APPS     = "prefSelectAllApps";
    public static String KEY_PREF_THEME = "prefTheme";

    public static String KEY_PREF_UI_FIRST_TIME    = "prefUiFirstTime";
    public static String KEY_PREF_VERSION_CODE  = "prefVersionCode";
    public static String KEY_PREF_SORT_TYPE  = "prefSortType";

    public static String KEY_PREF_SHOW_PROGRESS_WINDOW  = "prefShowProgressWindow";


    public static String KEY_PREF_BACKUP     = "prefBackup";
    public static String KEY_PREF_RESTORE     = "prefRestore";

    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_ACTIVATE_SERVER = "prefActivateServer";


    public static String TAG = "SettingsHelper";
    public static String SHARED_PREFERENCES_NAME = "prefs";

    /**
     * Written to KEY_PREF_FIRST_TIME once setup is done; any other stored int, including the
     * default 0 of a missing key, counts as first time.
     */
    int NOT_FIRST_TIME_SIGNATURE = 777;

    private static SettingsHelper sInstance;
    /**
     * Creates the instance on first use with the application context; load does the same with the
     * caller's context. Neither replaces an existing instance, so whichever runs first decides the
     * context.
     */
    public synchronized static SettingsHelper i(){
        if (sInstance == null){
            sInstance = new SettingsHelper(App.getContext());
        }
        return sInstance;
    }

    public synchronized static void load(Context context){
        if (sInstance == null){
            sInstance = new SettingsHelper(context);
        }
    }

    public SettingsHelper(Context context) {
        super(context);

        // migrate settings from the old preferences store
        if(getFirstTime() && !SettingsHelperOld.i().getFirstTime() ){
            setLanguage(SettingsHelperOld.i().getLanguage());
            setTheme(SettingsHelperOld.i().getTheme());
            setIsAppUpgraded(SettingsHelperOld.i().getIsAppUpgraded());

            setFirstTime(false);
        }
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }


    /**
     * Writes a default for most settings and marks setup as done with the current version code.
     * KEY_PREF_UI_FIRST_TIME, KEY_PREF_FIRST_TIME_START_SERVER and KEY_PREF_APP_UPGRADED are not
     * written, so they keep their stored values.
     */
    public void loadDefaultPrefs() {
        LogHelper.log(TAG, "loadDefaultPrefs");

        setFirstTime(false);
        setVersionCode(AppHelper.getVersionCode(mContext));


        // Uses the checked default, so a device language missing from the settings list is stored
        // as "en".
        setLanguage(getDefaultLanguage());
        setTheme(DefaultPrefs.THEME);

        setDbInitialized(false);
        setSortType(DefaultPrefs.SORT_TYPE);
        setShowProgressWindow(true);

        setSelectAllApps(false);


        setCloseserApps(true);
        setCloseSystemApps(true);
        setCloseSystemServices(false);

        setServerActivated(false);

    }

    /**
     * Returns the device language when R.array.prefLanguageValues lists it, else "en".
     */
    public String getDefaultLanguage(){
        String defaultLang = LocaleHelper.getLanguage();
        List<String> languagesArray = Arrays.asList(mContext.getResources().getStringArray(R.array.prefLanguageValues));
        if(!languagesArray.contains(defaultLang))
            defaultLang = "en";

        return defaultLang;
    }


    public boolean getServerActivated(){ return getBoolean(KEY_PREF_ACTIVATE_SERVER, false); }
    public void setServerActivated(boolean s){  put(KEY_PREF_ACTIVATE_SERVER, s); }


    public boolean getCloseUserApps() {
        return getBoolean(KEY_PREF_CLOSE_USER_APPS, true);
    }

    public void setCloseserApps(boolean s) {
        put(KEY_PREF_CLOSE_USER_APPS, s);
    }

    public boolean getCloseSystemApps() {
        return getBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, true);
    }

    public void setCloseSystemApps(boolean s) {
        put(KEY_PREF_CLOSE_SYSTEM_APPS, s);
    }

    public boolean getCloseSystemServices() {
        return getBoolean(KEY_PREF_CLOSE_SYSTEM_SERVICES, false);
    }

    public void setCloseSystemServices(boolean s) {
        put(KEY_PREF_CLOSE_SYSTEM_SERVICES, s);
    }







    public boolean getSelectAllApps() {
        return getBoolean(KEY_PREF_SELECT_ALL_APPS, false);
    }

    public void setSelectAllApps(boolean s) {
        put(KEY_PREF_SELECT_ALL_APPS, s);
    }

    public boolean getShowProgressWindow() {
        // Derived from the device alone: false when FeatureHelper reports Android Go, true
        // otherwise.
        return !FeatureHelper.isAndroidGo(mContext);
    }

    public void setShowProgressWindow(boolean s) {
        put(KEY_PREF_SHOW_PROGRESS_WINDOW, s);
    }

    public String getSortType(){
        return getString(KEY_PREF_SORT_TYPE, DefaultPrefs.SORT_TYPE);
    }
    public void setSortType(String val){
        put(KEY_PREF_SORT_TYPE, val);
    }


    public boolean getDbInitialized(){ return getBoolean(KEY_PREF_DB_INITIALIZED, false); }
    public void setDbInitialized(boolean s){  put(KEY_PREF_DB_INITIALIZED, s); }

    public boolean getFirstTimeStart(){ return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true); }
    public void setFirstTimeStart(boolean s){  put(KEY_PREF_FIRST_TIME_START_SERVER, s); }


    /**
     * Returns 0 when the key was never written.
     */
    public int getVersionCode(){ return getInt(KEY_PREF_VERSION_CODE, 0); }
    public void setVersionCode(int val){ put(KEY_PREF_VERSION_CODE, val); }

    public boolean getUiFirstTime(){ return getBoolean(KEY_PREF_UI_FIRST_TIME, true); }
    public void setUiFirstTime(boolean s){  put(KEY_PREF_UI_FIRST_TIME, s); }


    public boolean getIsAppUpgraded(){ return getBoolean(KEY_PREF_APP_UPGRADED, false); }
    public void setIsAppUpgraded(boolean val){ put(KEY_PREF_APP_UPGRADED, val); }


    /**
     * Example: a missing key reads as 0, which differs from the signature, so this returns true.
     * After setFirstTime(false) the signature is stored and this returns false; setFirstTime(true)
     * stores 0 again.
     */
    public boolean getFirstTime(){ return getInt(KEY_PREF_FIRST_TIME, 0) != NOT_FIRST_TIME_SIGNATURE; }
    public void setFirstTime(boolean s){  put(KEY_PREF_FIRST_TIME, s ? 0: NOT_FIRST_TIME_SIGNATURE); }

    /**
     * Passes the id as a string together with KEY_PREF_ACTION_CONSUMED to the base helper's
     * two-key overloads, so get and set must use the same id.
     */
    public boolean getActionConsumed(int actionId){ return getBoolean(""+actionId, KEY_PREF_ACTION_CONSUMED, false); }
    public void setActionConsumed(int actionId, boolean val){ put(""+actionId, KEY_PREF_ACTION_CONSUMED, val); }


    public String getTheme() {
        return getString(KEY_PREF_THEME, DefaultPrefs.THEME);
    }
    public void setTheme(String val) {
        put(KEY_PREF_THEME, val);
    }

    public String getLanguage() {
        // Until set, falls back to LocaleHelper's language as it is, without the list check that
        // getDefaultLanguage applies.
        return getString(KEY_PREF_LANGUAGE, LocaleHelper.getLanguage());
    }
    public void setLanguage(String val) {
        put(KEY_PREF_LANGUAGE, val);
    }
}
