/*
 * Abstract base of the preference stores: it keeps the context and the listener list, and leaves
 * storage, typed reads and writes, import and export, and preference-screen binding to subclasses,
 * which name their own SharedPreferences file. Each typed get comes with a default value, and each
 * contains, get and put has a grouped overload.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A typed preference store. Grouped keys are stored as group + ":" + key. Listeners are told the
 * key of every change.
 */
abstract public class PrefBase {

    /**
     * Null after the no-argument constructor, until a subclass sets it.
     */
    protected Context mContext;

    /**
     * CopyOnWriteArrayList lets notifyListeners iterate a snapshot, so a listener may add or
     * remove listeners while being told and other threads may register at the same time.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onPrefChanged(String key);
    }

    protected PrefBase() {
    }

    public PrefBase(Context context) {
        mContext = context;
    }

    abstract protected String getSharedPreferencesName();

    protected Context getContext() {
        return mContext;
    }

    public void addListener(Listener listener) {
        // The contains check, by equals, keeps a listener from being added twice and so told twice
        // per change.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }

    protected void notifyListeners(String key) {
        // Listeners run in the order added, on the caller's thread; an exception from one stops
        // the rest from being told.
        for (Listener listener : mListeners)
            listener.onPrefChanged(key);
    }

    abstract public String exportToString();
    abstract public void importFromString(String strData);
    abstract public void importPref(String strKey, SharedPreferences pref);
    abstract public boolean isAvailable();
    abstract public boolean prefsAvailable();
    abstract public void exportPrefs(SharedPreferences sharedPref);
    abstract public void exportPrefs(PrefBase sharedPref);
    abstract public List<String> getSubTags(String tag);

    abstract public boolean contains(String group, String key);
    abstract public boolean contains(String key);

    abstract public int getInt(String key, int def);
    abstract public int getInt(String group, String key, int def);
    abstract public long getLong(String key, long def);
    abstract public long getLong(String group, String key, long def);
    abstract public float getFloat(String key, float def);
    abstract public float getFloat(String group, String key, float def);
    abstract public boolean getBoolean(String key, boolean def);
    abstract public boolean getBoolean(String group, String key, boolean def);
    abstract public String getString(String key, String def);
    abstract public String getString(String group, String key, String def);

    abstract public void put(String key, int value);
    abstract public void put(String group, String key, int value);
    abstract public void put(String key, long value);
    abstract public void put(String group, String key, long value);
    abstract public void put(String key, float value);
    abstract public void put(String group, String key, float value);
    abstract public void put(String key, boolean value);
    abstract public void put(String group, String key, boolean value);
    abstract public void put(String key, String value);
    abstract public void put(String group, String key, String value);

    abstract public void bindPreferenceToChangeListener(Preference preference, Preference.OnPreferenceChangeListener listener);
    /**
     * One overload takes the framework Preference, the next the androidx one, so screens of either
     * kind can be served.
     */
    abstract public boolean updatePreferenceSummary(Context context, Preference preference, String key);
    abstract public boolean updatePreferenceSummary(Context context, androidx.preference.Preference preference, String key);
}
