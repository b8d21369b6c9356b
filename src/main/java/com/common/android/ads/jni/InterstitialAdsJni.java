/*
 * Singleton bridge that passes the debug and inited flags to InterstitialAds. It looks up
 * InterstitialAds.getInstance on every call, so it reaches the new instance made after
 * InterstitialAds.onDestroy.
 */
package com.common.android.ads.jni;

import com.common.android.ads.InterstitialAds;

public class InterstitialAdsJni {
    private static InterstitialAdsJni instance;

    public static synchronized InterstitialAdsJni getInstance() {
        if (instance == null) {
            instance = new InterstitialAdsJni();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        InterstitialAds.getInstance().setDebugMode(debugMode);
    }

    public void setInited(boolean inited) {
        InterstitialAds.getInstance().setInited(inited);
    }
}
