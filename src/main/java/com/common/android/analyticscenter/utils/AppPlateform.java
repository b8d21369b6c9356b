package com.common.android.analyticscenter.utils;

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
