// Stand-in for the Google Mobile Ads SDK (not served in this registry): only what this project calls.
// 真实 SDK 没有此类; 测试经 StandIn.getShowingAd() 发奖励、关闭广告
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnUserEarnedRewardListener rewardListener;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showAd(Activity activity, OnUserEarnedRewardListener rewardListener) {
        this.rewardListener = rewardListener;
        StandIn.showing = this;
        StandIn.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
        });
    }

    public void earnReward() {
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItem() {
            });
        }
    }

    public void dismiss() {
        if (StandIn.showing == this) {
            StandIn.showing = null;
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
