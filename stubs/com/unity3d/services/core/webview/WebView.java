// Stand-in for the Unity Ads SDK (not served in this registry): only what this project calls.
package com.unity3d.services.core.webview;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public static boolean debuggingEnabled; // 测试用: 最后设置的值

    public WebView(Context context) {
        super(context);
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debuggingEnabled = enabled;
    }
}
