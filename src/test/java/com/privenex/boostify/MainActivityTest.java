/*
 * Checks the main activity as the launcher starts it: the first-run defaults, the update step on a
 * new version code, and the rate, about, create-shortcut and back actions. Each test resets the
 * app's singletons, then starts the activity through start, which PermissionsTest reuses. select
 * drives the toolbar menu by calling onOptionsItemSelected directly and then running pending
 * fragment transactions, so a replaced fragment can be looked up at once.
 */
package com.privenex.boostify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privenex.boostify.logic.ServerSettings;
import com.privenex.boostify.main.MainFragment;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.shortcuts.ShortcutReceiverActivity;
import com.privenex.boostify.ui.AboutFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The app started as the launcher starts it, and its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    static MainActivity start() {
        // setup takes the activity through create, start, post-create, resume and visible; idling
        // the main looper afterwards runs work the activity posted while starting.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void select(MainActivity activity, int itemId) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(itemId));
        // Without this, a fragment committed by the menu action would not yet be in the fragment
        // manager when the test looks for it.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.app_title)).getText().toString();
    }

    @Test
    public void firstStartLoadsDefaultsAndShowsTheMainScreen() {
        MainActivity activity = start();

        assertEquals("Boostify Free", title(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        // These values are read from the stored settings after start, so they show what the first
        // run wrote: the flag cleared, version code 20, language "en" and closing user apps on.
        assertFalse(SettingsHelper.i().getFirstTime());
        assertEquals(20, SettingsHelper.i().getVersionCode());
        assertEquals("en", SettingsHelper.i().getLanguage());
        assertTrue(SettingsHelper.i().getCloseUserApps());
        assertTrue(activity.adHelper().isLoaded());
    }

    @Test
    public void aNewVersionRunsTheUpdates() {
        // First-time false with version 19 plays an already installed older version, so start
        // takes the update path rather than the first-run one; afterwards the stored version is
        // 20.
        SettingsHelper.i().setFirstTime(false);
        SettingsHelper.i().setVersionCode(19);

        start();

        assertTrue(ServerSettings.getInstance().getFirstTimeClosingSystemApps());
        assertEquals(20, SettingsHelper.i().getVersionCode());
    }

    @Test
    public void rateIsConsumedAndOpensTheStorePage() {
        MainActivity activity = start();
        select(activity, R.id.action_rate);

        // Rate works once: after it is consumed its menu item is hidden, and the intent it starts
        // is a VIEW of the store's details page for the app's package.
        assertTrue(SettingsHelper.i().getActionConsumed(R.id.action_rate));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.privenex.boostify"));
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_rate).isVisible());
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity activity = start();
        select(activity, R.id.action_aboutUs);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AboutFragment);
        assertEquals("Version 1.2.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void createShortcutPinsTheCloseShortcut() {
        MainActivity activity = start();
        select(activity, R.id.action_create_shortcut);

        // The shortcut is read back from the shortcut manager's pinned list, and its intent
        // carries ShortcutReceiverActivity's close action.
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("close", pinned.get(0).getId());
        assertEquals(ShortcutReceiverActivity.ACTION_CLOSE, pinned.get(0).getIntent().getAction());
    }

    @Test
    public void backOnTheMainScreenClosesTheAppWithoutReview() {
        MainActivity activity = start();
        // On the main screen, back leaves the activity finishing right away.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
