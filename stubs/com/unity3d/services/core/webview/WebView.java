// Stand-in for the Unity Ads SDK (not served in this registry): only what this project calls.
package com.unity3d.services.core.webview;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
