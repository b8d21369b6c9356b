package com.common.android.base.callback;

/**
 * 第三方广告SDK初始化结果的回调, 由 MkAdSdkInitializer 通知.
 */
public interface SDKInitializeListener {
    void onSDKInitSuccess();

    void onSDKInitializing();

    void onSDKInitFailed(String error);
}
