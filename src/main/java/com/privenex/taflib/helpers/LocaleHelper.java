package com.privenex.taflib.helpers;

import android.content.res.Resources;

import java.util.Locale;

/**
 * The device's locale, whatever language the app shows.
 */
public class LocaleHelper {

    public static Locale getLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static String getLanguage() {
        return getLocale().getLanguage();
    }
}
