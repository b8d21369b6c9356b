/*
 * Adds variants of each AdsListener callback that carry an untyped info object, and a reward
 * callback that takes the ad unit id, an int source and whether the ad was skipped.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

public interface ExtendedAdsListener extends AdsListener {
    void onAdsLoadedWithInfo(AdType adType, Object info);

    void onAdsFailedWithInfo(AdType adType, AdsErrorCode errorCode, Object info);

    void onAdsClickedWithInfo(AdType adType, Object info);

    void onAdsExpandedWithInfo(AdType adType, Object info);

    void onAdsCollapsedWithInfo(AdType adType, Object info);

    // skipped: 用户跳过, 没有奖励
    void onRewarded(String adUnitId, int adSource, boolean skipped);
}
