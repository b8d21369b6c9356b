package com.common.android.iap;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.iap.billing.BillingClientLifecycle;

/**
 * Google Play 内购的入口 (MkSDK.initIAP 创建): 把连接、公钥和商品配置交给 {@link BillingClientLifecycle},
 * 游戏之后通过 BillingClientLifecycle.getInstance(application) 购买和恢复购买.
 */
public class SSCIAPHelper {
    /** 商店代码 (Google Play 为 32), 记入本地购买记录的 platform 列. */
    public static int platformCode;

    private static SSCIAPHelper instance;

    private final BillingClientLifecycle mBilling;
    private boolean mStarted;
    private boolean mDebugMode;
    private AndroidIAPListener mAndroidIapListener;
    private UnityMessageListener mUnityMessageListener;

    public SSCIAPHelper(Context context) {
        mBilling = BillingClientLifecycle.getInstance((Application) context.getApplicationContext());
        instance = this;
    }

    public static SSCIAPHelper getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    /** 连接 Google Play Billing; 结果交给 setSetupBillingListener 设置的监听. */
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

    /** @param skuJson iap-config.json 的内容, 格式见 {@link com.common.android.iap.billing.beans.Skus} */
    public void configSkus(String skuJson) {
        mBilling.configProductIds(skuJson);
    }

    public void setAndroidIapListener(AndroidIAPListener listener) {
        mAndroidIapListener = listener;
    }

    public void setUnityMessageListener(UnityMessageListener listener) {
        mUnityMessageListener = listener;
    }

    /** Play Billing 通过 PurchasesUpdatedListener 回报结果, 不用 Activity 结果: 这里无事可做. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Cocos2d-x: 本工程的内购没有 native 部分, 无需注册. */
    public void initNativeEnv() {
    }

    public void destory() {
        if (mStarted) {
            mBilling.destroy();
            mStarted = false;
        }
        instance = null;
    }
}
