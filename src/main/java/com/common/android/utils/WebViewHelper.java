package com.common.android.utils;

import android.app.Application;
import android.webkit.WebSettings;

import com.common.android.base.application.BaseApplication;

/**
 * 广告 SDK 需要 WebView: 启动广告前先在主线程上加载一次 WebView 组件, 然后 (在主线程上) 回调.
 * WebView 不可用时只记录日志, 照常回调.
 */
public class WebViewHelper {
    private static final String TAG = "WebViewHelper";
    private static boolean initialized = false;

    public static void initWebComponents(final Application application, final Runnable callback) {
        BaseApplication.runOnUiThread(() -> {
            if (!initialized) {
                try {
                    WebSettings.getDefaultUserAgent(application);
                    initialized = true;
                } catch (Exception e) {
                    TLog.e(TAG, "initWebComponents: WebView is not available, ", e.getMessage());
                }
            }
            if (callback != null) {
                callback.run();
            }
        });
    }
}
