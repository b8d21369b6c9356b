// Stand-in for the AdColony SDK (not served in this registry): only what this project calls.
// 请求在主线程回调: 已配置且 zone id 非空时填充.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static Activity activity;
    static AdColonyRewardListener rewardListener;
    static AdColonyInterstitial showing;

    /**
     * Success here needs only an activity and an app id, and the options and zone ids are ignored,
     * while the real SDK uses them to configure its zones.
     */
    public static boolean configure(Activity act, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (act == null || TextUtils.isEmpty(appId)) return false;
        activity = act;
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        boolean ok = activity != null && !TextUtils.isEmpty(zoneId);
        MAIN.post(() -> {
            if (ok) listener.onRequestFilled(new AdColonyInterstitial(listener));
            else listener.onRequestNotFilled(new AdColonyZone());
        });
        return ok;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        boolean ok = activity != null && !TextUtils.isEmpty(zoneId);
        MAIN.post(() -> {
            if (ok) listener.onRequestFilled(new AdColonyAdView(activity, size));
            else listener.onRequestNotFilled(new AdColonyZone());
        });
        return ok;
    }

    // 测试专用: 用户看完 (completed) 或跳过正在显示的广告
    public static boolean finishShowingAd(boolean completed) {
        AdColonyInterstitial ad = showing;
        if (ad == null) return false;
        showing = null;
        if (rewardListener != null) rewardListener.onReward(new AdColonyReward(completed));
        ad.listener.onClosed(ad);
        return true;
    }
}
