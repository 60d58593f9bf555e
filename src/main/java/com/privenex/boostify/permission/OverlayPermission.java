/*
 * Checks and requests the permission to draw over other apps on different Android versions. On M
 * and later it uses the platform overlay check and the overlay settings screen. From KITKAT up to
 * M this applies only when isMIUI() finds one of three build properties: an app-op is then checked
 * through reflection, and the request opens a vendor permission editor or the app details page. On
 * other devices, and below KITKAT, the permission counts as granted and nothing is requested. The
 * version name property decides which editor intent is built.
 */
package com.privenex.boostify.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.privenex.boostify.App;
import com.privenex.boostify.Constants;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermission{

    /**
     * Compared for exact equality with the version name property read by getVersionName.
     */
    public static final String MIUI_V5 = "V5";
    public static final String MIUI_V6 = "V6";

    /**
     * isMIUI() returns true when any one of these three properties is present.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";


	public static boolean hasOverlayPermissionGranted() {
		// Starts true, so below KITKAT, and on devices where isMIUI() is false before M, the
		// permission counts as granted.
		boolean hasPermission = true;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!Settings.canDrawOverlays(App.getContext())) {
                    hasPermission = false;
                }

            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                if(isMIUI()){
                    hasPermission = isMiuiFloatWindowOptionAllowed(App.getContext());
                }
            }
        }
        catch(Exception ex){
            LogHelper.logx(ex);
            // Any exception also counts as granted, so callers do not stop over a failed check.
            return true;
        }
        return hasPermission;
	}

	/**
	 * The settings screen reports back to the fragment with RequestCodes.OVERLAY_PERMISSION. Below
	 * KITKAT, or on non-MIUI devices before M, nothing is started. A failure opens the app info
	 * page instead.
	 */
	public static void requestOverlayPermission(Fragment fragment) {
        try{
            String pckg = App.getContext().getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The package URI opens the overlay screen for this app rather than the general
                // list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + App.getContext().getPackageName()));
                fragment.startActivityForResult(intent, Constants.RequestCodes.OVERLAY_PERMISSION);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                if(isMIUI()){
                    fragment.startActivityForResult(toFloatWindowPermission(App.getContext(), pckg), Constants.RequestCodes.OVERLAY_PERMISSION);
                }
            }
        }
        catch(Exception ex){
            LogHelper.logx(ex);
            // Fall back to the app info page
            IntentHelper.showAppInfoPage(App.getContext(), App.getContext().getPackageName());
        }
	}


    public static boolean isMIUI() {
        try {
            BuildProperties prop = BuildProperties.newInstance();
            // Null is passed as the default, so a null result means the property is absent.
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final IOException e) {
            return false;
        }
    }

    public static boolean isMIUIV5() {
        return getVersionName().equals(MIUI_V5);
    }

    public static boolean isMIUIV6() {
        return getVersionName().equals(MIUI_V6);
    }

    public static String getVersionName() {
        try {
            final BuildProperties prop = BuildProperties.newInstance();

            String ver = prop.getProperty(KEY_MIUI_VERSION_NAME);
            return ver;
        } catch (final IOException e) {
            // An empty name matches neither MIUI_V5 nor MIUI_V6, so both isMIUIV5 and isMIUIV6
            // return false.
            return "";
        }
    }

    /**
     * checkOp is called through reflection with (int, int, String), 24 being the op of the overlay
     * window. Any reflection failure yields false.
     */
    public static boolean isMiuiFloatWindowOptionAllowed(Context context) {
        boolean allowed = false;
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> cls = appOpsManager.getClass();
        // The parameter types (int, int, String) must match exactly, or getMethod throws and the
        // catch below leaves the result false.
        Class<?>[] clsArr = new Class[]{int.class, int.class, String.class};
        try {
            Method checkOptMethod = cls.getMethod("checkOp", clsArr);
            if (checkOptMethod != null) {
                return (Integer) checkOptMethod.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
        }
        // Reached only when reflection fails or the method is not found, so the answer is false.
        return allowed;
    }

    public static Intent toPermissionManager(Context context, String packageName) {
        // The component set below depends on the version: on V5 it is addressed by uid, otherwise
        // by package name.
        Intent appPermIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        if (MIUI_V5.equals(getVersionName())) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package makes this method return null; toFloatWindowPermission then
                // falls back to the app details page.
                return null;
            }

            appPermIntent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
            appPermIntent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
        } else {
            try {
                // Only probes whether the security center package is installed; the returned info
                // is not used.
                context.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            appPermIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            appPermIntent.putExtra("extra_pkgname", packageName);
        }
        return appPermIntent;
    }

    public static Intent toFloatWindowPermission(Context context, String packageName) {

        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent result = null;
        // On V5 the app details page is used directly. Otherwise the permission editor is tried
        // first; for example, on V6 without the security center package toPermissionManager
        // returns null and the details page is used.
        if (isMIUIV5()) {
            result = intent;
        } else {
            result = toPermissionManager(context, packageName);
            if (result == null) {
                result = intent;
            }
        }

        return result;
    }


}
