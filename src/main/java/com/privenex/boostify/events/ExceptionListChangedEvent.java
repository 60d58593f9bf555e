/*
 * Immutable event payload holding a package name; the no-argument constructor leaves it as an
 * empty string.
 */
package com.privenex.boostify.events;

public class ExceptionListChangedEvent {
    private String mPackage = "";


    public ExceptionListChangedEvent() {

    }

    public ExceptionListChangedEvent(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getPackage() {
        return mPackage;
    }
}
