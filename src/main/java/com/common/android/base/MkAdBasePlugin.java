/*
 * Base class for third-party ad network plugins. setup supplies the ad unit config and a listener,
 * and the getters read through the config, giving null or false before that. When a subclass
 * requests an ad while its SDK is not ready, it can hand out one of two fixed
 * SDKInitializeListener objects; on init success they call the abstract loadBanner or
 * loadInterstitialOrReward, and failure is reported through the plugin listener. Subclasses set
 * bAdLoaded and drive the remaining listener callbacks.
 */
package com.common.android.base;

import android.view.View;

import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.base.callback.SDKInitializeListener;

/** 第三方广告插件的基类: SDK 初始化成功后再加载 */
public abstract class MkAdBasePlugin {
    private AdUnitConfig adUnitConfig;
    private MkAdPluginListener mkAdPluginListener;
    // 每种请求一个监听者: 初始化中重复请求只缓存一次
    private final SDKInitializeListener bannerAfterSDKInitialized = new AfterSDKInitialized(true);
    private final SDKInitializeListener fullScreenAfterSDKInitialized = new AfterSDKInitialized(false);

    /**
     * Only subclasses change this; isAdLoaded just reports it.
     */
    protected boolean bAdLoaded = false;
    // 激励广告: 显示时为 true, 得到奖励后为 false
    protected boolean bSkippedRewardedVideo = false;

    public void setup(AdUnitConfig config, MkAdPluginListener listener) {
        adUnitConfig = config;
        mkAdPluginListener = listener;
    }

    /**
     * Null before setup has been called.
     */
    public String getAdUnitId() {
        return adUnitConfig == null ? null : adUnitConfig.getAdUnit();
    }

    public String getAppId() {
        return adUnitConfig == null ? null : adUnitConfig.getAppId();
    }

    public boolean isRewardAd() {
        return adUnitConfig != null && adUnitConfig.isRewardAd();
    }

    public MkAdPluginListener getMkAdPluginListener() {
        return mkAdPluginListener;
    }

    public boolean isAdLoaded() {
        return bAdLoaded;
    }

    protected SDKInitializeListener processBannerRequestAfterSDKInitialized() {
        return bannerAfterSDKInitialized;
    }

    protected SDKInitializeListener processFullScreenAdRequestAfterSDKInitialized() {
        return fullScreenAfterSDKInitialized;
    }

    /**
     * Both forwarders do nothing when setup has not supplied a listener.
     */
    protected void processAdPluginCallbackAdOpenFailed(String error) {
        if (mkAdPluginListener != null) {
            mkAdPluginListener.onAdPluginOpenFailed(error);
        }
    }

    protected void processAdPluginCallbackBeforeAdLoad() {
        if (mkAdPluginListener != null) {
            mkAdPluginListener.onAdPluginBeforeToLoad();
        }
    }

    /**
     * Routes one SDK init outcome to the matching load step, chosen by the banner flag fixed at
     * construction.
     */
    private class AfterSDKInitialized implements SDKInitializeListener {
        private final boolean banner;

        AfterSDKInitialized(boolean banner) {
            this.banner = banner;
        }

        @Override
        public void onSDKInitSuccess() {
            if (banner) {
                loadBanner();
            } else {
                loadInterstitialOrReward();
            }
        }

        @Override
        public void onSDKInitializing() {
            // 已缓存, 初始化结束时再回调成功或失败
        }

        @Override
        public void onSDKInitFailed(String error) {
            if (mkAdPluginListener != null) {
                // Message example: SDK name Foo and error timeout give FooSDK initialize failed:
                // timeout, with no space before SDK.
                mkAdPluginListener.onAdPluginFailedToLoad(getSDKName() + "SDK initialize failed: " + error);
            }
        }
    }

    public abstract String getSDKName();

    public abstract View getAdView();

    public abstract void requestBannerAd();

    public abstract void requestFullScreenAd();

    protected abstract void loadBanner();

    protected abstract void loadInterstitialOrReward();

    public abstract boolean showInterstitialOrRewardAd();

    public abstract void onDestroy();
}
