/*
 * Singleton that runs the banner slots. loadAdUnits builds one BannerAd per configured entry in
 * priority order and preload asks the first to load. The callback moves on to the next priority
 * after a failure, and attaches a loaded banner when the game wants one shown. mBanner is the
 * current banner; attach removes any other current banner and adds the view to the main activity's
 * content view. wantShown keeps the game's last show or remove, so a banner that loads later, or
 * an interrupt that ends, attaches only if a banner is still wanted.
 */
package com.common.android.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.List;

import ads.interstitial.AdUnit;
import adunits.BannerAd;

/** 横幅广告: 按优先级请求, 失败时请求下一个, 显示在主页面的内容区 */
public class BannerAds {
    private static BannerAds instance;
    /**
     * Current banner: the first slot after loading units, then any banner that loads while none is
     * showing, or whichever attach puts on screen.
     */
    public BannerAd mBanner;
    private final List<BannerAd> banners = new ArrayList<>();
    private AdsListener listener;
    private boolean inited = false;
    private boolean debugMode = false;
    private boolean wantShown = false;
    /**
     * Makes the AdsManager queue timer start only once, on the first preload that finds banners.
     */
    private boolean queueTimerStarted = false;
    /**
     * Refresh period in ms given to each banner as it is created; setRefreshInterval changes it.
     */
    private int refreshInterval = 60000;
    /**
     * Default position: bottom, centered horizontally, no margins.
     */
    private FrameLayout.LayoutParams params = newParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    private final BannerAd.Callback callback = new BannerAd.Callback() {
        @Override
        public void onBannerLoaded(BannerAd banner) {
            // A new load becomes current only if the current banner is not on screen, so a showing
            // banner is never swapped out by a load.
            if (mBanner == null || !mBanner.isShowing()) {
                mBanner = banner;
                if (wantShown) {
                    attach(banner);
                }
            }
        }

        @Override
        public void onBannerFailed(BannerAd banner) {
            // Failures chain down the list: a failure at priority 0 loads priority 1, and a
            // failure of the last banner ends the chain.
            int next = banner.getPriority() + 1;
            if (next < banners.size()) {
                banners.get(next).loadAd();
            }
        }
    };

    public static synchronized BannerAds getInstance() {
        if (instance == null) {
            instance = new BannerAds();
        }
        return instance;
    }

    /**
     * Destroys every banner and drops the instance, so the next getInstance starts with no units
     * loaded.
     */
    public static synchronized void onDestroy() {
        if (instance != null) {
            for (BannerAd banner : instance.banners) {
                banner.destroy();
            }
        }
        instance = null;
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

    /**
     * Also passes the listener to banners already created; banners made later get it in
     * loadAdUnits.
     */
    public void setAdsListener(AdsListener listener) {
        this.listener = listener;
        for (BannerAd banner : banners) {
            banner.setAdsListener(listener);
        }
    }

    /**
     * Units are read on first use, and nothing happens if none are configured. Only the top
     * priority is requested here; lower ones load through the failure chain.
     */
    public void preload() {
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banners.isEmpty()) {
                    loadAdUnits();
                }
                if (!banners.isEmpty()) {
                    banners.get(0).loadAd();
                    if (!queueTimerStarted) {
                        queueTimerStarted = true;
                        AdsManager.getInstance().startQueueTimer(AdsManager.AD_BANNER);
                    }
                }
            }
        });
    }

    /**
     * Reads a comma-separated list from the "Pad Banner" or "Phone Banner" meta-data, replaced by
     * the remote config's banner ids when those are non-empty. Nothing is created without a
     * context or when test ads are on.
     */
    private void loadAdUnits() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null || AppUtils.isTestAds(context)) {
            return;
        }
        String ids = AppUtils.getStringMetaData(context, AppUtils.isTablet(context) ? "Pad Banner" : "Phone Banner");
        AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
        if (remoteConfig != null && !TextUtils.isEmpty(remoteConfig.getAdsIds(context, AdType.AdTypeBannerAds))) {
            ids = remoteConfig.getAdsIds(context, AdType.AdTypeBannerAds);
        }
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        String[] entries = ids.split(",");
        for (String entry : entries) {
            if (TextUtils.isEmpty(entry.trim())) {
                continue;
            }
            // priority is banners.size() before the add, so it matches the list index even when an
            // entry is skipped; count is the raw entry count, blanks included. For example,
            // "ADMOB:a, ,FAN:b" gives count 3 and priorities 0 and 1.
            BannerAd banner = new BannerAd(activity != null ? activity : context, AdUnit.parse(entry), banners.size(), entries.length, callback);
            if (banner.getView() != null) { // 没有插件的来源不用
                banner.setAdsListener(listener);
                banner.setRefreshInterval(refreshInterval);
                banners.add(banner);
            }
        }
        // The first slot becomes current, or null when no entry produced a banner.
        mBanner = banners.isEmpty() ? null : banners.get(0);
    }

    /**
     * Attaches the first loaded banner in priority order. If none is loaded it falls back to
     * preload, and because wantShown is now set, the callback attaches the banner once it loads.
     */
    public void show() {
        wantShown = true;
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BannerAd banner : banners) {
                    if (banner.isLoaded()) {
                        attach(banner);
                        return;
                    }
                }
                preload();
            }
        });
    }

    // 主线程
    private void attach(BannerAd banner) {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // Without a main activity nothing is attached. A banner already showing is left as it is,
        // so repeated calls add no second view.
        if (activity == null || banner.isShowing()) {
            return;
        }
        // Only one banner is on screen at a time: the previous current one is stopped and removed
        // first.
        if (mBanner != null && mBanner != banner) {
            detach(mBanner);
        }
        mBanner = banner;
        View view = banner.getView();
        if (view.getParent() == null) {
            // Each view gets its own copy of params, so banners never share one LayoutParams
            // object.
            banner.setLayoutParams(new FrameLayout.LayoutParams(params));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        }
        banner.setVisible(true);
        view.setVisibility(View.VISIBLE);
        // Refresh runs only while attached; detach stops it.
        banner.startRefresh();
        if (listener != null) {
            listener.onAdsExpanded(AdType.AdTypeBannerAds);
        }
    }

    /**
     * Stops refresh, clears the visible flag and removes the view, but leaves mBanner as it is.
     */
    private void detach(BannerAd banner) {
        banner.stopRefresh();
        banner.setVisible(false);
        View view = banner.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public boolean isShowing() {
        return mBanner != null && mBanner.isShowing();
    }

    /**
     * Clears wantShown at once, so a banner that loads afterwards is not attached. The detach and
     * onAdsCollapsed happen only if a banner was showing.
     */
    public void remove() {
        wantShown = false;
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    detach(mBanner);
                    if (listener != null) {
                        listener.onAdsCollapsed(AdType.AdTypeBannerAds);
                    }
                }
            }
        });
    }

    /**
     * Affects only an attached banner, and refresh keeps running while it is hidden. A hidden
     * banner counts as not showing, so a later load may replace it as current.
     */
    public void setVisible(final boolean visible) {
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBanner != null && mBanner.getView().getParent() != null) {
                    mBanner.setVisible(visible);
                    mBanner.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private static FrameLayout.LayoutParams newParams(int gravity, int left, int top) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.leftMargin = left;
        lp.topMargin = top;
        return lp;
    }

    /**
     * Stores the params for banners attached later and applies a copy to the current banner on the
     * UI thread.
     */
    private void applyParams(final FrameLayout.LayoutParams lp) {
        params = lp;
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBanner != null) {
                    mBanner.setLayoutParams(new FrameLayout.LayoutParams(lp));
                }
            }
        });
    }

    // layout: android.view.Gravity 值
    public void setLayout(int layout) {
        applyParams(newParams(layout, 0, 0));
    }

    /**
     * left and top become margins from the top-left corner.
     */
    public void setPosition(int left, int top) {
        applyParams(newParams(Gravity.TOP | Gravity.LEFT, left, top));
    }

    /**
     * vertical is a top margin, with the banner centered horizontally.
     */
    public void setPositionVertical(int vertical) {
        applyParams(newParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, vertical));
    }

    // 毫秒, 不大于 0 时不刷新
    public void setRefreshInterval(int ms) {
        refreshInterval = ms;
        // Existing banners get the new value; the showing one restarts its timer at once so the
        // new period takes effect.
        for (BannerAd banner : banners) {
            banner.setRefreshInterval(ms);
        }
        if (isShowing()) {
            mBanner.startRefresh();
        }
    }

    /**
     * 0 when no banner is current; otherwise the current banner's size, whether or not it is
     * showing.
     */
    public int getAdViewWidth() {
        return mBanner == null ? 0 : mBanner.getBannerWidth();
    }

    public int getAdViewHeight() {
        return mBanner == null ? 0 : mBanner.getBannerHeight();
    }

    public void onActivityPaused(Activity activity) {
        for (BannerAd banner : banners) {
            banner.onActivityPaused(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        for (BannerAd banner : banners) {
            banner.onActivityResumed(activity);
        }
    }

    /**
     * Only stops refresh timers; while AdsManager reports an interrupt, request itself refuses new
     * loads.
     */
    public void interruptRequests() {
        for (BannerAd banner : banners) {
            banner.stopRefresh();
        }
    }

    /**
     * Restarts refresh on the banner on screen, or shows again if the game still wants a banner.
     */
    public void recoveryRequests() {
        if (isShowing()) {
            mBanner.startRefresh();
        } else if (wantShown) {
            show();
        }
    }
}
