/*
 * Gives a context whose resources resolve in a chosen locale: wrap copies the current
 * configuration, sets its locale and layout direction, and wraps the context created from it.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources are in the given language.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        return wrap(context, new Locale(language));
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // Works on a copy so the base context's own configuration stays as it was.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(config));
    }
}
