/*
 * Callback handed to BillingClientLifecycle through SSCIAPHelper.setSetupBillingListener,
 * receiving an IabResult.
 */
package com.common.android.iap;

public interface OnCustomIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
