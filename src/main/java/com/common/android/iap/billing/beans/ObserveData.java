/*
 * Immutable pair of a billing response code and the purchase list, stored as given without
 * copying, so changes to that list show through getPurchases.
 */
package com.common.android.iap.billing.beans;

import com.android.billingclient.api.Purchase;

import java.util.List;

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
