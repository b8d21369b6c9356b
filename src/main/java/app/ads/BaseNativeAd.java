/*
 * Abstract base for native ads that can be rendered into a layout or bound to a RecyclerView
 * holder. It holds the same kind of shared state as BaseBanner: listeners, loaded, paused and
 * visible flags, retry count, refresh interval, timeout and timer. Loading, refreshing, rendering
 * and destroying are left to subclasses. Activity resume and pause reach the optional
 * ActivityCallback only when AppUtils reports the activity as registered for rect, and the log
 * lines use the "BaseRect" tag.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public abstract class BaseNativeAd {

    private static Map<Activity, ViewGroup> activityContainers = new HashMap<>();
    protected boolean loaded;
    protected ActivityCallback eventTracker;
    protected AdsListener listener;
    protected AdsAnalyticsListener analyticsListener;
    /**
     * Starts false and is not written in this class; pause and resume are abstract.
     */
    protected boolean paused = false;
    protected int retryCount = 0;
    protected Handler handler = null;
    protected int refreshInterval = 60000;
    protected int timeout = 5000;
    protected Timer refreshTimer = null;
    /**
     * Starts false and changes only through setVisible here, which does not touch any view.
     */
    protected boolean visible = false;

    public BaseNativeAd() {

    }

    public void setVisible(boolean visible) {
        this.visible = visible;

    }

    public abstract View getAdView();

    public boolean isLoaded() {
        return loaded;
    }

    public abstract void loadAd();

    public abstract void pause();

    /**
     * Unregistered activities return before logging, so they leave no trace in the log and the
     * tracker never sees them.
     */
    public void onActivityResumed(Activity activity) {
        if (!AppUtils.isContextRegisteredForRect(activity)) {
            return;
        }
        TLog.d("BaseRect", this, " ==>onActivityResumed->", activity);
        if (this.eventTracker != null) {
            this.eventTracker.onActivityResumed(activity);
        }
    }

    public void setAnalyticsListener(AdsAnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    public abstract void resume();

    /**
     * Matches onActivityResumed: the check runs first, then the log, then forwarding to the
     * tracker if one is set.
     */
    public void onActivityPaused(Activity activity) {
        if (!AppUtils.isContextRegisteredForRect(activity)) {
            return;
        }
        TLog.d("BaseRect", this, " ==>onActivityPaused->", activity);
        if (this.eventTracker != null) {
            this.eventTracker.onActivityPaused(activity);
        }
    }

    public void setAdsListener(AdsListener listener) {
        this.listener = listener;
    }

    public void setEventTracker(ActivityCallback listener) {
        this.eventTracker = listener;
    }

    /**
     * Unlike the other callbacks, this has no registration check, so every created activity is
     * logged.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        TLog.d("BaseRect", this, " ==>onActivityCreated->", activity);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {

    }

    public abstract void refresh();

    /**
     * Abstract rendering into the given layout; how size and position are used is up to the
     * subclass.
     */
    public abstract void renderAd(int size, int position, ViewGroup layout);

    /**
     * Returns the views for the given id; what the id selects is defined by the subclass.
     */
    public abstract List<View> getViews(int id);

    /**
     * Entry point for filling a RecyclerView holder with this ad.
     */
    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    public abstract void destroy();

    /**
     * A separate nested type from BaseBanner.ActivityCallback, so a tracker written for one cannot
     * be passed to the other's setEventTracker unless it implements both.
     */
    public interface ActivityCallback {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }
}
