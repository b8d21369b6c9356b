package com.common.android.permission;

public interface PermissionListener {
    /** 所请求的权限都已授予 */
    void onPermissionGranted(String... permissions);

    /** 至少有一个权限被拒绝 */
    void onPermissionDenied();
}
