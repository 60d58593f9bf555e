/*
 * Tests tasks run through a real UiTaskManager, which starts Settings activities and acts on the
 * windows it is shown. Each test picks the started intents off Robolectric's activity queue and
 * feeds window-state events built with Device's node helpers. Because the manager reports
 * asynchronously, the test polls with Device.waitFor on what the listener records in mCompleted,
 * mFailed and mAppLock. Before each test, the Settings app and the mail app are installed and a
 * fresh manager is made; after it, the manager is released.
 */
package com.privenex.uitasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.boostify.Device;
import com.privenex.uitasks.checkForceStopped.CheckForceStoppedTask;
import com.privenex.uitasks.clearCache.legacy.MainStageLegacy;
import com.privenex.uitasks.forcestop.ConfirmStage;
import com.privenex.uitasks.forcestop.ForceStopTask;
import com.privenex.uitasks.forcestop.MainStage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tasks run through a real UiTaskManager, fed the Settings screens they open as window events.
 */
@RunWith(RobolectricTestRunner.class)
public class UiTasksTest {
    /**
     * The package whose details page the tasks open.
     */
    static final String APP = "com.example.mail";
    static final String SETTINGS = UiTaskUtil.PACKAGE_SETTINGS;

    UiTaskManager mManager;
    /**
     * Entries read "<task id> done" or "<task id> failed". The listener adds them on the manager's
     * side while the test thread polls the list.
     */
    final List<String> mCompleted = new CopyOnWriteArrayList<>();
    /**
     * Package of the last app lock reported; it stays null until one is.
     */
    volatile String mAppLock;
    /**
     * Failed tasks of the last finished run. null means no run has finished yet, so tests set it
     * back to null before starting another.
     */
    volatile List<UiTask> mFailed;

    final UiTaskManager.TaskListener mListener = new UiTaskManager.TaskListener() {
        @Override
        public void onTaskStarted(UiTask task, float progress) {
        }

        @Override
        public void onTaskCompleted(UiTask task, float progress, boolean success) {
            mCompleted.add(task.getId() + (success ? " done" : " failed"));
        }

        @Override
        public void onTasksCompleted(boolean isSuccess, List<UiTask> failedTasks) {
            // Every run is checked: success holds exactly when no task failed.
            assertEquals(failedTasks.isEmpty(), isSuccess);
            mFailed = failedTasks;
        }

        @Override
        public void onAppLockDetected(String secApp) {
            mAppLock = secApp;
        }
    };

    @Before
    public void setUp() {
        Device.installSettingsApp();
        Device.installApp(APP, "Mail", false, true);
        mManager = new UiTaskManager(null);
    }

    @After
    public void tearDown() {
        mManager.release();
    }

    void run(UiTask... tasks) throws Exception {
        // Returns only once isRunning() is true, so the events fed afterwards reach a running
        // manager.
        mManager.execute(Arrays.asList(tasks), mListener);
        Device.waitFor(() -> mManager.isRunning());
    }

    void feed(String pkg, AccessibilityNodeInfo screen) {
        // The manager receives a copy of the screen as a window-state change coming from pkg.
        mManager.onAccessibilityEvent(pkg, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, AccessibilityNodeInfo.obtain(screen));
    }

    /**
     * The next activity the tasks started, waited for.
     */
    Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity pops the queue, so each call takes one intent. The assignment
        // inside the condition keeps the intent it popped.
        Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void forceStopClicksForceStopThenOk() throws Exception {
        ForceStopTask task = new ForceStopTask(APP);
        run(task);
        Intent details = nextStarted();
        // The task opens the app's details page through a "package:" URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + APP, details.getDataString());

        // With true the task clicks this button; with false, as in stoppedAppIsSkippedAsDone, it
        // leaves it alone and counts the app as stopped.
        AccessibilityNodeInfo forceStop = Device.button("Force stop", true);
        feed(SETTINGS, Device.screen(forceStop));
        Device.waitFor(() -> Device.clicked(forceStop));
        // After the click the task moves on to ConfirmStage and keeps MainStage as its previous
        // stage.
        Device.waitFor(() -> task.getActiveStage() instanceof ConfirmStage);
        assertTrue(task.getPreviousStage() instanceof MainStage);

        AccessibilityNodeInfo ok = Device.button("OK", true);
        feed(SETTINGS, Device.screen(ok));
        Device.waitFor(() -> !mCompleted.isEmpty());
        assertTrue(Device.clicked(ok));
        assertEquals(APP + " done", mCompleted.get(0));
    }

    @Test
    public void stoppedAppIsSkippedAsDone() throws Exception {
        run(new ForceStopTask(APP));
        nextStarted();
        // With false, the task completes as done without a click.
        AccessibilityNodeInfo forceStop = Device.button("Force stop", false);
        feed(SETTINGS, Device.screen(forceStop));
        Device.waitFor(() -> !mCompleted.isEmpty());
        assertEquals(APP + " done", mCompleted.get(0));
        assertFalse(Device.clicked(forceStop));
    }

    @Test
    public void appLockCoveringSettingsIsReported() throws Exception {
        String lock = "com.example.lock";
        String lockActivity = lock + ".LockActivity";
        Device.installApp(lock, "Lock", false, true);
        // Registers the lock's activity with the package manager, so the window class fed below
        // names a known activity.
        Device.packageManager().addActivityIfNotPresent(new ComponentName(lock, lockActivity));
        run(new ForceStopTask(APP));
        nextStarted();

        // Each time the lock covers the details page, the page is brought back.
        for (int i = 0; i < TaskStage.RESHOW_STAGE_MAX_COUNT; i++) {
            // Each lock window, up to RESHOW_STAGE_MAX_COUNT, brings the details page back with
            // FLAG_ACTIVITY_REORDER_TO_FRONT.
            feed(lock, Device.node(lockActivity, null, true));
            Intent reshown = nextStarted();
            assertTrue((reshown.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        }
        // No lock is reported while reshows remain.
        assertNull(mAppLock);

        // One window past the limit is reported as an app lock, and the task does not complete.
        feed(lock, Device.node(lockActivity, null, true));
        Device.waitFor(() -> lock.equals(mAppLock));
        assertTrue(mCompleted.isEmpty());
    }

    @Test
    public void checkForceStoppedReadsTheButton() throws Exception {
        // Two tasks for the same app run one after the other, and each opens the details page
        // again.
        CheckForceStoppedTask stopped = new CheckForceStoppedTask(APP);
        CheckForceStoppedTask running = new CheckForceStoppedTask(APP);
        run(stopped, running);
        nextStarted();
        feed(SETTINGS, Device.screen(Device.button("Force stop", false)));
        // The first task saw the button given false and reads the app as stopped; the second saw
        // true and reads it as running.
        Device.waitFor(() -> mCompleted.size() == 1);
        nextStarted();
        feed(SETTINGS, Device.screen(Device.button("Force stop", true)));
        Device.waitFor(() -> mCompleted.size() == 2);

        assertTrue(stopped.isAppStopped());
        assertFalse(running.isAppStopped());
    }

    @Test
    public void clearCacheLegacyClicksClearCache() throws Exception {
        // A bare task made of the single legacy stage.
        UiTask task = new UiTask();
        task.addStage(new MainStageLegacy(task, APP));
        run(task);
        assertEquals("package:" + APP, nextStarted().getDataString());

        AccessibilityNodeInfo clearCache = Device.button("Clear cache", true);
        feed(SETTINGS, Device.screen(clearCache));
        Device.waitFor(() -> !mCompleted.isEmpty());
        assertTrue(Device.clicked(clearCache));
        assertTrue(mCompleted.get(0).endsWith(" done"));
    }

    @Test
    public void clearCacheOpensStorageEntry() throws Exception {
        UiTask task = new UiTask();
        // Named in full, because MainStage is imported from forcestop.
        task.addStage(new com.privenex.uitasks.clearCache.v23.MainStage(task, APP));
        run(task);
        nextStarted();

        // The entry is a clickable row holding its title.
        AccessibilityNodeInfo storage = Device.node("android.widget.LinearLayout", null, true,
                Device.node("android.widget.TextView", "Storage", true));
        feed(SETTINGS, Device.screen(Device.node("android.widget.TextView", "App info", true), storage));
        Device.waitFor(() -> !mCompleted.isEmpty());
        assertTrue(Device.clicked(storage));
    }

    @Test
    public void eachRunReportsItsOwnFailures() throws Exception {
        // An empty list still ends with a report, with no failed tasks.
        mManager.execute(Arrays.<UiTask>asList(), mListener);
        Device.waitFor(() -> mFailed != null);
        assertTrue(mFailed.isEmpty());

        // A single task that times out is reported failed.
        mFailed = null;
        // No screen is fed, so the task runs out of its 50 ms and is the one failure reported.
        UiTask timedOut = new ForceStopTask(APP).setTimeout(50);
        mManager.execute(timedOut, mListener);
        Device.waitFor(() -> mFailed != null);
        assertEquals(Arrays.asList(timedOut), mFailed);

        // The next run does not inherit that failure.
        mFailed = null;
        // This run succeeds, and its empty list shows that the earlier timeout was not carried
        // over.
        run(new ForceStopTask(APP));
        nextStarted();
        feed(SETTINGS, Device.screen(Device.button("Force stop", false)));
        Device.waitFor(() -> mFailed != null);
        assertTrue(mFailed.isEmpty());
    }

    @Test
    public void aPausedChainResumesAfterStop() throws Exception {
        // Lets a timed-out task be followed by the next one instead of ending the chain.
        mManager.setContinueTaskChainOnError(true);
        mManager.pause();
        run(new ForceStopTask(APP).setTimeout(50), new ForceStopTask(APP).setTimeout(50));
        // While paused, the first task still times out and reports, but the chain holds before the
        // second.
        Device.waitFor(() -> mCompleted.size() == 1);
        mManager.stop();

        // After stop, both tasks of this run report, while the held second task of the first run
        // never does: 1 + 2 = 3 entries.
        run(new ForceStopTask(APP).setTimeout(50), new ForceStopTask(APP).setTimeout(50));
        Device.waitFor(() -> mFailed != null);
        assertEquals(3, mCompleted.size());
        // Not running once the run has reported its failures.
        assertFalse(mManager.isRunning());
    }

    @Test
    public void stagesAreRemovedByTag() {
        ForceStopTask task = new ForceStopTask(APP);
        // Initialized with a context, though never run.
        task.initialize(RuntimeEnvironment.getApplication());
        // After the stage found by its tag is removed, that tag reads as not enabled while
        // MainStage stays enabled.
        task.removeStage(task.getStage(ConfirmStage.TAG));
        assertFalse(task.isStageEnabled(ConfirmStage.TAG));
        assertTrue(task.isStageEnabled(MainStage.TAG));
    }
}
