/*
 * Robolectric tests of the settings screen, each starting from a reset state with the default
 * preferences loaded. settings returns the preference fragment held in the activity's content
 * container. One test shows that a theme change is stored, posts a sticky RestartAppEvent and
 * recreates the activity. The other shows that turning on system services, a pro feature, is
 * refused in the free app.
 */
package com.privenex.boostify.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.privenex.boostify.Device;
import com.privenex.boostify.R;
import com.privenex.boostify.events.RestartAppEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // As the first start of the app leaves them.
        SettingsHelper.i().loadDefaultPrefs();
    }

    static SettingsFragment settings(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void aThemeChangeRestartsTheScreens() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        ListPreference theme = settings(activity).findPreference(SettingsHelper.KEY_PREF_THEME);
        // The default theme reads as Light.
        assertEquals("Light", theme.getSummary());

        theme.setValue(ThemeValues.DARK);
        // Lets the change listener and the restart run.
        ShadowLooper.idleMainLooper();

        assertEquals(ThemeValues.DARK, SettingsHelper.i().getTheme());
        assertNotNull(EventBus.getDefault().getStickyEvent(RestartAppEvent.class));
        // controller.get() now returns a new activity, so the screen was recreated, and its
        // fragment shows the new summary.
        assertNotSame(activity, controller.get());
        assertEquals("Dark", settings(controller.get()).findPreference(SettingsHelper.KEY_PREF_THEME).getSummary());
    }

    @Test
    public void systemServicesNeedPro() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference services = settings(activity).findPreference(SettingsHelper.KEY_PREF_CLOSE_SYSTEM_SERVICES);

        // Checked as a user would; the assertions below show the change is undone and not stored.
        services.setChecked(true);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The refusal is shown as the pro-feature dialog.
        assertEquals(activity.getString(R.string.pro_proFeatureDialog_proFeatureMsg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(services.isChecked());
        assertFalse(SettingsHelper.i().getCloseSystemServices());

        // The dialog's positive button tries a purchase, which fails here and leaves the app free.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Purchase not available", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsHelper.i().getIsAppUpgraded());
    }
}
