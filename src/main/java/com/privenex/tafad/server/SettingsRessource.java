/*
 * Holds the ad settings parsed from the server: two int cache timeouts and the list of enabled
 * providers, each with a plain getter and setter that checks nothing.
 */
package com.privenex.tafad.server;

import com.privenex.tafad.settings.AdProviderResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad settings the server sends: cache timeouts and the enabled providers.
 */
public class SettingsRessource {
    private int mAdsCacheTimeout;
    private int mSettingsCacheTimeout;
    /**
     * Starts empty, so a resource whose providers were never set returns an empty list, not null.
     */
    private List<AdProviderResource> mEnabledProviders = new ArrayList<>();

    public int getAdsCacheTimeout() {
        return mAdsCacheTimeout;
    }

    public void setAdsCacheTimeout(int timeout) {
        mAdsCacheTimeout = timeout;
    }

    public int getSettingsCacheTimeout() {
        return mSettingsCacheTimeout;
    }

    public void setSettingsCacheTimeout(int timeout) {
        mSettingsCacheTimeout = timeout;
    }

    public List<AdProviderResource> getEnabledProviders() {
        return mEnabledProviders;
    }

    public void setEnabledProviders(List<AdProviderResource> providers) {
        mEnabledProviders = providers;
    }
}
