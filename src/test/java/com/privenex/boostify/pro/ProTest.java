/*
 * Robolectric tests of the free and pro states of MainActivity. The title reads Boostify Free or
 * Boostify Pro, and once the app is pro the remove-ads and system-services menu items are hidden.
 * A stored pro flag with no purchase behind it is reset when the activity starts, and only
 * updateProState(true) on the upgrader makes the app pro here.
 */
package com.privenex.boostify.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privenex.boostify.Device;
import com.privenex.boostify.MainActivity;
import com.privenex.boostify.R;
import com.privenex.boostify.prefs.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.app_title)).getText().toString();
    }

    static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void removeAdsLeavesTheAppFreeWhileBillingAnswersUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Remove ads starts a purchase that fails here, so the app stays free and a toast appears.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_removeAds));
        ShadowLooper.idleMainLooper();

        assertFalse(SettingsHelper.i().getIsAppUpgraded());
        assertEquals("Boostify Free", title(activity));
        assertEquals("Purchase not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingTakesBackAStoredProStateWithoutPurchase() {
        // The flag is stored before the activity starts, and billing sets it back to false.
        SettingsHelper.i().setIsAppUpgraded(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(SettingsHelper.i().getIsAppUpgraded());
        assertEquals("Boostify Free", title(activity));
    }

    @Test
    public void aPurchaseMakesTheAppPro() {
        SettingsHelper.i().setFirstTime(false);
        SettingsHelper.i().setCloseSystemServices(true);
        // The activity is built with system services on, and being free turns that pro-only
        // setting off.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Free: the pro-only setting is turned off.
        assertFalse(SettingsHelper.i().getCloseSystemServices());

        // The test plays the billing service, which reports the purchase to the upgrader.
        controller.get().upgrader().updateProState(true);
        // Pause and resume let the activity read the new state, and the menu is rebuilt before it
        // is checked.
        controller.pause().resume();
        controller.get().invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();

        MainActivity activity = controller.get();
        assertEquals("Boostify Pro", title(activity));
        assertFalse(menu(activity).findItem(R.id.action_removeAds).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_system_services).isVisible());
    }
}
