/*
 * One banner slot that loads either through a Google Mobile Ads AdView (ADMOB and DFP units) or
 * through a vendor plugin whose view sits in a FrameLayout. request blocks duplicate loads and
 * posts the actual load to the UI thread. The AdView or plugin listener then calls onLoaded or
 * onFailed, which update the loading and loaded flags, notify the AdsListener and then the owner's
 * Callback; a failure before any success also hands the banner to AdsManager's queue. Refresh is a
 * Timer that reloads on the UI thread every refreshInterval ms while the banner is active.
 */
package adunits;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ads.interstitial.AdController;
import ads.interstitial.AdUnit;
import ads.interstitial.AdVendor;
import app.ads.BaseBanner;

/** 一个横幅广告位: ADMOB / DFP 用 AdView, 其他来源用插件的横幅 */
public class BannerAd extends BaseBanner {
    private static final String TAG = "BannerLog";

    public interface Callback {
        void onBannerLoaded(BannerAd banner);

        void onBannerFailed(BannerAd banner);
    }

    /**
     * Set only for ADMOB and DFP units; null when a plugin serves the banner.
     */
    private final AdView adView;
    /**
     * Stays null for ADMOB and DFP units, and also when plugin creation throws. In that case no
     * container is created here, and getView falls back to the base class's bannerContainer as it
     * stands.
     */
    private MkAdBasePlugin plugin;
    /**
     * Zero-based index in the owner's list. Logs show it plus one, so priority 0 appears as Ad_1.
     * BannerAds uses priority + 1 to pick the next banner after a failure.
     */
    private final int priority;
    /**
     * Total number of configured entries, passed to AdsManager.cacheToQueue on failure.
     */
    private final int count;
    private final Callback callback;
    /**
     * Cleared on pause; the refresh task checks it on every tick.
     */
    private boolean active = true;
    /**
     * True from request until onLoaded or onFailed, so a second request in that window is
     * rejected.
     */
    private boolean loading = false;

    // count: 横幅广告位的个数 (Q1/Q2 规则用)
    public BannerAd(Context context, AdUnit unit, int priority, int count, Callback callback) {
        this.adUnitId = unit.getAdUnitId();
        this.priority = priority;
        this.count = count;
        this.callback = callback;
        // 登记的宿主页面暂停时停止刷新, 恢复后继续
        setEventTracker(new ActivityCallback() {
            @Override
            public void onActivityResumed(Activity activity) {
                resume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                pause();
            }
        });
        // Any vendor other than ADMOB and DFP goes to a plugin, including a null vendor from an
        // unknown name, and the AdView setup below is skipped.
        if (unit.getVendor() != AdVendor.ADMOB && unit.getVendor() != AdVendor.DFP) {
            adView = null;
            initPlugin(context, unit);
            return;
        }
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        // Tablets get the width and height from AppUtils in size[0] and size[1]; phones use the
        // standard BANNER size.
        if (AppUtils.isTablet(context)) {
            int[] size = AppUtils.getAdjustBannerSize4Tablet(context);
            adView.setAdSize(new AdSize(size[0], size[1]));
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                onFailed(error);
            }

            @Override
            public void onAdClicked() {
                onClicked();
            }
        });
    }

    // 插件加载后把它的横幅放进 bannerContainer
    private void initPlugin(Context context, AdUnit unit) {
        // The plugin config carries the unit id, the vendor prefix from getAppId and the optional
        // slot.
        AdUnitConfig.Builder builder = new AdUnitConfig.Builder().setAdUnit(adUnitId).setAdVendorName(unit.getAppId()).setAdSlot(unit.getAdSlot());
        try {
            // If newPlugin throws a ReflectiveOperationException, the trace is printed and plugin
            // stays null.
            plugin = AdController.newPlugin(unit.getAppId(), builder, new MkAdPluginListener() {
                @Override
                public void onAdPluginLoaded() {
                    View view = plugin.getAdView();
                    // The view is added only if it has no parent, so a later load does not add it
                    // a second time.
                    if (view.getParent() == null) {
                        bannerContainer.addView(view);
                    }
                    onLoaded();
                }

                @Override
                public void onAdPluginFailedToLoad(String error) {
                    onFailed(error);
                }

                @Override
                public void onAdPluginClicked() {
                    onClicked();
                }

                // Open, close and before-load events have no effect on a banner.
                @Override
                public void onAdPluginOpenFailed(String error) {
                }

                @Override
                public void onAdPluginOpened() {
                }

                @Override
                public void onAdPluginClosed(AdCloseType closeType, String... args) {
                }

                @Override
                public void onAdPluginBeforeToLoad() {
                }
            });
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        // The container is created here, and loads only start later through request or the refresh
        // timer, so it exists before onAdPluginLoaded needs it.
        if (plugin != null) {
            bannerContainer = new FrameLayout(context);
        }
    }

    /**
     * Clears loading, marks the banner loaded, then tells the AdsListener and after that the
     * BannerAds callback, which may attach this banner.
     */
    private void onLoaded() {
        loading = false;
        loaded = true;
        TLog.i(TAG, "Ad_", priority + 1, " Loaded. Ad Unit id = ", adUnitId);
        if (listener != null) {
            listener.onAdsLoaded(AdType.AdTypeBannerAds);
        }
        callback.onBannerLoaded(this);
    }

    /**
     * error is a LoadAdError or the plugin's error text and is only logged.
     */
    private void onFailed(Object error) {
        loading = false;
        TLog.i(TAG, "Ad_", priority + 1, " Failed. Ad Unit id = ", adUnitId, ", error = ", error);
        if (loaded) { // 刷新失败时继续显示原来的广告
            return;
        }
        if (listener != null) {
            listener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        // Only a banner that has never loaded gets here. It is handed to AdsManager's queue with
        // the slot count, and the owner then asks the next priority to load.
        AdsManager.getInstance().cacheToQueue(count, this);
        callback.onBannerFailed(this);
    }

    private void onClicked() {
        if (listener != null) {
            listener.onAdsClicked(AdType.AdTypeBannerAds);
        }
    }

    private void load() {
        if (plugin != null) {
            plugin.requestBannerAd();
        } else {
            adView.loadAd(buildRequest());
        }
    }

    public int getPriority() {
        return priority;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * thread only labels the log reason, for example thread 2 logs "queue_2".
     */
    public boolean requestAdQueue(int thread) {
        return request("queue_" + thread);
    }

    @Override
    public void loadAd() {
        request("preload");
    }

    /**
     * Sets loading before posting the load, so a second call made before the UI thread runs is
     * rejected.
     */
    private boolean request(String reason) {
        // loaded is never reset in this class, so request works only until the first success.
        // Later reloads come from the refresh timer, which calls load directly.
        if (loaded || loading || AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_", priority + 1, ": request is canceled (loaded, loading or interrupted). Ad id = ", adUnitId);
            return false;
        }
        loading = true;
        TLog.d(TAG, "Requesting Ad_", priority + 1, ", reason: ", reason, ", Ad Unit id = ", adUnitId);
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        return true;
    }

    /**
     * Each extra bundle from BaseApplication is added under its class key.
     */
    private static AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (Map.Entry<Class<?>, Bundle> entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * The AdView for ADMOB and DFP units, otherwise the plugin container.
     */
    @Override
    public View getView() {
        return adView != null ? adView : bannerContainer;
    }

    /**
     * Needs both the base class's visible flag and an attached view. A view removed from its
     * parent counts as not showing, even if visible is still true.
     */
    @Override
    public boolean isShowing() {
        return visible && getView().getParent() != null;
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        getView().setLayoutParams(layoutParams);
    }

    /**
     * Cancels any running timer first, so repeated calls leave one timer, and a non-positive
     * interval means no refresh. With 60000, the first reload comes 60 s after the call and then
     * every 60 s.
     */
    @Override
    public void startRefresh() {
        stopRefresh();
        if (refreshInterval <= 0) {
            return;
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only checks the flags and posts the load to the UI thread. It
                // skips request's loaded and loading checks.
                if (active && !AdsManager.getInstance().isAdsInterrupted()) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    });
                }
            }
        }, refreshInterval, refreshInterval);
    }

    @Override
    public void stopRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Marks the banner inactive and stops the timer, then pauses the AdView; a plugin banner gets
     * no pause call.
     */
    @Override
    public void pause() {
        active = false;
        stopRefresh();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Refresh restarts only if the banner is on screen; a hidden banner gets its timer back when
     * attach calls startRefresh.
     */
    @Override
    public void resume() {
        active = true;
        if (adView != null) {
            adView.resume();
        }
        if (isShowing()) {
            startRefresh();
        }
    }

    /**
     * Stops the timer and removes the view from its parent, then destroys the plugin or, without
     * one, the AdView.
     */
    @Override
    public void destroy() {
        stopRefresh();
        if (getView().getParent() instanceof ViewGroup) {
            ((ViewGroup) getView().getParent()).removeView(getView());
        }
        if (plugin != null) {
            plugin.onDestroy();
        } else {
            adView.destroy();
        }
    }
}
