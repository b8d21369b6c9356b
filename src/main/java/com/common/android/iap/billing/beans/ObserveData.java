package com.common.android.iap.billing.beans;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * BillingClientLifecycle 通过 SingleLiveEvent 发出的结果: BillingResponseCode 和相关的购买 (可为 null).
 */
public class ObserveData {
    private final int responseCode;
    private final List<Purchase> purchases;

    public ObserveData(int responseCode, List<Purchase> purchases) {
        this.responseCode = responseCode;
        this.purchases = purchases;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
