package com.common.android.analyticscenter.utils;

/**
 * Host engine the SDK runs in, ANDROID by default. The is-checks compare for equality, so only one
 * value counts at a time.
 */
public class AppPlateform {
    public static final int ANDROID = 1;
    public static final int COCOS2DX = 2;
    public static final int UNITY3D = 4;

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
