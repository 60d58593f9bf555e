package com.privenex.boostify.ui.listDialog;

/**
 * A row of DefaultListDialog: with an id an item that can be picked, without one a category
 * header.
 */
public class Entry {
    private String mId;
    private String mTitle;

    public Entry(String title) {
        mTitle = title;
    }

    public Entry(String id, String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isHeader() {
        return mId == null;
    }
}
