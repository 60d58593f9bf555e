/*
 * Sorts installed packages into user apps, launchable system apps and non-launchable system
 * services, and splits each group into stopped and running by the package's stopped flag. Every
 * public getter funnels into the thirteen-argument getApps, where a null list or map means that
 * group is not wanted, and results are appended as package names or as name-to-label entries. This
 * app, disabled packages and packages marked secured or unclosable in ServerSettings are dropped
 * from all groups. The fixed name lists and the icon-hash essential check drop packages only from
 * the two system groups, and the essential verdict is stored per package through ServerSettings so
 * a package's icon is not hashed again once a verdict exists.
 */
package com.privenex.boostify.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.privenex.boostify.App;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.FeatureHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.XiaomiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemUtil {
    public static String TAG = SystemUtil.class.getSimpleName();
    /**
     * Icon hash strings compared against GraphicsHelper.getIconMd5 results, and only the Android
     * Go branch of getApps looks them up. The list is static and shared across calls. getApps
     * appends the platform default icon's hash only when that hash is non-empty and not already
     * present, so that step never adds a duplicate.
     */
    static List<String> systemIconHashes = new ArrayList<>();

    static
    {
        systemIconHashes.add("c3d0ee291f87f9ddb0c3254ef19524");
        systemIconHashes.add("833884726efa6ecae6f62c6a6b131bd1");
        systemIconHashes.add("9899cd5b5fcda1e446a3aa1042c264");
        systemIconHashes.add("68cc85ca80129d44b3146136e3f8395d");
        systemIconHashes.add("cb3a45ba4b320622ede2803dbe9065");
        systemIconHashes.add("c5dfd6104f32d63e452fe23bcbf8f14e");
        systemIconHashes.add("5e21371adc349f752214a80b9b4be67");
        systemIconHashes.add("22e38826c783596b2d320f8bd495095");
        systemIconHashes.add("88883db693e610faa8df2ca291a13e4");
        systemIconHashes.add("2685566c278fed99b78035f4df612c93");
        systemIconHashes.add("41215726aef87b1124527eba0ed65");
        systemIconHashes.add("6e34a62d5eaebd59b4c74f9f8cef31");
        systemIconHashes.add("258613570c754c8d2dca9866052ca5");
        systemIconHashes.add("89a668bf3b84dc77a52b62fd2f88e1f");
        systemIconHashes.add("3bad6d87dd3e48ee6167f72a652ed68");
    }

    /**
     * Exact package names that getApps keeps out of the system app and system service groups. User
     * apps are sorted before this list is checked, so it never affects them, and matching is
     * case-sensitive through List.contains.
     */
    static List<String> exceptionApps = new ArrayList<>();
    static
    {


        // Evaluated once, when the class is first initialised, so App.getContext() must already be
        // usable at that point. The launcher recorded is the one active at that moment, and
        // switching launchers later does not update the list.
        exceptionApps.add(PackageHelper.getActiveLauncher(App.getContext()));
        exceptionApps.add("system_process");
        exceptionApps.add("android");

        exceptionApps.add("com.android.bluetooth");
        exceptionApps.add("com.google.android.googlequicksearchbox");
        exceptionApps.add("com.android.externalstorage");
        exceptionApps.add("com.google.android.webview");

        exceptionApps.add("com.huawei.recsys");
        exceptionApps.add("com.huawei.hiai");
        exceptionApps.add("com.huawei.hwid");
        exceptionApps.add("com.huawei.tips");
        exceptionApps.add("com.huawei.contacts");
        exceptionApps.add("com.huawei.hwvoipservice");
        exceptionApps.add("com.touchtype.swiftkey");
        exceptionApps.add("com.huawei.parentcontrol");
        exceptionApps.add("com.huawei.hiassistantoversea");
        exceptionApps.add("com.android.nfc");
        exceptionApps.add("com.huawei.systemmanager");
        exceptionApps.add("com.swiftkey.swiftkeyconfigurator");
        exceptionApps.add("com.huawei.lbs");


        exceptionApps.add("com.heytap.usercenter");
        exceptionApps.add("com.oppo.gestureservice");

        exceptionApps.add("com.samsung.android.app.aodservice");
        exceptionApps.add("com.samsung.android.app.cocktailbarservice");
        exceptionApps.add("com.sec.android.provider.badge");

        exceptionApps.add("com.google.android.as");

        exceptionApps.add("com.google.android.captiveportallogin");
        exceptionApps.add("com.google.android.documentsui");
        exceptionApps.add("com.samsung.android.honeyboard");


        exceptionApps.add("com.google.android.ext.services");


        exceptionApps.add("com.oppo.oppopowermonitor");
        exceptionApps.add("com.coloros.weather.service");
        exceptionApps.add("com.coloros.athena");
        exceptionApps.add("com.heytap.openid");
        exceptionApps.add("com.google.android.apps.work.oobconfig");

        exceptionApps.add("com.coloros.oppoguardelf");
        exceptionApps.add("com.coloros.notificationmanager");
        exceptionApps.add("com.google.android.modulemetadata");
        exceptionApps.add("com.mediatek.ims");
        exceptionApps.add("com.nearme.statistics.rom");
        exceptionApps.add("com.google.android.gsf");
        exceptionApps.add("com.oppo.resmonitor");
        exceptionApps.add("com.coloros.deepthinker");
        exceptionApps.add("com.heytap.mcs");
        exceptionApps.add("com.coloros.exserviceui");
        exceptionApps.add("com.coloros.securitypermission");
        exceptionApps.add("com.hoffnung");
        exceptionApps.add("com.transsion.smartpanel");


        exceptionApps.add("com.android.quickstep");


    }


        /**
         * Package-name endings that keep a system package out of getApps' system groups. Matching
         * is a plain String.endsWith with no dot boundary, so "android.gms" excludes any name such
         * as "com.example.android.gms". "x.android.inputmethod.latin" ends with
         * "android.inputmethod.latin" but not with "android.inputmethod", so both entries have
         * effect.
         */
        static List<String> exceptionAppsByPostfix = new ArrayList<>();

    static
    {

        exceptionAppsByPostfix.add("android.inputmethod.latin");
        exceptionAppsByPostfix.add("android.inputmethod");
        exceptionAppsByPostfix.add("android.providers.downloads");
        exceptionAppsByPostfix.add("android.providers.contacts");
        exceptionAppsByPostfix.add("android.gms");
        exceptionAppsByPostfix.add("android.mms");
        exceptionAppsByPostfix.add("android.permissioncontroller");
        exceptionAppsByPostfix.add("android.systemui");
        exceptionAppsByPostfix.add("android.phone");
        exceptionAppsByPostfix.add("android.cellbroadcastreceiver");
        exceptionAppsByPostfix.add("android.defcontainer");
        exceptionAppsByPostfix.add("android.settings");
        exceptionAppsByPostfix.add("android.process.media");
        exceptionAppsByPostfix.add("android.process.acore");
        exceptionAppsByPostfix.add("android.SettingsReceiver");

        exceptionAppsByPostfix.add("com.wssyncmldm");

        exceptionAppsByPostfix.add("android.bbc.bbcagent");
        exceptionAppsByPostfix.add("android.sm.policy");
        exceptionAppsByPostfix.add("android.themecenter");
        exceptionAppsByPostfix.add("android.da.daagent");
        exceptionAppsByPostfix.add("android.kgclient");
    }

    /**
     * Uses PowerManager.isInteractive on API 21 and later and falls back to isScreenOn on older
     * releases, where isInteractive is not available.
     */
    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
        boolean screenOn;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            screenOn = pm.isInteractive();
        }else{
            screenOn = pm.isScreenOn();
        }

        return screenOn;
    }

    /**
     * Starts from true, so if the lookup throws, for example for a package that is not installed,
     * the failure is logged and the package is still reported as enabled.
     */
    public static boolean isAppEnabled(String pkg) {
        boolean enabled = true;
        PackageManager pm = App.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            enabled = ai.enabled;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return enabled;
    }

    /**
     * A package counts as a user app only when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is
     * set, so an updated preinstalled app is still a system app. A failed lookup leaves isUserApp
     * false, so unknown packages are not user apps.
     */
    public static boolean isUser(String pkg) {

        boolean isSystemApp = false;
        boolean isUserApp = false;

        PackageManager pm = App.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            isSystemApp = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            isUserApp = !isSystemApp;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return isUserApp;
    }


    /**
     * True only for a system package (the same two flags as isUser) that
     * PackageHelper.isLaunchable reports as launchable. The launchable check is skipped for
     * non-system packages, and any lookup failure returns false.
     */
    public static boolean isSystemApp(String pkg) {

        boolean isSystemApp = false;
        boolean launchable = false;

        PackageManager pm = App.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            isSystemApp = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;

            if(isSystemApp) {
                launchable = PackageHelper.isLaunchable(App.getContext(), pkg);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return isSystemApp && launchable;
    }

    /**
     * Within system packages this is the complement of isSystemApp: the system flags are set and
     * the package is not launchable. A failed lookup leaves isSystemApp false, so the result is
     * false even though launchable also stays false.
     */
    public static boolean isSystemService(String pkg) {

        boolean isSystemApp = false;
        boolean launchable = false;

        PackageManager pm = App.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            isSystemApp = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;

            if(isSystemApp) {
                launchable = PackageHelper.isLaunchable(App.getContext(), pkg);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return isSystemApp && !launchable;
    }

    /**
     * Reads FLAG_STOPPED from ApplicationInfo. Defaults to true, so a package that cannot be
     * looked up is reported as stopped.
     */
    public static boolean isAppStopped(String pkg) {
        boolean stopped = true;
        PackageManager pm = App.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            stopped = (ai.flags & ApplicationInfo.FLAG_STOPPED) != 0;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return stopped;
    }

    public static List<String> getRunningUserApps(Context context) {
        List<String> list = new ArrayList<>();
        getApps(context, null, list, null, null, null, null);
        return list;
    }

    public static List<String> getStoppedUserApps(Context context) {
        List<String> list = new ArrayList<>();
        getApps(context, list, null, null, null, null, null);
        return list;
    }

    public static List<String> getUserApps(Context context) {
        List<String> list = new ArrayList<>();
        // Passing the same list as both the stopped and the running target gathers every
        // qualifying user app into one list, in the order getInstalledPackages returns them.
        // getSystemApps and getSystemServices below do the same for their groups.
        getApps(context, list, list, null, null, null, null);
        return list;
    }
    public static List<String> getRunningSystemApps(Context context) {
        List<String> list = new ArrayList<>();
        getApps(context, null, null, null, list, null, null);
        return list;
    }

    public static List<String> getStoppedSystemApps(Context context) {
        List<String> list = new ArrayList<>();
        getApps(context, null, null, list, null, null, null);
        return list;
    }

    public static List<String> getSystemApps(Context context) {
        List<String> list = new ArrayList<>();
        getApps(context, null, null, list, list, null, null);
        return list;
    }

    public static List<String> getRunningSystemServices(Context context) {
        List<String> list = new ArrayList<>();
        getApps(context, null, null, null, null, null, list);
        return list;
    }

    public static List<String> getSystemServices(Context context) {
        List<String> list = new ArrayList<>();
        getApps(context, null, null, null, null, list, list);
        return list;
    }

    /**
     * Lists-only form: forwards with all six map arguments null, so results are package names
     * without labels.
     */
    public static void getApps(Context context, List<String> stoppedUserApps,
                               List<String> runningUserApps, List<String> stoppedSystemApps,
                               List<String> runningSystemApps, List<String> stoppedSystemServices,
                               List<String> runningSystemServices) {
        getApps(context,
                stoppedUserApps, runningUserApps,
                stoppedSystemApps, runningSystemApps,
                stoppedSystemServices, runningSystemServices,
                null, null,
                null, null,
                null, null);

    }

    /**
     * Maps-only form: each hit is stored as package name to PackageHelper.getAppLabel, which costs
     * one label lookup per entry.
     */
    public static void getAppsWithLabels(Context context, Map<String, String> stoppedUserApps,
                                         Map<String, String> runningUserApps,
                                         Map<String, String> stoppedSystemApps,
                                         Map<String, String> runningSystemApps,
                                         Map<String, String> stoppedSystemServices,
                                         Map<String, String> runningSystemServices) {

        getApps(context,
                null, null,
                null, null,
                null, null,
                stoppedUserApps, runningUserApps,
                stoppedSystemApps, runningSystemApps,
                stoppedSystemServices, runningSystemServices);
    }

    /**
     * For each group a list takes priority over a map: when both are given for the same group,
     * only the list is filled. Targets are appended to and never cleared, and each package is
     * added to at most one target. An exception outside the inner essential-check try is logged
     * and that package is skipped, so one failing package does not stop the scan.
     */
    public static void getApps(Context context, List<String> stoppedUserApps,
                               List<String> runningUserApps, List<String> stoppedSystemApps,
                               List<String> runningSystemApps, List<String> stoppedSystemServices,
                               List<String> runningSystemServices, Map<String, String> stoppedUserAppsMap,
                               Map<String, String> runningUserAppsMap, Map<String, String> stoppedSystemAppsMap,
                               Map<String, String> runningSystemAppsMap, Map<String, String> stoppedSystemServicesMap,
                               Map<String, String> runningSystemServicesMap) {

        PackageManager pm = context.getPackageManager();

        List<PackageInfo> packages = pm.getInstalledPackages(0);

        // The groups wanted are worked out once from the non-null targets. These flags gate the
        // default-icon hashing and the system-package phase below.
        boolean retUserApps = stoppedUserApps != null || runningUserApps != null || stoppedUserAppsMap != null || runningUserAppsMap != null;
        boolean retSystemApps = stoppedSystemApps != null || runningSystemApps != null || stoppedSystemAppsMap != null || runningSystemAppsMap != null;
        boolean retServices = stoppedSystemServices != null || runningSystemServices != null || stoppedSystemServicesMap != null || runningSystemServicesMap != null;

        //Try to retrieve the hash of the default system icon
        String systemIconMd5 = "";
        // The default icon hash is computed only when service groups are wanted, and it stays
        // empty otherwise or when hashing fails. An empty value turns off the whole
        // essential-process check below, so getSystemApps never drops a package as essential while
        // getSystemServices can.
        if (retServices) {
            try {
                Drawable systemIcon = ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
                if (systemIcon != null) {
                    GraphicsHelper.drawableToBitmap(systemIcon);
                }
                systemIconMd5 = GraphicsHelper.getIconMd5(systemIcon);
                // Adding only a non-empty hash that is not yet listed keeps the shared list free
                // of repeats across calls.
                if (!systemIconMd5.isEmpty() && !systemIconHashes.contains(systemIconMd5))
                    systemIconHashes.add(systemIconMd5);
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        for (PackageInfo packageInfo : packages) {
            try {


                // Skips entries with no name and this app itself; the self check ignores case.
                if (packageInfo.packageName == null || packageInfo.packageName.isEmpty() || context.getPackageName().equalsIgnoreCase(packageInfo.packageName))
                    continue;


                // Launchability later splits system apps (launchable) from system services (not
                // launchable), and the filter just below also uses it.
                boolean launchable = PackageHelper.isLaunchable(context, packageInfo.packageName);

                //we have to do this because in miui, almost all package, system or not, come without "launchable" tag
                if (XiaomiHelper.isMiUi() && !launchable)
                    continue;

                // Packages flagged secured or unclosable in ServerSettings are excluded from every
                // group, user apps included. Each check reads the shared instance, which runs
                // migrate on first use.
                if(ServerSettings.getInstance().isSecuredApp(packageInfo.packageName)
                || ServerSettings.getInstance().isUnclosableApp(packageInfo.packageName))
                    continue;

                // Throws for a package removed since the list was taken; the outer catch logs it
                // and moves on to the next package.
                ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, 0);

                // Disabled packages appear in no group.
                if(!ai.enabled)
                    continue;


                // Uses the same system test as isUser: either system flag makes the package a
                // system package, and FLAG_STOPPED separates stopped from running.
                boolean isUserApp = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
                boolean appStopped = (ai.flags & ApplicationInfo.FLAG_STOPPED) != 0;

                // User apps are placed and then skip everything below, so the exception lists and
                // the essential check never apply to them. A user app is also left out when only
                // the other half of its group was requested: getStoppedUserApps passes no running
                // target, so a running user app is dropped.
                if (retUserApps && isUserApp) {
                    if (appStopped) {
                        if(stoppedUserApps != null)
                            stoppedUserApps.add(packageInfo.packageName);
                        else if(stoppedUserAppsMap != null)
                            stoppedUserAppsMap.put(packageInfo.packageName, PackageHelper.getAppLabel(context, packageInfo.packageName));
                    } else {
                        if(runningUserApps != null)
                            runningUserApps.add(packageInfo.packageName);
                        else if(runningUserAppsMap != null)
                            runningUserAppsMap.put(packageInfo.packageName, PackageHelper.getAppLabel(context, packageInfo.packageName));
                    }

                    continue;
                }



                // From here only system packages are kept. A package is skipped when no system
                // group was requested, when it is a user app whose group was not wanted, or when
                // its exact name is in exceptionApps.
                if (!(retSystemApps || retServices) || isUserApp || exceptionApps.contains(packageInfo.packageName))
                    continue;

                // Drops the package if its name ends with any entry of exceptionAppsByPostfix; the
                // loop stops at the first match.
                boolean exception = false;
                for (String exp : exceptionAppsByPostfix)
                    if (packageInfo.packageName.endsWith(exp)) {
                        exception = true;
                        break;
                    }
                if (exception)
                    continue;

                try {
                    // The essential check runs only when the default icon hash is known. A stored
                    // entry for the package short-circuits it: a stored true drops the package at
                    // once, and a stored false lets it go on to classification without hashing its
                    // icon again.
                    if (!systemIconMd5.isEmpty()) {
                        boolean anEssentialProcess = false;
                        if (ServerSettings.getInstance().findProcess(packageInfo.packageName)) {
                            if (ServerSettings.getInstance().isEssentialProcess(packageInfo.packageName)) {

                                continue;
                            }
                        } else {

                            // No stored verdict yet, so this package's icon is hashed and judged.
                            // On Android Go devices a hash found in systemIconHashes marks it
                            // essential. Elsewhere the name must contain "android" and the hash
                            // must equal the default icon hash, so "com.example.android.helper"
                            // showing the default icon is essential while "com.example.helper"
                            // with the same icon is not.
                            String md5 = GraphicsHelper.getIconMd5(PackageHelper.getAppIcon(context, packageInfo.packageName));
                            if (Gtaf.isDebug()) {
                                // Debug-only trace of the values the decision uses.
                                LogHelper.log(TAG, "package name " + context, packageInfo.packageName);
                                LogHelper.log(TAG, "app name " + PackageHelper.getAppLabel(context, packageInfo.packageName));
                                LogHelper.log(TAG, "md5 " + md5);
                                LogHelper.log(TAG, "retServices " + retServices);
                                LogHelper.log(TAG, "PackageHelper.isLaunchable " + launchable);
                            }
                            if (FeatureHelper.isAndroidGo(context)) {
                                if (!md5.isEmpty() && systemIconHashes.contains(md5))
                                    anEssentialProcess = true;
                            }
                            else {
                                if (packageInfo.packageName.contains("android") && !md5.isEmpty() && !systemIconMd5.isEmpty()) {
                                    if (md5.equals(systemIconMd5))
                                        anEssentialProcess = true;

                                }
                            }

                            // The verdict, true or false, is stored through putAsync so that later
                            // scans take the stored path above. A stored verdict is not looked at
                            // again if systemIconHashes or the default icon hash change.
                            ServerSettings.getInstance().setEssentialProcess(packageInfo.packageName, anEssentialProcess);
                            if (anEssentialProcess)
                                continue;
                        }
                    }


                } catch (Exception e) {
                    // A failure in the essential check is logged and the package goes on to
                    // classification, so it is treated as not essential.
                    LogHelper.logx(e);
                }
                // Whether stopped or running, a launchable package goes to the system app target
                // and a non-launchable one to the service target, each only if that group is
                // requested. A stopped launchable package is skipped when only services were
                // requested. A running launchable package whose running list and map are both null
                // is not added anywhere.
                if (appStopped) {
                    if (retSystemApps && launchable) {
                        if(stoppedSystemApps != null)
                            stoppedSystemApps.add(packageInfo.packageName);
                        else if(stoppedSystemAppsMap != null)
                            stoppedSystemAppsMap.put(packageInfo.packageName, PackageHelper.getAppLabel(context, packageInfo.packageName));

                    } else if (retServices && !launchable) {
                        if(stoppedSystemServices != null)
                            stoppedSystemServices.add(packageInfo.packageName);
                        else if(stoppedSystemServicesMap != null)
                            stoppedSystemServicesMap.put(packageInfo.packageName, PackageHelper.getAppLabel(context, packageInfo.packageName));
                    }else {
                        continue;
                    }
                } else if (retSystemApps && launchable) {
                    if(runningSystemApps != null)
                        runningSystemApps.add(packageInfo.packageName);
                    else if(runningSystemAppsMap != null)
                        runningSystemAppsMap.put(packageInfo.packageName, PackageHelper.getAppLabel(context, packageInfo.packageName));
                } else if (retServices && !launchable) {
                    if(runningSystemServices != null)
                        runningSystemServices.add(packageInfo.packageName);
                    else if(runningSystemServicesMap != null)
                        runningSystemServicesMap.put(packageInfo.packageName, PackageHelper.getAppLabel(context, packageInfo.packageName));

                }

            } catch (Exception e) {
                LogHelper.logx(e);
            }

        }
        // Requests a garbage collection after the scan; the VM treats this as a hint and may
        // ignore it.
        System.gc();
    }

}
