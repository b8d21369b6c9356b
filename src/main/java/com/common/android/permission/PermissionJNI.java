package com.common.android.permission;

import com.common.android.utils.CustomActivityManager;

/**
 * Cocos2d-x 游戏的权限接口: SDK 启动时准备好 PermissionHelper, 供 C++ 端经 JNI 使用.
 */
public class PermissionJNI {
    public static void setup() {
        PermissionHelper.getInstance().setContext(CustomActivityManager.getInstance().getApplicationContext());
    }
}
