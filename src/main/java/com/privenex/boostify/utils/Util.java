/*
 * Sorts package names by their app labels with a locale-aware Collator. The list overload looks up
 * each label through PackageHelper and builds a package-to-label map. It then hands that map to
 * the map overload, which sorts the keys by comparing their labels.
 */
package com.privenex.boostify.utils;

import com.privenex.boostify.App;
import com.privenex.taflib.helpers.PackageHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Util {

    /**
     * The packages of a package-to-label map, sorted by label in the default locale's order.
     */
    public static List<String> sortAppsAlpha(final Map<String, String> apps) {
        // Collator compares by the default locale's rules, so labels that differ only in case or
        // accents sort next to each other rather than by raw character code.
        final Collator collator = Collator.getInstance();
        List<String> packages = new ArrayList<>(apps.keySet());
        Collections.sort(packages, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return collator.compare(apps.get(a), apps.get(b));
            }
        });
        return packages;
    }

    /**
     * The packages sorted by their app labels.
     */
    public static List<String> sortAppsAlpha(List<String> packages) {
        // A package listed twice becomes one key, so the result can be shorter than the input.
        Map<String, String> labels = new LinkedHashMap<>();
        for (String pkg : packages)
            labels.put(pkg, PackageHelper.getAppLabel(App.getContext(), pkg));
        return sortAppsAlpha(labels);
    }
}
