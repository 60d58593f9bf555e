/*
 * String codes for the light and dark themes saved by the theme preference.
 */
package com.privenex.boostify.prefs;

public interface ThemeValues {
    String LIGHT = "light";
    String DARK = "dark";
}
