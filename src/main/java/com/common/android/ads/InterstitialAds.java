/*
 * Singleton front end for interstitials that wraps InterstitialManager's instance, exposed both as
 * mInterstitial and through the base class. onDestroy destroys the manager and drops the wrapper,
 * so the next getInstance wraps whatever InterstitialManager.getInstance returns then.
 */
package com.common.android.ads;

import ads.interstitial.FullScreenAds;
import ads.interstitial.InterstitialManager;

public class InterstitialAds extends FullScreenAds {
    private static InterstitialAds instance;
    public final InterstitialManager mInterstitial;

    private InterstitialAds(InterstitialManager manager) {
        super(manager);
        mInterstitial = manager;
    }

    public static synchronized InterstitialAds getInstance() {
        if (instance == null) {
            instance = new InterstitialAds(InterstitialManager.getInstance());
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
