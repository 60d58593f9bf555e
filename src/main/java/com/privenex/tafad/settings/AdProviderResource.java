package com.privenex.tafad.settings;

/**
 * One ad provider the server enables, by key, with its priority.
 */
public class AdProviderResource {
    private String mKey;
    private int mPriority;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }
}
