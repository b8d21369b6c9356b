// Stand-in for the Google Mobile Ads SDK (not served in this registry): only what this project calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stub fires onAdImpression at once and maps asset clicks to onAdClicked; the SDK tracks these
 * itself.
 */
public final class NativeAdView extends FrameLayout {
    private final List<View> assets = new ArrayList<>();

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        assets.add(view);
    }

    public void setBodyView(View view) {
        assets.add(view);
    }

    public void setCallToActionView(View view) {
        assets.add(view);
    }

    public void setIconView(View view) {
        assets.add(view);
    }

    public void setNativeAd(NativeAd ad) {
        if (ad.listener == null) {
            return;
        }
        for (View view : assets) {
            view.setOnClickListener(v -> ad.listener.onAdClicked());
        }
        ad.listener.onAdImpression();
    }
}
