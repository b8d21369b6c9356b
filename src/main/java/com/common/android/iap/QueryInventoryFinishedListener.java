package com.common.android.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 恢复购买: 查询到的已购买的 inapp 和 subs 项目.
 */
public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(int responseCode, List<Purchase> purchases);
}
