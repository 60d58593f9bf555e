/*
 * Immutable event payload holding a package name that stays an empty string when built without
 * arguments.
 */
package com.privenex.boostify.events;

public class RunningAppsListChangedEvent {
    private String mPackage = "";


    public RunningAppsListChangedEvent() {

    }

    public RunningAppsListChangedEvent(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getPackage() {
        return mPackage;
    }
}
