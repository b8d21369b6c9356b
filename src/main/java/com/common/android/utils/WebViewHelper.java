/*
 * Warms up WebView once per process by requesting the default user agent inside a task passed to
 * BaseApplication.runOnUiThread. The optional callback then runs in that same task, whether or not
 * the request succeeded.
 */
package com.common.android.utils;

import android.app.Application;
import android.webkit.WebSettings;

import com.common.android.base.application.BaseApplication;

// 广告 SDK 需要 WebView: 启动广告前先加载一次
public class WebViewHelper {
    private static final String TAG = "WebViewHelper";
    private static boolean initialized = false;

    public static void initWebComponents(final Application application, final Runnable callback) {
        BaseApplication.runOnUiThread(() -> {
            if (!initialized) {
                try {
                    WebSettings.getDefaultUserAgent(application);
                    // The flag is set only on success, so a device where WebView fails is retried
                    // on every later call.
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
