package com.privenex.boostify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privenex.boostify.permission.PermissionCallbacks;
import com.privenex.boostify.permission.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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

    static Intent pressOpenSettings(MainActivity activity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutTheAccessibilityServiceItsSettingsAreOffered() {
        MainActivity activity = MainActivityTest.start();

        assertFalse(activity.checkConstraints());
        assertSame(activity.mRequestAccessibilityPermissionDialog, ShadowDialog.getLatestDialog());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, pressOpenSettings(activity).getAction());
    }

    @Test
    public void withoutTheOverlayPermissionItsSettingsAreOffered() {
        Device.grantPermissions();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = MainActivityTest.start();

        assertFalse(activity.checkConstraints());
        assertSame(activity.mRequestOverlayPermissionDialog, ShadowDialog.getLatestDialog());
        Intent settings = pressOpenSettings(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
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

        activity.onNewIntent(new Intent(MainActivity.ACTION_ACCESSIBILITY_ERROR));
        assertSame(activity.mAccessibilityErrorDialog, ShadowDialog.getLatestDialog());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, pressOpenSettings(activity).getAction());

        activity.onNewIntent(new Intent(MainActivity.ACTION_CHECK_PERMISSIONS));
        assertSame(activity.mRequestAccessibilityPermissionDialog, ShadowDialog.getLatestDialog());
    }

    /**
     * A screen that asks for the storage permissions.
     */
    public static class StorageFragment extends Fragment implements PermissionCallbacks {
        final List<String> mGranted = new ArrayList<>();

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            mGranted.addAll(perms);
        }
    }

    @Test
    public void storagePermissionsAreAskedWithARationale() {
        MainActivity activity = MainActivityTest.start();
        StorageFragment fragment = new StorageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        PermissionUtil.requestStoragePermissions(activity, fragment);
        fragment.getChildFragmentManager().executePendingTransactions();
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag(PermissionUtil.FRAGMENT_DIALOG)
                instanceof PermissionUtil.PermissionRationaleDialog);

        shadowOf(activity.getApplication()).grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
        PermissionUtil.requestStoragePermissions(activity, fragment);
        assertEquals(2, fragment.mGranted.size());
    }
}
