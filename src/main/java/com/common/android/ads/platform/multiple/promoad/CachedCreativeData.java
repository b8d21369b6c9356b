package com.common.android.ads.platform.multiple.promoad;

import app.promo.data.PromoConfig;

import java.util.List;

/**
 * 本地缓存的 DFP 自定义 Promo 广告列表 (PromoAdManager 用 Gson 写入/读取).
 */
public class CachedCreativeData {
    public List<PromoConfig> cachedDfpCustomPromoList;
}
