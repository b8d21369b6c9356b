package com.common.android.iap;

import com.android.billingclient.api.BillingClient;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /**
     * Only BillingResponseCode.OK counts as success. Every other code, user cancel included, is a
     * failure.
     */
    public boolean isSuccess() {
        return mResponse == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
