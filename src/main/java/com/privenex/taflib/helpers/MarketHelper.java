package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store's pages.
 */
public class MarketHelper {
    static String sVendorName = "";

    public static void setVendorName(String vendorName) {
        sVendorName = vendorName;
    }

    /**
     * The store app's page of this app, or the store's web page when no store app is there.
     */
    public static void showProductPage(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        context.startActivity(intent);
    }
}
