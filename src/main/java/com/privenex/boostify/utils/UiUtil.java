package com.privenex.boostify.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.privenex.boostify.R;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.prefs.ThemeValues;

public class UiUtil {

    /**
     * Must run before the activity inflates its views.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(getThemeResId());
    }

    /**
     * The context with the app's theme, for views inflated outside an activity.
     */
    public static Context getAppThemedContext(Context context) {
        return new ContextThemeWrapper(context, getThemeResId());
    }

    static int getThemeResId() {
        return ThemeValues.DARK.equals(SettingsHelper.i().getTheme()) ? R.style.AppTheme_Dark : R.style.AppTheme_Light;
    }
}
