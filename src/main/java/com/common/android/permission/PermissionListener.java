/*
 * Callback receiving the granted permissions, or a plain notice of denial.
 */
package com.common.android.permission;

public interface PermissionListener {
    void onPermissionGranted(String... permissions);

    void onPermissionDenied();
}
