package com.common.android.iap;

/**
 * 原生 Android 游戏传入的内购监听 (MkSDK.setAndroidNativeIapListener). SDK 内没有调用它的方法;
 * 购买结果由 BillingClientLifecycle 的 SingleLiveEvent 字段发出.
 */
public interface AndroidIAPListener {
}
