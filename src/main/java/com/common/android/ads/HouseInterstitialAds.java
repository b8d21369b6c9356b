package com.common.android.ads;

import ads.interstitial.FullScreenAds;
import ads.interstitial.HouseInterstitialManager;

/**
 * Process-wide singleton around HouseInterstitialManager. onDestroy destroys the manager and drops
 * the instance, so the next getInstance builds a fresh one.
 */
public class HouseInterstitialAds extends FullScreenAds {
    private static HouseInterstitialAds instance;
    public final HouseInterstitialManager mInterstitial;

    private HouseInterstitialAds(HouseInterstitialManager manager) {
        super(manager);
        mInterstitial = manager;
    }

    public static synchronized HouseInterstitialAds getInstance() {
        if (instance == null) {
            instance = new HouseInterstitialAds(HouseInterstitialManager.getInstance());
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
