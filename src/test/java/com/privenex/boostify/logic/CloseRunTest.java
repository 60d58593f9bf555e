/*
 * Each test schedules a close and then plays the system's part. startJob creates CloseAppsService
 * and hands it the pending job's parameters. forceStop answers each app-details page the run
 * starts by feeding the connected accessibility service a Settings screen with Force stop, then an
 * OK dialog. overlays reads the views held by the window manager, which is how the tests find the
 * progress overlay and see it removed. nextStarted takes started activity intents off the queue
 * one at a time, so every page the run opens must be consumed in order.
 */
package com.privenex.boostify.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.boostify.Device;
import com.privenex.boostify.MainActivity;
import com.privenex.boostify.R;
import com.privenex.boostify.db.AppEntity;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.shortcuts.ShortcutReceiverActivity;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTaskUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The close run as the system drives it: the job service started for the scheduled job, and the
 * accessibility service fed the Settings screens that the run opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseRunTest {
    static final String MAIL = "com.example.mail";
    static final String MUSIC = "com.example.music";
    static final String SETTINGS = UiTaskUtil.PACKAGE_SETTINGS;

    AppAccessibilityService mAccessibility;
    /**
     * Stays null unless a test starts the job itself, and tearDown then has nothing to stop.
     */
    CloseAppsService mService;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.installSettingsApp();
        Device.installApp(MAIL, "Mail", false, true);
        Device.installApp(MUSIC, "Music", false, true);
        Device.grantPermissions();
        mAccessibility = Device.connectAccessibilityService();
    }

    @After
    public void tearDown() {
        if (mService != null) {
            // The run is stopped before the service is destroyed.
            mService.stopCloseAction();
            mService.onDestroy();
        }
    }

    List<View> overlays() {
        // Reads the views added through the window manager of the accessibility service's base
        // context.
        return ((ShadowWindowManagerImpl) Shadow.extract(mAccessibility.getBaseContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    Intent nextStarted() throws Exception {
        // A one-slot array is used because the lambda cannot assign a local; each poll takes the
        // next started intent and stops once one is present.
        final Intent[] next = new Intent[1];
        Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The system creates the job service for the scheduled job and starts it.
     */
    void startJob() throws Exception {
        mService = Robolectric.setupService(CloseAppsService.class);
        mService.onStartJob(Device.pendingJobParameters());
        // One window-manager view means the overlay is up.
        Device.waitFor(() -> overlays().size() == 1);
    }

    /**
     * Waits for the app's details page, then clicks through Force stop and OK.
     */
    void forceStop(String pkg) throws Exception {
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page must be for the app given, addressed by a package: URI.
        assertEquals("package:" + pkg, details.getDataString());

        AccessibilityNodeInfo forceStop = Device.button("Force stop", true);
        mAccessibility.onAccessibilityEvent(Device.event(SETTINGS, Device.screen(forceStop)));
        Device.waitFor(() -> Device.clicked(forceStop));
        AccessibilityNodeInfo ok = Device.button("OK", true);
        // The dialog may take a moment to be awaited: it is shown again until it is clicked.
        Device.waitFor(() -> {
            mAccessibility.onAccessibilityEvent(Device.event(SETTINGS, Device.screen(ok)));
            // Pauses between redeliveries so the run has time to start waiting for the dialog.
            Thread.sleep(20);
            return Device.clicked(ok);
        });
    }

    @Test
    public void closeRunForceStopsEachAppBehindTheOverlay() throws Exception {
        ServerManager.closeApps(Arrays.asList(MAIL, MUSIC));
        startJob();
        // The view is read once, and its text is polled below as the run advances.
        DonutProgress progress = overlays().get(0).findViewById(R.id.progress);

        forceStop(MAIL);
        // The run has three steps, the two apps and then Settings itself, so one done shows 33%
        // and two done show 66%.
        Device.waitFor(() -> "33%".equals(progress.getText()));
        forceStop(MUSIC);
        Device.waitFor(() -> "66%".equals(progress.getText()));
        // Settings is force-stopped last, after the listed apps.
        forceStop(SETTINGS);

        Device.waitFor(() -> shadowOf(mService).getIsJobFinished());
        Device.waitFor(() -> overlays().isEmpty());
        // When the run ends, MainActivity is started.
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), nextStarted().getComponent());
    }

    @Test
    public void lowRamDeviceRunsWithoutTheOverlay() throws Exception {
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        ServerManager.closeApps(Arrays.asList(MAIL, MUSIC));
        // startJob is not used here, because it waits for an overlay and on a low-RAM device none
        // is added.
        mService = Robolectric.setupService(CloseAppsService.class);
        mService.onStartJob(Device.pendingJobParameters());

        forceStop(MAIL);
        forceStop(MUSIC);
        forceStop(SETTINGS);

        Device.waitFor(() -> shadowOf(mService).getIsJobFinished());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void homeStopsTheRun() throws Exception {
        String launcher = "com.example.launcher";
        Device.installApp(launcher, "Launcher", false, false);
        ComponentName home = new ComponentName(launcher, launcher + ".Home");
        // The activity is registered with MAIN, HOME and DEFAULT so the launcher resolves as the
        // home screen.
        Device.packageManager().addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Device.packageManager().addIntentFilterForActivity(home, filter);

        ServerManager.closeApps(Arrays.asList(MAIL, MUSIC));
        startJob();
        // Consumes the first details page; the next event then comes from the home screen instead
        // of Settings.
        nextStarted();
        mAccessibility.onAccessibilityEvent(Device.event(launcher, Device.screen()));

        Device.waitFor(() -> shadowOf(mService).getIsJobFinished());
        Device.waitFor(() -> overlays().isEmpty());
        assertFalse(CloseAppsService.isUiTaskingEnabled());
    }

    @Test
    public void theOverlaysStopButtonEndsTheRun() throws Exception {
        ServerManager.closeApps(Arrays.asList(MAIL, MUSIC));
        startJob();
        nextStarted();

        // The overlay's close button stops the run early.
        overlays().get(0).findViewById(R.id.close).performClick();

        Device.waitFor(() -> shadowOf(mService).getIsJobFinished());
        Device.waitFor(() -> overlays().isEmpty());
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), nextStarted().getComponent());

        // Once the system has destroyed the service, a new request is scheduled with its own apps.
        mService.onDestroy();
        mService = null;
        // Only MUSIC is asked for now, and the assertion shows nothing from the stopped run is
        // carried into the new job.
        ServerManager.closeApps(Arrays.asList(MUSIC));
        assertEquals(Arrays.asList(MUSIC), Arrays.asList(Device.pendingJobParameters().getExtras().getStringArray(CloseAppsService.ARG_APPS)));
    }

    @Test
    public void appLockSwitchesTheOverlayToItsErrorLayout() throws Exception {
        String lock = "com.example.lock";
        Device.installApp(lock, "Lock", false, true);
        Device.packageManager().addActivityIfNotPresent(new ComponentName(lock, lock + ".LockActivity"));
        ServerManager.closeApps(Arrays.asList(MAIL));
        startJob();
        nextStarted();

        View overlay = overlays().get(0);
        // The details page is brought back over the lock as often as allowed, then the lock is reported.
        for (int i = 0; i <= TaskStage.RESHOW_STAGE_MAX_COUNT; i++) {
            // A node whose class is the lock activity, shown in the lock's package.
            mAccessibility.onAccessibilityEvent(Device.event(lock, Device.node(lock + ".LockActivity", null, true)));
            if (i < TaskStage.RESHOW_STAGE_MAX_COUNT)
                nextStarted();
        }
        Device.waitFor(() -> overlay.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // The error layout replaces the main layout.
        assertEquals(View.GONE, overlay.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void shortcutClosesRunningAppsLessTheWhitelist() throws Exception {
        // Whitelisting MUSIC leaves MAIL as the only app in the shortcut's run.
        ExceptionAppDB.add(new AppEntity(MUSIC));
        Robolectric.buildActivity(ShortcutReceiverActivity.class,
                new Intent(ShortcutReceiverActivity.ACTION_CLOSE)).setup();
        startJob();

        // forceStop consumes the details page itself here, since no nextStarted call comes before
        // it.
        forceStop(MAIL);
        forceStop(SETTINGS);
        Device.waitFor(() -> shadowOf(mService).getIsJobFinished());
        // Started from the shortcut, the run shows no result screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
