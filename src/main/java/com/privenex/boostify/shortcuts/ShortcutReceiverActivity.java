package com.privenex.boostify.shortcuts;

import android.app.Activity;
import android.os.Bundle;

import com.privenex.boostify.logic.ServerManager;

/**
 * Started by the home-screen shortcut: closes the running apps and shows nothing.
 */
public class ShortcutReceiverActivity extends Activity {
    public static String ACTION_CLOSE = "com.privenex.boostify.action.close";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_CLOSE.equals(getIntent().getAction())) {
            ServerManager.closeAppsFromShortcut();
        }
        finish();
    }
}
