// Stand-in for the app store's in-app review, which can't be had here: it offers no review.
package com.privenex.taflib.ui;

import android.app.Activity;
import android.content.Context;

public class TafReviewManager {

    public TafReviewManager(Context context) {
    }

    public void preload() {
    }

    public boolean canRequestReview() {
        return false;
    }

    /**
     * No review is shown, so onDone is not run and false is returned.
     */
    public boolean requestReview(Activity activity, Runnable onDone) {
        return false;
    }
}
