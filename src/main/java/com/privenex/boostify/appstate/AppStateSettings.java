/*
 * Stores a list of package names marked as closed, plus a "state needs update" flag, in a named
 * preferences file through BasePrefsHelper. The constructor loads the stored list into an
 * in-memory cache. Reads use that cache, and each change writes the whole list back as one
 * comma-joined string. i() builds one shared instance from the application context the first time
 * it is called.
 */
package com.privenex.boostify.appstate;

import android.content.Context;

import com.privenex.boostify.App;
import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppStateSettings extends BasePrefsHelper {
    public static String SHARED_PREFERENCES_NAME = "appStateSettings";
    public static String KEY_PREF_STATE_NEEDS_UPDATE = "prefStateNeedsUpdate";
    public static String KEY_PREF_CLOSED_APPS = "prefClosedApps";

    public static String TAG = "AppStateSettings";


    private static AppStateSettings sInstance;


    /**
     * Synchronized, so two threads calling this at the same time cannot each build their own
     * instance.
     */
    public static synchronized AppStateSettings i() {
        if (sInstance == null) {
            sInstance = new AppStateSettings(App.getContext());
        }

        return sInstance;

    }


    // In-memory copy of the closed packages stored in preferences
    List<String> mClosedAppsCache = new ArrayList<>();



    public AppStateSettings(Context context) {
        super(context);


        // Seeds the cache from storage, so isAppClosed can answer without reading preferences.
        mClosedAppsCache = getClosedApps();
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }


    public void loadDefaultPrefs() {
        LogHelper.log(TAG, "loadDefaultPrefs");
        setStateNeedsUpdate(true);
    }

    public boolean isAppClosed(String packageName){
        return mClosedAppsCache.contains(packageName);
    }

    public void setOpenedApp(String packageName){
        // The list is written back only when the package was present. remove(Object) drops just
        // the first matching entry.
        if(mClosedAppsCache.contains(packageName)) {
            mClosedAppsCache.remove(packageName);
            setClosedApps(mClosedAppsCache);

        }
    }

    public void resetClosedApps(){
        if(!mClosedAppsCache.isEmpty()){
            mClosedAppsCache.clear();
            // Nothing is written when the cache is already empty.
            put(KEY_PREF_CLOSED_APPS, "");
        }
    }

    public void addClosedApps(List<String> packages){
        // Packages are appended without checking for duplicates.
        mClosedAppsCache.addAll(packages);
        setClosedApps(mClosedAppsCache);
    }

    /**
     * Example: ["a","b"] is stored as "a,b", and an empty list is stored as "". When the cache
     * itself is passed in, the identity check skips the copy. Any other list is copied, so later
     * edits to it do not reach the cache.
     */
    public void setClosedApps(List<String> packages){
        String joined= "";
        if(!packages.isEmpty()) {
            joined = LangHelper.join(",", packages);
        }
        put(KEY_PREF_CLOSED_APPS, joined);

        if(mClosedAppsCache != packages)
            mClosedAppsCache =new ArrayList<>(packages);
    }

    public List<String> getClosedApps(){
        String joined = getString(KEY_PREF_CLOSED_APPS, "");
        // Splitting "" would give [""], so an empty string returns an empty list instead.
        if(joined.isEmpty())
            return new ArrayList<String>();

        // Wrapping the result in an ArrayList makes it resizable, which setOpenedApp's remove
        // relies on, since Arrays.asList is fixed-size.
        List<String> items = new ArrayList<String>(Arrays.asList(joined.split(",")));
        return items;
    }

    public void setStateNeedsUpdate(boolean need){
        put(KEY_PREF_STATE_NEEDS_UPDATE, need);
    }

    public boolean getStateNeedsUpdate(){
        // Returns true when the flag was never stored.
        return  getBoolean(KEY_PREF_STATE_NEEDS_UPDATE, true);
    }


}
