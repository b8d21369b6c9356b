/*
 * Hands the permission helper the application context, which it then uses for permission checks
 * instead of the calling activity.
 */
package com.common.android.permission;

import com.common.android.utils.CustomActivityManager;

public class PermissionJNI {
    public static void setup() {
        PermissionHelper.getInstance().setContext(CustomActivityManager.getInstance().getApplicationContext());
    }
}
