/*
 * Fakes a device under Robolectric for the app's tests. It installs packages into the shadow
 * package manager, serves the Settings app's string resources, builds sealed accessibility node
 * trees and events, grants the accessibility and overlay permissions, and pumps the main looper
 * while background work runs. reset clears static singletons by reflection, and the test classes
 * call it first in setUp. The install and grant helpers act on the current RuntimeEnvironment
 * application, so they belong after reset and before the activity or service under test starts.
 */
package com.privenex.boostify;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceClient;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Binder;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.boostify.appstate.AppStateSettings;
import com.privenex.boostify.db.DbHelper;
import com.privenex.boostify.logic.AppAccessibilityService;
import com.privenex.boostify.logic.CloseAppsService;
import com.privenex.boostify.logic.ServerSettings;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.prefs.SettingsHelperOld;
import com.privenex.uitasks.UiTaskUtil;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Plays the device under Robolectric: installed apps, granted permissions, and waiting while the
 * app's background threads and main looper work.
 */
public class Device {

    /**
     * Shadow of the current application's package manager; the installs and intent filters added
     * through it are what that application's PackageManager then reports.
     */
    public static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * A running app; a system app when system is true, launchable when it has a launcher activity.
     */
    public static void installApp(String pkg, String label, boolean system, boolean launchable) {
        // Both PackageInfo and its ApplicationInfo carry the package name. The label goes into
        // nonLocalizedLabel so loadLabel returns it without a resource lookup.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        // FLAG_SYSTEM is the only flag ever set, so a user app has flags 0.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packageManager().installPackage(info);
        // A launchable app gets an activity named pkg + ".Main", for example
        // com.example.mail.Main, with a MAIN/LAUNCHER filter, so launcher-intent queries return
        // it.
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            packageManager().addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager().addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * The Settings app, with the texts of its buttons and entries that the tasks read.
     */
    public static void installSettingsApp() {
        installApp(UiTaskUtil.PACKAGE_SETTINGS, "Settings", true, true);
        // getIdentifier maps a name to its index plus one, so force_stop is 1 and storage_settings
        // is 4, and an unknown name gives 0. getString maps back with id - 1, so id 1 returns
        // "Force stop". The two lists must keep the same length and order.
        final List<String> names = Arrays.asList("force_stop", "dlg_ok", "clear_cache_btn_text", "storage_settings");
        final List<String> texts = Arrays.asList("Force stop", "OK", "Clear cache", "Storage");
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // Putting this object into ShadowPackageManager's resources map under the Settings package
        // makes it the Resources served for that package.
        ShadowPackageManager.resources.put(UiTaskUtil.PACKAGE_SETTINGS,
                new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        return names.indexOf(name) + 1;
                    }

                    @Override
                    public String getString(int id) {
                        // An id outside 1 to 4, including the 0 an unknown name yields, throws
                        // IndexOutOfBoundsException here.
                        return texts.get(id - 1);
                    }
                });
    }

    /**
     * A node of a screen, sealed as the system hands it over.
     */
    public static AccessibilityNodeInfo node(String className, String text, boolean enabled, AccessibilityNodeInfo... children) {
        // Every node is marked clickable, so click-based searches can pick any of them. Children
        // are attached through the shadow, before the node is sealed.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setEnabled(enabled);
        node.setClickable(true);
        for (AccessibilityNodeInfo child : children)
            shadowOf(node).addChild(child);
        // Sealing comes last because setters on a sealed node throw IllegalStateException, as they
        // do on nodes the system delivers.
        node.setSealed(true);
        return node;
    }

    public static AccessibilityNodeInfo button(String text, boolean enabled) {
        return node("android.widget.Button", text, enabled);
    }

    public static AccessibilityNodeInfo screen(AccessibilityNodeInfo... children) {
        return node("android.widget.FrameLayout", null, true, children);
    }

    /**
     * True once ACTION_CLICK was performed on the node at least once, for example by a task's
     * performClick; the shadow records every performed action.
     */
    public static boolean clicked(AccessibilityNodeInfo node) {
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * The user turned on the app's accessibility service and allowed the overlay.
     */
    public static void grantPermissions() {
        // ENABLED_ACCESSIBILITY_SERVICES holds package/class entries; this one names the app's own
        // service class.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.privenex.boostify/" + AppAccessibilityService.class.getName());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Drops the stores', services' and event bus's singletons that an earlier test left, so that
     * each test starts on its own application.
     */
    public static void reset() throws Exception {
        // Each listed class must declare a static field named sInstance, or getDeclaredField
        // throws NoSuchFieldException and setUp fails. Setting it to null drops the instance an
        // earlier test left.
        for (Class<?> type : new Class<?>[]{SettingsHelper.class, SettingsHelperOld.class, ServerSettings.class,
                AppStateSettings.class, AppAccessibilityService.class, CloseAppsService.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The database helper is renewed through its own method rather than through a field.
        DbHelper.reloadInstance();
        // EventBus keeps its default bus in the static defaultInstance; nulling it makes
        // getDefault build a new bus, without the subscribers of earlier tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Binds the accessibility service and connects it the way the system does.
     */
    public static AppAccessibilityService connectAccessibilityService() throws Exception {
        // setupService creates the service and runs onCreate. The system's connection is then
        // played by calling init on the client interface from onBind, with a stub connection whose
        // getServiceInfo returns an empty info, connection id 1 and a new window token.
        AppAccessibilityService service = Robolectric.setupService(AppAccessibilityService.class);
        final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        IAccessibilityServiceClient.Stub.asInterface(service.onBind(new Intent()))
                .init(new IAccessibilityServiceConnection.Default() {
                    @Override
                    public AccessibilityServiceInfo getServiceInfo() {
                        return info;
                    }
                }, 1, new Binder());
        // init hands its work to the main looper, so idling it lets the connection finish before
        // the service is returned.
        ShadowLooper.idleMainLooper();
        return service;
    }

    /**
     * The parameters the job scheduler hands the job service for the pending job.
     */
    public static JobParameters pendingJobParameters() throws Exception {
        // Takes the first pending job, so the wanted job must come first in that list; with no
        // pending job, get(0) throws IndexOutOfBoundsException.
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // Instead of one fixed signature, the first declared constructor with at least three
        // parameters is filled by type. The PersistableBundle gets the job's extras, every int
        // gets the job id, every boolean gets false and any other type stays null.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length < 3)
                continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == PersistableBundle.class)
                    args[i] = job.getExtras();
                else if (types[i] == int.class)
                    args[i] = job.getId();
                else if (types[i] == boolean.class)
                    args[i] = false;
            }
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        }
        // Reached only when no declared constructor has three or more parameters.
        throw new AssertionError("no JobParameters constructor");
    }

    /**
     * A window event of the package, whose source is the screen.
     */
    public static AccessibilityEvent event(String pkg, AccessibilityNodeInfo screen) {
        // The shadow record makes the event's getSource return the given screen node.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(screen);
        return event;
    }

    /**
     * Lets the clock run with the app's threads until the condition holds; fails after five
     * seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each step, so one that already holds returns at once.
        // Each step sleeps 10 ms of real time for background threads and advances the main looper
        // by 10 ms; 500 steps of 10 ms make the five seconds.
        for (int i = 0; !condition.call(); i++) {
            if (i == 500)
                throw new AssertionError("condition not met in time");
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
