/*
 * Stores the app's user settings and first-run flags in a named shared preferences file through
 * the inherited get/put helpers, with one getter/setter pair per key. A single instance is kept in
 * a static field. load(context) can create it with a chosen context, and i() creates it on demand
 * from the application context if nothing has been loaded yet. Each getter supplies its own
 * default, which callers see until the matching setter has written a value.
 */
package com.privenex.boostify.prefs;

import android.content.Context;

import com.privenex.boostify.App;
import com.privenex.boostify.R;
import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.FeatureHelper;
import com.privenex.taflib.helpers.LocaleHelper;

import java.util.Arrays;

public class SettingsHelperOld extends BasePrefsHelper{
    /**
     * Shared instance, created once by whichever of i() or load() runs first and then reused,
     * since both are synchronized on the class and check for null first.
     */
    private static SettingsHelperOld sInstance;
    public static String TAG = "SettingsHelperOld";

    public static String KEY_PREF_ACTIVATE_SERVER = "prefActivateServer";
    public static String KEY_PREF_CLOSE_USER_APPS = "prefCloseUserApps";
    public static String KEY_PREF_CLOSE_SYSTEM_APPS = "prefClosSeystemApps";
    public static String KEY_PREF_CLOSE_SYSTEM_SERVICES = "prefCloseSystemServices";
    public static String KEY_PREF_SELECT_ALL_APPS = "prefSelectAllApps";
    public static String KEY_PREF_SHOW_PROGRESS_WINDOW = "prefShowProgressWindow";
    public static String KEY_PREF_SORT_TYPE = "prefSortType";
    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_UI_FIRST_TIME= "prefUiFirstTime";
    public static String KEY_PREF_APP_UPGRADED= "prefAppUpgraded";
    public static String KEY_PREF_FIRST_TIME= "prefFirstTime";
    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";
    public static String KEY_PREF_BACKUP = "prefBackup";
    public static String KEY_PREF_RESTORE = "prefRestore";
    public static String KEY_PREF_DB_INITIALIZED= "prefDbInitialized";
    public static String SHARED_PREFERENCES_NAME = "prefs";

    /**
     * Stored int that marks the first run as over; getFirstTime compares against this exact value
     * instead of storing a boolean.
     */
    int NOT_FIRST_TIME_SIGNATURE = 777;


    @Override
    protected String getSharedPreferencesName(){
        return SHARED_PREFERENCES_NAME;
    }

    public synchronized static SettingsHelperOld i(){
        if (sInstance == null) {
            sInstance = new SettingsHelperOld(App.getContext());
        }
        return sInstance;
    }

    /**
     * Once an instance exists this does nothing, so the context passed here only takes effect when
     * load runs before the first i() call.
     */
    public static synchronized void load(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsHelperOld(context);
        }
    }


    public SettingsHelperOld(Context context){
        super(context);
    }


    /**
     * Returns the device language when it appears in the R.array.prefLanguageValues list,
     * otherwise "en"; for example, a device language absent from that array yields "en".
     */
    public String getDefaultLanguage(){

        String defaultLang = LocaleHelper.getLanguage();
        boolean isSupported = Arrays.asList(mContext.getResources().getStringArray(R.array.prefLanguageValues)).contains(defaultLang);
        if(isSupported)
            return defaultLang;
        return "en";
    }


    // -------------------------Server activated-----------------
    public boolean getServerActivated(){return getBoolean(KEY_PREF_ACTIVATE_SERVER, false);}
    public void setServerActivated(boolean val){put(KEY_PREF_ACTIVATE_SERVER, val);}

    // ------------------------- Close User Apps-----------------
    public boolean getCloseUserApps(){return getBoolean(KEY_PREF_CLOSE_USER_APPS, true);}
    public void setCloseserApps(boolean val){put(KEY_PREF_CLOSE_USER_APPS, val);}

    // ------------------------- Close system Apps-----------------
    public boolean getCloseSystemApps(){return getBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, true);}
    public void setCloseSystemApps(boolean val){put(KEY_PREF_CLOSE_SYSTEM_APPS, val);}



    // ------------------------- Close system services -----------------
    public boolean getCloseSystemServices(){return getBoolean(KEY_PREF_CLOSE_SYSTEM_SERVICES, false);}
    public void setCloseSystemServices(boolean val){put(KEY_PREF_CLOSE_SYSTEM_SERVICES, val);}

    // ------------------------Select all apps -----------------
    public boolean getSelectAllApps(){return getBoolean(KEY_PREF_SELECT_ALL_APPS, false);}
    public void setSelectAllApps(boolean val){put(KEY_PREF_SELECT_ALL_APPS, val);}


    // ------------------------Show progress Window -----------------
    public boolean getShowProgressWindow(){
        // Computed from the device rather than read from storage: false on Android Go devices,
        // true on others.
        return !FeatureHelper.isAndroidGo(mContext);
    }
    public void setShowProgressWindow(boolean val){put(KEY_PREF_SHOW_PROGRESS_WINDOW, val);}


    // ------------------------ Sort type -----------------
    public String getSortType(){return getString(KEY_PREF_SORT_TYPE, SortValues.BY_DATE_DESC );}
    public void setSortType(String val){put(KEY_PREF_SORT_TYPE, val);}



    // -------------------------DB initialized -------------
    public boolean getDbInitialized(){return getBoolean(KEY_PREF_DB_INITIALIZED, false);}
    public void setDbInitialized(boolean val){put(KEY_PREF_DB_INITIALIZED, val);}


    // -------------------------First time start -------------
    public boolean getFirstTimeStart(){return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true);}
    public void setFirstTimeStart(boolean val){put(KEY_PREF_FIRST_TIME_START_SERVER, val);}

    // ----------------------------Version code ---------------------
    public int getVersionCode(){return getInt(KEY_PREF_VERSION_CODE, 0);}
    public void setVersionCode(int val){put(KEY_PREF_VERSION_CODE, val);}


    // ----------------------------ui first time---------------------
    public boolean getUiFirstTime(){return getBoolean(KEY_PREF_UI_FIRST_TIME, true);}
    public void setUiFirstTime(boolean val){put(KEY_PREF_UI_FIRST_TIME, val);}



    // ----------------------------app upgrading ---------------------
    public boolean getIsAppUpgraded(){return getBoolean(KEY_PREF_APP_UPGRADED, false);}
    public void setIsAppUpgraded(boolean nAppUpgraded){put(KEY_PREF_APP_UPGRADED, nAppUpgraded);}

    // ------------------------- first time  -----------------
    public boolean getFirstTime(){
        // A missing value reads as 0, which differs from the signature, so a fresh install reports
        // true; only after setFirstTime(false) stores the signature does this return false.
        return getInt(KEY_PREF_FIRST_TIME, 0) != NOT_FIRST_TIME_SIGNATURE;
    }
    public void setFirstTime(boolean val){
        // true writes 0 and false writes the signature, so setFirstTime(true) puts the state back
        // to first run.
        put(KEY_PREF_FIRST_TIME, val? 0: NOT_FIRST_TIME_SIGNATURE);
    }

    // ------------------------- Action  consumed  -----------------
    public boolean getActionConsumed(int action){
        // The action number becomes a decimal string (action 5 gives "5") and is passed with
        // KEY_PREF_ACTION_CONSUMED to the base overload that takes both, defaulting to false.
        return getBoolean(""+action, KEY_PREF_ACTION_CONSUMED, false);
    }
    public void setActionConsumed(int action, boolean val){
        // Writes through the same two-argument key form that getActionConsumed reads, so both must
        // pass the arguments in the same order.
        put(""+action, KEY_PREF_ACTION_CONSUMED, val);
    }



    // ------------------------- Theme -----------------
    public String getTheme() {
        return getString(KEY_PREF_THEME, ThemeValues.LIGHT);
    }
    public void setTheme(String value) {
        put(KEY_PREF_THEME, value);
    }


    public String getLanguage() {
        // With no saved value this returns the device language as is, without the supported-list
        // check that getDefaultLanguage applies.
        return getString(KEY_PREF_LANGUAGE, LocaleHelper.getLanguage());
    }
    public void setLanguage(String language) {
        put(KEY_PREF_LANGUAGE, language);
    }


}
