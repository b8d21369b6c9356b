package com.common.android.analyticscenter.utils;

/**
 * 承载 SDK 的引擎: 1 Android 原生, 2 Cocos2d-x, 4 Unity3D.
 */
public class AppPlateform {
    private static final int ANDROID = 1;
    private static final int COCOS2DX = 2;
    private static final int UNITY3D = 4;

    private static int plateform = ANDROID;

    public static int getPlateform() {
        return plateform;
    }

    public static void setPlateform(int value) {
        plateform = value;
    }

    public static boolean isAndroid() {
        return plateform == ANDROID;
    }

    public static boolean isCocos2dx() {
        return plateform == COCOS2DX;
    }

    public static boolean isUnity3D() {
        return plateform == UNITY3D;
    }
}
