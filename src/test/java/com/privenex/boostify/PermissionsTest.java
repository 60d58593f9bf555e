/*
 * Checks how MainActivity handles missing permissions. checkConstraints returns false and shows
 * the dialog for the missing permission, and that dialog's positive button starts the matching
 * Settings screen. The tests also cover the dialogs raised by intents passed to onNewIntent, the
 * extra background-start dialog on a device set up with a particular manufacturer and UI-version
 * property, and PermissionUtil's storage request with its rationale dialog. Each test resets
 * singletons first and, where it needs them, grants permissions through Device before the activity
 * starts.
 */
package com.privenex.boostify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privenex.boostify.appstate.AppStateSettings;
import com.privenex.boostify.permission.PermissionCallbacks;
import com.privenex.boostify.permission.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The permission checks before a close run and the dialogs that lead to the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    /**
     * Clicks the positive button of the latest dialog, idles the looper so the click's work runs,
     * and returns the next activity intent the activity started, or null if it started none.
     */
    static Intent pressOpenSettings(MainActivity activity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutTheAccessibilityServiceItsSettingsAreOffered() {
        MainActivity activity = MainActivityTest.start();

        assertFalse(activity.checkConstraints());
        // With neither permission granted, the accessibility request is the dialog shown.
        assertSame(activity.mRequestAccessibilityPermissionDialog, ShadowDialog.getLatestDialog());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, pressOpenSettings(activity).getAction());
    }

    @Test
    public void withoutTheOverlayPermissionItsSettingsAreOffered() {
        Device.grantPermissions();
        // grantPermissions also allows overlays, so overlays are turned off again here to leave
        // only that permission missing.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = MainActivityTest.start();

        assertFalse(activity.checkConstraints());
        assertSame(activity.mRequestOverlayPermissionDialog, ShadowDialog.getLatestDialog());
        Intent settings = pressOpenSettings(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The overlay settings intent points at the app's own package through a package: URI.
        assertEquals("package:com.privenex.boostify", settings.getDataString());
    }

    @Test
    public void withBothPermissionsTheRunMayStart() {
        Device.grantPermissions();
        assertTrue(MainActivityTest.start().checkConstraints());
    }

    @Test
    public void permissionActionsShowTheirDialogs() {
        MainActivity activity = MainActivityTest.start();

        // Action intents passed to onNewIntent raise their own dialogs; the accessibility-error
        // dialog also leads to the accessibility settings.
        activity.onNewIntent(new Intent(MainActivity.ACTION_ACCESSIBILITY_ERROR));
        assertSame(activity.mAccessibilityErrorDialog, ShadowDialog.getLatestDialog());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, pressOpenSettings(activity).getAction());

        // With nothing granted, the check-permissions action shows the accessibility request
        // again.
        activity.onNewIntent(new Intent(MainActivity.ACTION_CHECK_PERMISSIONS));
        assertSame(activity.mRequestAccessibilityPermissionDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onMiuiTheBackgroundStartAndAppStateDialogsAreShown() {
        // The manufacturer and UI-version property set up the special device case, and the app op
        // is set to MODE_IGNORED for this app's uid and package.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(10021, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        // One recorded closed app is the precondition for the app-state dialog read below.
        AppStateSettings.i().addClosedApps(Arrays.asList("com.example.mail"));

        MainActivity activity = MainActivityTest.start();
        // Resumed without the accessibility service while closed apps are recorded.
        AlertDialog appState = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Turn on the accessibility service of Boostify, so that it can close apps",
                ((TextView) appState.findViewById(android.R.id.message)).getText().toString());

        Device.grantPermissions();
        // With both permissions granted, checkConstraints returns true, yet on this device it
        // still shows the background-start dialog.
        assertTrue(activity.checkConstraints());
        assertSame(activity.mRequestBackgroundActivityPermissionDialog, ShadowDialog.getLatestDialog());
    }

    /**
     * A screen that asks for the storage permissions.
     */
    public static class StorageFragment extends Fragment implements PermissionCallbacks {
        /**
         * Collects the permissions reported to onPermissionsGranted, while mResultCode keeps the
         * request code of the last forwarded result.
         */
        final List<String> mGranted = new ArrayList<>();
        int mResultCode;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            mResultCode = requestCode;
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            mGranted.addAll(perms);
        }
    }

    @Test
    public void storagePermissionsAreAskedWithARationale() {
        MainActivity activity = MainActivityTest.start();
        StorageFragment fragment = new StorageFragment();
        // commitNow attaches the fragment at once, so its child fragment manager can hold the
        // rationale dialog.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();

        // With a rationale wanted for READ_EXTERNAL_STORAGE, requestStoragePermissions puts up the
        // rationale dialog under the FRAGMENT_DIALOG tag.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        PermissionUtil.requestStoragePermissions(activity, fragment);
        fragment.getChildFragmentManager().executePendingTransactions();
        PermissionUtil.PermissionRationaleDialog rationale = (PermissionUtil.PermissionRationaleDialog)
                fragment.getChildFragmentManager().findFragmentByTag(PermissionUtil.FRAGMENT_DIALOG);
        // OK asks the system, and its answer comes back to the asking screen.
        ((AlertDialog) rationale.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity receives the shadow's recorded request with two grant results of 0, which
        // is PERMISSION_GRANTED. The fragment must then hold request code 11, which shows the
        // result was routed to it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
        assertEquals(11, fragment.mResultCode);

        // With the storage permissions granted up front, the second request reports them to
        // onPermissionsGranted, and two are expected in mGranted.
        shadowOf(activity.getApplication()).grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
        PermissionUtil.requestStoragePermissions(activity, fragment);
        assertEquals(2, fragment.mGranted.size());
    }
}
