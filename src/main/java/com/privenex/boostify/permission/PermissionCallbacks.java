package com.privenex.boostify.permission;

import java.util.List;

/**
 * Told the outcome of a permission request. It is implemented by the Fragment that asks, since
 * the request and its rationale dialog are made through that Fragment.
 */
public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);
}
