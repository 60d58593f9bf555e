// Stand-in for the ad network, which can't be had here: it loads and releases no ad, only its own
// state.
package com.privenex.boostify.ad;

import android.app.Activity;

public class AdHelper {
    private boolean mLoaded;

    public AdHelper(Activity activity) {
    }

    public void load() {
        mLoaded = true;
    }

    public void release() {
        mLoaded = false;
    }

    public boolean isLoaded() {
        return mLoaded;
    }
}
