package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * 带上广告对象 (info) 的回调, 以及激励广告的奖励回调.
 */
public interface ExtendedAdsListener extends AdsListener {
    void onAdsLoadedWithInfo(AdType adType, Object info);

    void onAdsFailedWithInfo(AdType adType, AdsErrorCode errorCode, Object info);

    void onAdsClickedWithInfo(AdType adType, Object info);

    void onAdsExpandedWithInfo(AdType adType, Object info);

    void onAdsCollapsedWithInfo(AdType adType, Object info);

    /**
     * @param adUnitId 广告位 ID
     * @param adSource 广告来源
     * @param skipped  用户是否跳过了广告 (跳过则没有奖励)
     */
    void onRewarded(String adUnitId, int adSource, boolean skipped);
}
