/*
 * Singleton bridge that passes the debug and inited flags to RewardedAds. It looks up
 * RewardedAds.getInstance on every call, so it reaches the new instance made after
 * RewardedAds.onDestroy.
 */
package com.common.android.ads.jni;

import com.common.android.ads.RewardedAds;

public class RewardedAdsJni {
    private static RewardedAdsJni instance;

    public static synchronized RewardedAdsJni getInstance() {
        if (instance == null) {
            instance = new RewardedAdsJni();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        RewardedAds.getInstance().setDebugMode(debugMode);
    }

    public void setInited(boolean inited) {
        RewardedAds.getInstance().setInited(inited);
    }
}
