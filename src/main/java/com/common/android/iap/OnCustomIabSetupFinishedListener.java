package com.common.android.iap;

/**
 * Google Play Billing 连接完成 (成功或失败) 时回调.
 */
public interface OnCustomIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
