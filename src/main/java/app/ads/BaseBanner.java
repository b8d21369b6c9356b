/*
 * Abstract base for banner ads. It holds the state that subclasses share: ad unit id, listeners,
 * layout params, loaded and visible flags, retry count and refresh settings. Loading, showing,
 * pausing, refreshing and destroying are left to subclasses. Width and height come from the
 * measured size of the subclass's getView result. Activity resume and pause are passed on to an
 * optional ActivityCallback, but only for activities that AppUtils reports as registered for
 * banners.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public abstract class BaseBanner {

    private static Map<Activity, ViewGroup> activityContainers = new HashMap<>();
    /**
     * Gets the resume and pause events that pass the banner registration check; while null, those
     * events are dropped after logging.
     */
    protected ActivityCallback eventTracker;
    protected AdsListener listener;
    protected AdsAnalyticsListener analyticsListener;
    protected boolean started = false;
    protected ViewGroup bannerContainer;
    protected boolean visible;
    protected Handler handler = null;
    protected int retryCount = 0;
    protected String adUnitId;
    protected int refreshInterval = 60000;
    protected int loadTimeout = 5000;
    protected Timer refreshTimer = null;
    protected FrameLayout.LayoutParams layoutParams;
    /**
     * Nothing in this class writes this flag, so isLoaded stays false unless a subclass sets it.
     */
    protected boolean loaded;
    protected boolean autoRefresh = false;

    public BaseBanner() {

    }

    /**
     * Only records the flag; no view is shown or hidden here.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;

    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Returns 0 when getView returns null, otherwise the view's measured height. getView is called
     * twice, so a subclass should return the same view on each call.
     */
    public int getBannerHeight() {
        int bannerHeight = 0;
        if (getView() != null) bannerHeight = getView().getMeasuredHeight();
        TLog.d("BaseBanner", "Banner width = ", bannerHeight);
        return bannerHeight;
    }

    public abstract void destroy();

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Same pattern as getBannerHeight, using the measured width.
     */
    public int getBannerWidth() {
        int bannerWidth = 0;
        if (getView() != null) bannerWidth = getView().getMeasuredWidth();
        TLog.d("BaseBanner", "Banner width = ", bannerWidth);
        return bannerWidth;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public abstract View getView();

    public boolean isVisible() {
        return visible;
    }

    public abstract boolean isShowing();

    public boolean isLoaded() {
        return loaded;
    }

    public abstract void loadAd();

    public abstract void pause();

    public void setAnalyticsListener(AdsAnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    public abstract void setLayoutParams(FrameLayout.LayoutParams layoutParams);

    public abstract void startRefresh();

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public abstract void resume();

    /**
     * Returns early for activities not registered for banners, so the tracker never hears about
     * them. Unlike onActivityPaused, the log line comes after the check.
     */
    public void onActivityResumed(Activity activity) {
        if (!AppUtils.isContextRegisteredForBanner(activity)) {
            return;
        }
        TLog.d("BaseBanner", this, " ==>onActivityResumed->", activity);
        if (this.eventTracker != null) {
            this.eventTracker.onActivityResumed(activity);
        }
    }

    public void setAdsListener(AdsListener listener) {
        this.listener = listener;
    }

    public void setEventTracker(ActivityCallback listener) {
        this.eventTracker = listener;
    }

    /**
     * Only logs, and only for registered activities.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!AppUtils.isContextRegisteredForBanner(activity)) {
            return;
        }
        TLog.d("BaseBanner", this, " ==>onActivityCreated->", activity);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    /**
     * Logs every pause, even for unregistered activities, but forwards only registered ones to the
     * tracker.
     */
    public void onActivityPaused(Activity activity) {
        TLog.d("BaseBanner", this, " ==>onActivityPaused->", activity);
        if (!AppUtils.isContextRegisteredForBanner(activity)) {
            return;
        }

        if (this.eventTracker != null) {
            this.eventTracker.onActivityPaused(activity);
        }
    }

    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * The flag is ignored here; it has an effect only if a subclass overrides this method.
     */
    public void setPreloadEnabled(boolean isEnable) {
    }

    /**
     * Stored as given with no range check, so zero or negative values are kept and returned by
     * getRefreshInterval.
     */
    public void setRefreshInterval(int interval) {
        this.refreshInterval = interval;
    }

    public abstract void stopRefresh();

    /**
     * Receives resume and pause only after the banner registration filter has passed.
     */
    public interface ActivityCallback {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }
}
