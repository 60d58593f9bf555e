package com.privenex.taflib.helpers;

import android.content.Context;

/**
 * The preference store under the name its older subclasses extend.
 */
abstract public class BasePrefsHelper extends BasePrefsHelperDefault {

    public BasePrefsHelper(Context context) {
        super(context);
    }
}
