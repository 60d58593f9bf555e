/*
 * Immutable event payload holding a package name, which defaults to an empty string when none is
 * given.
 */
package com.privenex.boostify.events;

public class AppSelectionChanged {
    private String mPackage = "";


    public AppSelectionChanged() {
        mPackage = "";
    }


    public AppSelectionChanged(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getPackage() {
        return mPackage;
    }
}
