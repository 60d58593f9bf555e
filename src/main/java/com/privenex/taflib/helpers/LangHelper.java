/*
 * Joins items with the separator, e.g. ["a", "b"] and ", " give "a, b".
 */
package com.privenex.taflib.helpers;

import android.text.TextUtils;

import java.util.List;

public class LangHelper {

    public static String join(String separator, List<String> items) {
        return TextUtils.join(separator, items);
    }
}
