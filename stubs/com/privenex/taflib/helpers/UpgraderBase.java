// Stand-in for the billing service (the store's in-app purchase of the pro version), which can't
// be had here. It answers unpaid, always: a purchase is reported through updateProState(false) and
// the user is told that it is not available; a stored pro state is reported unpaid at setup.
package com.privenex.taflib.helpers;

import androidx.appcompat.app.AppCompatActivity;

abstract public class UpgraderBase {
    protected AppCompatActivity mActivity;
    protected String mSku;
    protected boolean mEnabled = true;

    public UpgraderBase(AppCompatActivity activity, String sku) {
        mActivity = activity;
        mSku = sku;
    }

    /**
     * Enabling asks the store for purchases, as setting up billing does: it finds none.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (enabled && getSavedProState())
            updateProState(false);
    }

    public void upgrade() {
        if (!mEnabled)
            return;
        updateProState(false);
        MsgHelper.toastLong(mActivity, "Purchase not available");
    }

    public void release() {
        mActivity = null;
    }

    abstract protected boolean getSavedProState();

    abstract protected void updateProState(boolean isPro);
}
