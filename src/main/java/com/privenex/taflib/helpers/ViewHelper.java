package com.privenex.taflib.helpers;

import android.content.Context;
import android.view.View;

public class ViewHelper {

    /**
     * Lays the view out in the direction of the context's language.
     */
    public static void fixViewGroupRtl(Context context, View view) {
        if (view != null)
            view.setLayoutDirection(context.getResources().getConfiguration().getLayoutDirection());
    }
}
