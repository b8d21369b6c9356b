/*
 * Adapts Unity Ads banners, interstitials and rewarded ads to the MkAdBasePlugin contract. Each
 * request first runs initSDK on the UI thread, which hands a base-class listener to
 * UnityAdSdkInitializer; loadBanner and loadInterstitialOrReward, overrides of base hooks, do the
 * fetching. Load and show callbacks are filtered to this plugin's ad unit id and relayed to the
 * plugin listener. The inherited bAdLoaded flag records whether a loaded ad is ready and gates
 * showInterstitialOrRewardAd. The banner view is created once, reused for reloads and destroyed in
 * onDestroy.
 */
package com.common.android.mkunityadsadapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.core.webview.WebView;

public class MkUnityAdsPlugin extends MkAdBasePlugin {
    private final static String TAG = "MkUnityAdsAdapter";

    /**
     * Created on the first loadBanner with the top activity and kept for later reloads. getAdView
     * returns it, so it is null until a banner has been requested, and onDestroy destroys it.
     */
    private BannerView mBannerView;

    /**
     * Reads the top activity and application context on the caller's thread, then does the work on
     * the UI thread. If either is null it returns without ever calling the listener, and an empty
     * app id throws on the UI thread rather than in the caller.
     */
    private void initSDK(SDKInitializeListener sdkInitializeListener) {
        final Activity top_activity = CustomActivityManager.getInstance().getTopActivity();
        final Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (applicationContext == null || top_activity == null) {
                    return;
                }

                String app_id = getAppId();
                if (TextUtils.isEmpty(app_id)) {
                    throw new RuntimeException("UnityAds SDK need app id to initialize");
                }

                // 只在可调试的包里开网页调试
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                // init caches the listener and calls it directly when the SDK is already
                // initialized or initializing.
                UnityAdSdkInitializer.getInstance().init(applicationContext, app_id, sdkInitializeListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        // Clearing the singleton makes the next getInstance build a fresh initializer, but its
        // static sdkInited flag survives.
        UnityAdSdkInitializer.destory();
    }

    @Override
    public String getSDKName() {
        return "UNITY-";
    }

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    public void requestBannerAd() {
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        final Activity top_activity = CustomActivityManager.getInstance().getTopActivity();
        final Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        if (null == applicationContext || null == top_activity) {
            return;
        }

        // View creation, listener wiring and the load all happen on the UI thread, after the null
        // check done on the caller's thread.
        BaseApplication.runOnUiThread(() -> {
            if (mBannerView == null) {
                // Phones use 320x50; on tablets the view is sized from
                // AppUtils.getAdjustBannerSize4Tablet, reading index 0 as width and index 1 as
                // height.
                UnityBannerSize unityBannerSize = new UnityBannerSize(320, 50);
                if (AppUtils.isTablet(applicationContext)) {
                    int[] sizes = AppUtils.getAdjustBannerSize4Tablet(applicationContext);
                    unityBannerSize = new UnityBannerSize(sizes[0], sizes[1]);
                }
                mBannerView = new BannerView(top_activity, getAdUnitId(), unityBannerSize);
                mBannerView.setListener(new BannerView.Listener() {
                    @Override
                    public void onBannerLoaded(BannerView bannerView) {
                        super.onBannerLoaded(bannerView);
                        // bAdLoaded becomes true only when a plugin listener is attached, so a
                        // load with no listener leaves the banner counted as not loaded.
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginLoaded();
                            bAdLoaded = true;
                        }
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                        super.onBannerFailedToLoad(bannerView, errorInfo);
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginFailedToLoad(errorInfo.errorMessage);
                        }
                    }

                    @Override
                    public void onBannerClick(BannerView bannerView) {
                        super.onBannerClick(bannerView);
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginClicked();
                        }
                    }

                    @Override
                    public void onBannerLeftApplication(BannerView bannerView) {
                        super.onBannerLeftApplication(bannerView);
                        // Leaving the app from a banner is reported as the ad being opened.
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginOpened();
                        }
                    }
                });
            }

            // The before-load notice and the reset of bAdLoaded run on every call, including
            // reloads of an existing view, so a stale loaded state never outlives a new request.
            if (getMkAdPluginListener() != null) {
                getMkAdPluginListener().onAdPluginBeforeToLoad();
            }
            TLog.e(TAG, "UnityAds requestBannerAd:mBannerView.load()");
            bAdLoaded = false;
            mBannerView.load();
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        TLog.e(TAG, "UnityAds requestInterstitialAd");

        final Activity top_activity = CustomActivityManager.getInstance().getTopActivity();
        final Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        // Returns silently when no activity or context is available, so the plugin listener hears
        // nothing for that request.
        if (null == applicationContext || null == top_activity) {
            return;
        }
        BaseApplication.runOnUiThread(() -> {
            // Cleared before loading so that a show cannot use the result of an earlier load while
            // this one is pending.
            bAdLoaded = false;
            UnityAds.load(getAdUnitId(), new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String adUnitId) {
                    // UnityAds.load reports by placement id. Callbacks for another id, or with no
                    // plugin listener attached, are dropped and leave bAdLoaded false.
                    if (getMkAdPluginListener() != null && adUnitId.equals(getAdUnitId())) {
                        bAdLoaded = true;
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String adUnitId, UnityAds.UnityAdsLoadError error, String message) {
                    if (getMkAdPluginListener() != null && adUnitId.equals(getAdUnitId())) {
                        getMkAdPluginListener().onAdPluginFailedToLoad(error.toString());
                    }
                }
            });
        });
    }

    /**
     * Returns true as soon as a show is queued on the UI thread, so a later show failure arrives
     * only through processAdPluginCallbackAdOpenFailed. Returns false, without trying, when no
     * loaded ad is recorded.
     */
    @Override
    public boolean showInterstitialOrRewardAd() {
        final Activity top_activity = CustomActivityManager.getInstance().getTopActivity();
        if (bAdLoaded) {
            BaseApplication.runOnUiThread(() ->
                    UnityAds.show(top_activity, getAdUnitId(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String adUnitId, UnityAds.UnityAdsShowError error, String message) {
                            TLog.e(TAG, "XYZ: UnityAds show error:", error.toString());
                            if (getMkAdPluginListener() != null && adUnitId.equals(getAdUnitId())) {
                                // Clearing the flag on failure means the same ad is not offered
                                // again; a new load is needed.
                                bAdLoaded = false;
                                processAdPluginCallbackAdOpenFailed(error.toString());
                            }
                        }

                        @Override
                        public void onUnityAdsShowStart(String adUnitId) {
                            if (getMkAdPluginListener() != null && adUnitId.equals(getAdUnitId())) {
                                bAdLoaded = false; // 已显示, 可以加载下一个
                                getMkAdPluginListener().onAdPluginOpened();
                            }
                        }

                        @Override
                        public void onUnityAdsShowClick(String adUnitId) {
                            if (getMkAdPluginListener() != null && adUnitId.equals(getAdUnitId())) {
                                getMkAdPluginListener().onAdPluginClicked();
                            }
                        }

                        @Override
                        public void onUnityAdsShowComplete(String adUnitId, UnityAds.UnityAdsShowCompletionState state) {
                            if (getMkAdPluginListener() != null && adUnitId.equals(getAdUnitId())) {
                                // Rewarded ads close as COMPLETED only for the COMPLETED state and
                                // as SKIPPED for any other state; interstitials always close as
                                // COMPLETED.
                                if (isRewardAd()) {
                                    if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                                        getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                    } else {
                                        getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                                    }
                                } else {
                                    getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                }
                            }
                        }
                    }));
            return true;
        }
        return false;
    }
}
