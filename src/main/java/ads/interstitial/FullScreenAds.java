/*
 * Base for full-screen ad front ends. It forwards listener, preload, show, stop and refresh calls
 * to the BaseFullScreenAd given at construction, which subclasses also reach through the protected
 * field. The inited and debug flags are only stored here.
 */
package ads.interstitial;

import com.common.android.ads.listener.AdsListener;

import java.util.HashMap;

import app.ads.BaseFullScreenAd;

public abstract class FullScreenAds {
    protected final BaseFullScreenAd manager;
    private boolean inited = false;
    private boolean debugMode = false;

    protected FullScreenAds(BaseFullScreenAd manager) {
        this.manager = manager;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setAdsListener(AdsListener listener) {
        manager.setAdsListener(listener);
    }

    public void preload() {
        manager.queueLoads();
    }

    public boolean show() {
        return manager.showAd();
    }

    /**
     * info goes to showWithParams unchanged, and the result is whatever the manager returns.
     */
    public boolean showWithInfo(HashMap<String, String> info) {
        return manager.showWithParams(info);
    }

    /**
     * Stops all of the manager's requests; recoveryRequests refreshes them again after such an
     * interrupt.
     */
    public void interruptRequests() {
        manager.stopAll();
    }

    public void recoveryRequests() {
        manager.refreshAds();
    }
}
