/*
 * Immutable event payload holding a package name; without a constructor argument it remains an
 * empty string.
 */
package com.privenex.boostify.events;

public class TargetAppListChangedEvent {
    private String mPackage = "";


    public TargetAppListChangedEvent() {

    }

    public TargetAppListChangedEvent(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getPackage() {
        return mPackage;
    }
}
