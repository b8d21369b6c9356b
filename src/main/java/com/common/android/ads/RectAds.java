/*
 * Singleton for rectangle ads that stores an inited flag, a debug flag and a listener set by
 * callers. onDestroy drops the instance, so the next getInstance starts again with default values.
 */
package com.common.android.ads;

import com.common.android.ads.listener.AdsListener;

public class RectAds {
    private static RectAds instance;
    private boolean inited = false;
    private boolean debugMode = false;
    private AdsListener listener;

    public static synchronized RectAds getInstance() {
        if (instance == null) {
            instance = new RectAds();
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        instance = null;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setAdsListener(AdsListener listener) {
        this.listener = listener;
    }

    public void interruptRequests() {
    }

    public void recoveryRequests() {
    }
}
