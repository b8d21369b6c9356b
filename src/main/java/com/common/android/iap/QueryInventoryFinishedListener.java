/*
 * Receives a response code and the list of Play Billing purchases from an inventory query.
 */
package com.common.android.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(int responseCode, List<Purchase> purchases);
}
