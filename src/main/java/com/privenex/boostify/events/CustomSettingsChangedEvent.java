/*
 * Immutable event payload holding one package name, set only through its single constructor.
 */
package com.privenex.boostify.events;

public class CustomSettingsChangedEvent {
    private String mPackage = "";


    public CustomSettingsChangedEvent(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getPackage() {
        return mPackage;
    }
}
