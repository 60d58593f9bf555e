/*
 * Immutable event payload carrying a search query string, stored exactly as given, null included.
 */
package com.privenex.boostify.events;

public class ToolbarSearchChangedEvent {
    private String mQuery = "";

    public ToolbarSearchChangedEvent(String query) {
        mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }
}
