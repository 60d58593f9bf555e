/*
 * Application subclass that stores the application context at process start, then initializes the
 * shared libraries, settings and UI-task support in a fixed order. Everything else is static and
 * reads that context: settings and the database helper, a context wrapped in the chosen language,
 * the install-age check, and the upgraded state. The first-run flag lives only in memory;
 * MainActivity sets it on the first launch. Any static accessor that touches sContext needs
 * onCreate to have run first.
 */
package com.privenex.boostify;

import android.app.Application;
import android.content.Context;

import com.privenex.boostify.db.DbHelper;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.uitasks.UiTaskLib;

import java.util.concurrent.TimeUnit;

public class App extends Application {
    private static String TAG = App.class.getSimpleName();


    public static String VENDOR_EMAIL = "contact@vendor.example";
    public static String VENDOR_NAME = "Jane"+"+"+"Doe";

    /**
     * Held only in process memory, so it is false again after the process restarts, even though
     * MainActivity clears the persistent first-time setting.
     */
    private static boolean sFirstTime;
    private static Context sContext;


    public static boolean IS_TEST;
    public static boolean FORCE_PRO;



    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before the init calls below, because they and the static helpers of this class
        // all use this context.
        sContext = getApplicationContext();
        Gtaf.init(sContext);
        MarketHelper.setVendorName(VENDOR_NAME);
        // Settings must be loaded before any SettingsHelper.i() call;
        // MainActivity.attachBaseContext reads the language from it as soon as the first activity
        // is attached.
        SettingsHelper.load(sContext);
        UiTaskLib.init(sContext);
    }

    public static boolean isFirstTime(){
        return sFirstTime;
    }

    public static void setFirstTime(boolean firstTime){
        sFirstTime = firstTime;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Compares time since first install to seven days; e.g. installed 3 days ago gives 259,200,000
     * ms, which is under 604,800,000 ms, so it returns true.
     */
    public static boolean isFirstWeek(){
        long installTime = PackageHelper.getAppFirstInstallTime(sContext, sContext.getPackageName());
        long weekTime = TimeUnit.DAYS.toMillis(7);
        long installElpsaedTime = System.currentTimeMillis() - installTime;
        return installElpsaedTime < weekTime;
    }


    /**
     * Returns a new wrapper on each call, using whatever language the settings hold at that
     * moment.
     */
    public static Context getLocalizedContext(){
        return  LocaleContextWrapper.wrap(sContext, SettingsHelper.i().getLanguage());
    }

    public static DbHelper getDbHelper(){
        return DbHelper.i();
    }

    public static SettingsHelper settings(){
        return SettingsHelper.i();
    }

    /**
     * FORCE_PRO overrides the stored upgrade flag and shows a toast on every call; otherwise the
     * persisted upgraded state decides.
     */
    public static boolean isPro() {
        if(FORCE_PRO){
            MsgHelper.toastFast(sContext, "Forced Pro");
            return true;
        }
        else return settings().getIsAppUpgraded();
    }
}
