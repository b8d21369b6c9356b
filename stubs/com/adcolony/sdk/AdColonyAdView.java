// Stand-in for the AdColony SDK (not served in this registry): only what this project calls.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context, AdColonyAdSize size) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (size.width * d), (int) (size.height * d)));
    }

    public boolean destroy() {
        return true;
    }
}
