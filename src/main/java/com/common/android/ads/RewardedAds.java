/*
 * Singleton front end for rewarded ads that forwards calls to RewardedAdManager's instance through
 * FullScreenAds. onDestroy destroys that manager and drops the wrapper, so a later getInstance
 * wraps the manager instance current at that time.
 */
package com.common.android.ads;

import ads.interstitial.FullScreenAds;
import ads.interstitial.RewardedAdManager;

public class RewardedAds extends FullScreenAds {
    private static RewardedAds instance;

    private RewardedAds(RewardedAdManager manager) {
        super(manager);
    }

    public static synchronized RewardedAds getInstance() {
        if (instance == null) {
            instance = new RewardedAds(RewardedAdManager.getInstance());
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        if (instance != null) {
            instance.manager.destroy();
        }
        instance = null;
    }
}
