/*
 * Plain holder whose single public list of PromoConfig entries callers read and replace directly.
 */
package com.common.android.ads.platform.multiple.promoad;

import app.promo.data.PromoConfig;

import java.util.List;

public class CachedCreativeData {
    public List<PromoConfig> cachedDfpCustomPromoList;
}
