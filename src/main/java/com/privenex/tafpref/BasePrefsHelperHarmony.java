package com.privenex.tafpref;

import android.content.Context;

import com.privenex.taflib.helpers.BasePrefsHelperDefault;

/**
 * The preference store with an asynchronous write for values written in bulk.
 */
abstract public class BasePrefsHelperHarmony extends BasePrefsHelperDefault {

    public BasePrefsHelperHarmony(Context context) {
        super(context);
    }

    /**
     * Written with apply, so the call returns before the value reaches the disk.
     */
    public void putAsync(String group, String key, boolean value) {
        mSharedPrefs.edit().putBoolean(group + ":" + key, value).apply();
    }
}
