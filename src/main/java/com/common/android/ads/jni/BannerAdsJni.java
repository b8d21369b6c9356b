/*
 * Singleton bridge that passes the debug and inited flags to BannerAds. It looks up
 * BannerAds.getInstance on every call, so it reaches the new instance made after
 * BannerAds.onDestroy.
 */
package com.common.android.ads.jni;

import com.common.android.ads.BannerAds;

public class BannerAdsJni {
    private static BannerAdsJni instance;

    public static synchronized BannerAdsJni getInstance() {
        if (instance == null) {
            instance = new BannerAdsJni();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        BannerAds.getInstance().setDebugMode(debugMode);
    }

    public void setInited(boolean inited) {
        BannerAds.getInstance().setInited(inited);
    }
}
