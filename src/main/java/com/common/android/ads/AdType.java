/*
 * Ad categories as bit flags. Each constant after AdTypeNone has its own bit, for example
 * AdTypeRewardedAds is 1 << 4 = 16, so values can be ORed into a mask.
 */
package com.common.android.ads;

// 取值与 AdsManager.AD_* 一致
public enum AdType {
    AdTypeNone(0),
    AdTypeBannerAds(1),
    AdTypeRectAds(1 << 1),
    AdTypeInterstitialAds(1 << 2),
    AdTypeHouseInterstitialAds(1 << 3),
    AdTypeRewardedAds(1 << 4),
    AdTypeNativeAds(1 << 5);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
