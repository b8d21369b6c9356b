package com.common.android.iap;

// SDK 不调用它; 购买结果由 BillingClientLifecycle 的 SingleLiveEvent 发出
public interface AndroidIAPListener {
}
