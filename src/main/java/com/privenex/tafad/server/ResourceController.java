package com.privenex.tafad.server;

import android.content.Context;

/**
 * Base of the controllers that fetch one resource of the ad server through the shared client.
 */
public class ResourceController {
    protected Context mContext;
    private HttpClient mHttpClient;

    public ResourceController(Context context, HttpClient httpClient) {
        mContext = context;
        mHttpClient = httpClient;
    }

    protected HttpClient httpClient() {
        return mHttpClient;
    }
}
