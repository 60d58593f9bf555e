/*
 * Default theme and sort-order values used by SettingsHelper.
 */
package com.privenex.boostify.prefs;

public interface DefaultPrefs {
    String THEME = "light";
    String SORT_TYPE = "dateDesc";
}
