/*
 * Robolectric tests of AppAccessibilityService against a reset Device that has the Settings app
 * and one user app installed. The first test checks that connecting the service clears the stored
 * closed apps and every pending job. The second checks that an accessibility event reaches a
 * running force-stop task only after CloseAppsService.enableUiTasking is given that task's
 * manager. The third checks that, on a device reporting MIUI, an event from a closed app's package
 * takes that app off the closed list.
 */
package com.privenex.boostify.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.boostify.Device;
import com.privenex.boostify.appstate.AppStateSettings;
import com.privenex.uitasks.UiTaskManager;
import com.privenex.uitasks.UiTaskUtil;
import com.privenex.uitasks.forcestop.ForceStopTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {
    static final String MAIL = "com.example.mail";

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.installSettingsApp();
        Device.installApp(MAIL, "Mail", false, true);
    }

    @Test
    public void connectingResetsClosedAppsAndCancelsJobs() throws Exception {
        // A closed-app record and a scheduled close job both exist before connecting, so the
        // assertions below show that connecting removes both.
        AppStateSettings.i().addClosedApps(Arrays.asList(MAIL));
        ServerManager.closeApps(Arrays.asList(MAIL));

        AppAccessibilityService service = Device.connectAccessibilityService();

        // Connecting makes the service the instance that i() returns.
        assertEquals(service, AppAccessibilityService.i());
        assertTrue(AppAccessibilityService.isValid());
        assertTrue(AppStateSettings.i().getClosedApps().isEmpty());
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void eventsReachTheRunOnlyWhileUiTaskingIsOn() throws Exception {
        AppAccessibilityService service = Device.connectAccessibilityService();
        // The close service is set up here and destroyed at the end, so it lives through the whole
        // exchange.
        CloseAppsService closeService = Robolectric.setupService(CloseAppsService.class);
        UiTaskManager manager = new UiTaskManager(service);
        manager.execute(Collections.singletonList(new ForceStopTask(MAIL)), null);
        // Waits until the task is running, so the screens below arrive during the run.
        Device.waitFor(() -> manager.isRunning());

        // This screen is sent before enableUiTasking, so its button must stay unclicked, as the
        // last assertion checks.
        AccessibilityNodeInfo ignored = Device.button("Force stop", true);
        service.onAccessibilityEvent(Device.event(UiTaskUtil.PACKAGE_SETTINGS, Device.screen(ignored)));

        CloseAppsService.enableUiTasking(manager);
        AccessibilityNodeInfo forwarded = Device.button("Force stop", true);
        service.onAccessibilityEvent(Device.event(UiTaskUtil.PACKAGE_SETTINGS, Device.screen(forwarded)));
        // The forwarded button's click is waited for rather than asserted at once.
        Device.waitFor(() -> Device.clicked(forwarded));
        assertFalse(Device.clicked(ignored));

        manager.release();
        closeService.onDestroy();
    }

    @Test
    public void onMiuiOpenedAppsAreRecorded() throws Exception {
        // The manufacturer and the MIUI version property are set before the service is created.
        // This service is set up directly instead of being connected, unlike in the other tests.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        AppStateSettings.i().addClosedApps(Arrays.asList(MAIL));
        AppAccessibilityService service = Robolectric.setupService(AppAccessibilityService.class);

        // The event comes from the closed app's own package and carries an empty screen.
        service.onAccessibilityEvent(Device.event(MAIL, Device.screen()));

        assertFalse(AppStateSettings.i().isAppClosed(MAIL));
    }
}
