/*
 * Front for in-app purchases that forwards setup, public key, product ids and teardown to
 * BillingClientLifecycle. Constructing it registers the new object as the static instance, so
 * getInstance returns the most recent one until destory clears it. initIAP creates the billing
 * client and marks it started, and destory releases it only if initIAP ran.
 */
package com.common.android.iap;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.iap.billing.BillingClientLifecycle;

// 之后经 BillingClientLifecycle 购买和恢复购买
public class SSCIAPHelper {
    // 记入本地购买记录的 platform 列
    public static int platformCode;

    private static SSCIAPHelper instance;

    private final BillingClientLifecycle mBilling;
    private boolean mStarted;
    private boolean mDebugMode;
    private AndroidIAPListener mAndroidIapListener;
    private UnityMessageListener mUnityMessageListener;

    public SSCIAPHelper(Context context) {
        // The context's application context must be an Application, since it is cast before use.
        mBilling = BillingClientLifecycle.getInstance((Application) context.getApplicationContext());
        // A later construction replaces this static reference.
        instance = this;
    }

    public static SSCIAPHelper getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void initIAP() {
        mStarted = true;
        mBilling.create();
    }

    public void setPublicKey(String publicKey) {
        mBilling.setPublicKey(publicKey);
    }

    public void setSetupBillingListener(OnCustomIabSetupFinishedListener listener) {
        mBilling.setOnIabSetupFinishedListener(listener);
    }

    public void configSkus(String skuJson) {
        mBilling.configProductIds(skuJson);
    }

    public void setAndroidIapListener(AndroidIAPListener listener) {
        mAndroidIapListener = listener;
    }

    public void setUnityMessageListener(UnityMessageListener listener) {
        mUnityMessageListener = listener;
    }

    // Play Billing 不用 Activity 结果
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 内购没有 native 部分
    public void initNativeEnv() {
    }

    public void destory() {
        // The guard keeps destroy from reaching billing when initIAP was never called, and
        // repeated destory calls release it only once.
        if (mStarted) {
            mBilling.destroy();
            mStarted = false;
        }
        instance = null;
    }
}
