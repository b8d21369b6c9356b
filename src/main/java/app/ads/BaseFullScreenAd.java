/*
 * Abstract base for full-screen ads. It holds shared fields such as ad unit id, listeners, load,
 * show and destroy flags, timeout, retry delay and refresh timer, and it stores the autoShow and
 * autoRefresh flags. Enabling, availability checks, loading, refreshing and showing are all left
 * to subclasses.
 */
package app.ads;

import android.os.Handler;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;

import java.util.HashMap;
import java.util.Timer;

public abstract class BaseFullScreenAd {

    protected String adUnitId;
    protected boolean destroyed = false;
    protected boolean loaded = false;
    protected AdsListener listener;
    protected AdsAnalyticsListener analyticsListener;
    protected Handler handler = null;
    protected int timeout = 60000;
    /**
     * 1000 * 10 gives a default of 10000.
     */
    protected int retryDelay = 1000 * 10;
    protected Timer refreshTimer = null;
    protected int retryCount = 0;
    protected boolean shown = false;
    protected boolean autoShow = false;
    protected boolean autoRefresh = false;
    /**
     * Starts true, but setEnabled and isEnabled are abstract, so whether this field is used
     * depends on the subclass.
     */
    protected boolean enabled = true;

    protected BaseFullScreenAd() {

    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public abstract void destroy();

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isEnabled();

    public abstract boolean isAvailable();

    public abstract boolean isReady();

    /**
     * Takes a string map alongside the request; showAd takes none. Both report the outcome as a
     * boolean.
     */
    public abstract boolean showWithParams(HashMap<String, String> map);

    public abstract void stopAll();

    public abstract void queueLoads();

    public abstract void refreshAds();

    public void setAnalyticsListener(AdsAnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    public void setAdsListener(AdsListener listener) {
        this.listener = listener;
    }

    public abstract  boolean showAd();
}
