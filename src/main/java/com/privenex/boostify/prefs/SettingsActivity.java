/*
 * Shows SettingsFragment inside FragmentWrapperActivity and hands out one Upgrader through
 * ProController; the Upgrader is created in onCreate and released in onDestroy.
 */
package com.privenex.boostify.prefs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.privenex.boostify.ProController;
import com.privenex.boostify.pro.Upgrader;
import com.privenex.boostify.ui.FragmentWrapperActivity;

/**
 * Hosts SettingsFragment, with its own Upgrader for the pro-only settings.
 */
public class SettingsActivity extends FragmentWrapperActivity implements ProController {
    private Upgrader mUpgrader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, where fragments are restored or added, so it exists by
        // the time a fragment asks for it.
        mUpgrader = new Upgrader(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }

    @Override
    public Upgrader upgrader() {
        return mUpgrader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, once the fragments have been torn down.
        mUpgrader.release();
    }
}
