/*
 * Settings screen bound to the SettingsHelper preferences file. On creation it writes the
 * App.settings() values into that file, inflates the XML and fills in the language and theme
 * summaries. While resumed it listens to the file: each change is imported back into
 * App.settings(). Language and theme changes also post a sticky RestartAppEvent and recreate the
 * activity. onPrefChanged then refreshes summaries, and for non-pro users it switches the
 * system-services option back off after showing the pro alert.
 */
package com.privenex.boostify.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.privenex.boostify.App;
import com.privenex.boostify.ProController;
import com.privenex.boostify.R;
import com.privenex.boostify.events.RestartAppEvent;
import com.privenex.boostify.permission.PermissionManager;
import com.privenex.boostify.pro.ProHelper;
import com.privenex.taflib.helpers.ActivityHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener{

    public static  String TAG = "SettingsFragment";

    private SharedPreferences mSharedPrefs;
    private Context mContext;
    private ProController mProController;

    AppCompatDialog mRequestOverlayPermissionDialog;

    /**
     * Keys whose summary shows their current value; onPrefChanged refreshes only these.
     */
    private ArrayList<String> mAutoSummaryPrefs;

    boolean mUpdateServerSettings = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        mContext = getActivity();
        // The hosting activity must implement ProController or this cast throws; it supplies the
        // upgrader used by the pro alert action.
        mProController = (ProController)getActivity();
        mSharedPrefs = mContext.getSharedPreferences(
                SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Runs before the XML is inflated, so whatever it writes into mSharedPrefs is in place
        // when the preference widgets load their values.
        App.settings().exportPrefs(mSharedPrefs);
        // Must come before addPreferencesFromResource so the inflated preferences read from and
        // persist to the same file that mSharedPrefs watches.
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.settings);

        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(getActivity());

        mAutoSummaryPrefs = new ArrayList<>();
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);


        // Sets the initial summaries, because the change listener only reports later edits.
        for(String key:mAutoSummaryPrefs){
            onPrefChanged(key);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so edits are observed only while the fragment is resumed.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the overlay dialog does not outlive the fragment.
        ActivityHelper.dismissDialog(mRequestOverlayPermissionDialog);

    }




    /**
     * Shared follow-up for a changed key: onCreatePreferences calls it for the summary keys, and
     * onSharedPreferenceChanged calls it for every key.
     */
    public void onPrefChanged(String key)
    {
        LogHelper.log("onPrefChanged : "+key);
        Preference pref = findPreference(key);

        // update the summary
        if (mAutoSummaryPrefs.contains(key))
        {
            App.settings().updatePreferenceSummary(mContext, pref, key);
        }

        // double check pro features
        if(key.equals(SettingsHelper.KEY_PREF_CLOSE_SYSTEM_SERVICES)
                && !App.isPro() && App.settings().getCloseSystemServices()){

            Runnable action = new Runnable() {
                @Override
                public void run() {
                    mProController.upgrader().upgrade();

                    // post sticky because the activity will be restarted
                    EventBus.getDefault().postSticky(new RestartAppEvent());
                }
            };

            // The upgrade action is handed to ProHelper, and the option is reset below whatever
            // the user chooses.
            ProHelper.alertProFeatureRestriction(getActivity(), action);

            // Turning the option off in both places ends the cycle: setChecked(false) persists
            // false, the listener imports it, and the repeated onPrefChanged call finds
            // getCloseSystemServices false and does nothing more.
            App.settings().setCloseSystemServices(false);
            ((CheckBoxPreference)pref).setChecked(false);
        }

    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        preference.getKey();
        // Returning false leaves the click to the preference's default handling.
        return false;
    }







    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogHelper.log(TAG, "onSharedPreferenceChanged : " + key);
        // Imported first so App.settings() already holds the new value when onPrefChanged checks
        // it below.
        App.settings().importPref(key, sharedPreferences);


        // check specific prefs
        if(key.equals(SettingsHelper.KEY_PREF_LANGUAGE)){
            mUpdateServerSettings = true;

            // recreate the activity so it can restart and re apply the locale
            EventBus.getDefault().postSticky(new RestartAppEvent());

            getActivity().recreate();
        }
        else if (key.equals(SettingsHelper.KEY_PREF_THEME)){
            mUpdateServerSettings = true;

            // recreate the activity so it can restart and re apply the theme
            EventBus.getDefault().postSticky(new RestartAppEvent());
            getActivity().recreate();
        }

        // Also reached for language and theme changes, after the restart has been requested.
        onPrefChanged(key);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set title.
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(
                this.getResources().getString(R.string.uiSettings_windowTitle));


        ViewHelper.fixViewGroupRtl(mContext, getView());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
