/*
 * Callbacks for ad events keyed by AdType. Banners report loaded, failed with NETWORK_NO_FILL and
 * clicked, plus expanded when attached and collapsed when removed.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

public interface AdsListener {
    void onAdsLoaded(AdType adType);

    void onAdsFailed(AdType adType, AdsErrorCode errorCode);

    void onAdsClicked(AdType adType);

    /** 全屏广告展开 / banner 显示 */
    void onAdsExpanded(AdType adType);

    /** 全屏广告关闭 / banner 收起 */
    void onAdsCollapsed(AdType adType);
}
