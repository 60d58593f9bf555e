package com.privenex.boostify.permission;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

/**
 * Asks for runtime permissions through the Fragment that implements PermissionCallbacks, with a
 * rationale dialog first when the system says one is due.
 */
public class EasyPermissions {

    /**
     * Permissions that are all granted already are reported at once.
     */
    public static void requestPermissions(PermissionCallbacks callbacks, String rationale, int requestCode, String... perms) {
        Fragment fragment = (Fragment) callbacks;
        if (PermissionUtil.hasPermissionsGranted(fragment.requireContext(), perms)) {
            callbacks.onPermissionsGranted(requestCode, Arrays.asList(perms));
        } else if (PermissionUtil.shouldShowRequestPermissionRationale(fragment, perms)) {
            PermissionUtil.PermissionRationaleDialog.newInstance(perms, requestCode, rationale, false)
                    .show(fragment.getChildFragmentManager(), PermissionUtil.FRAGMENT_DIALOG);
        } else {
            fragment.requestPermissions(perms, requestCode);
        }
    }
}
