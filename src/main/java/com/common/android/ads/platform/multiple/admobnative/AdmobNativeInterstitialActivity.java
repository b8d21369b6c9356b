/*
 * Full-screen page for a Google native ad stored in PromoEventHub under the UNIT_ID intent extra.
 * onCreate fills the headline, body, call-to-action and icon views, registers them with the
 * NativeAdView, then calls setNativeAd and reports opened to the stored listener. The close button
 * finishes the page. onDestroy reports closed only when the page is finishing, then clears the
 * listener.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import crosspromo.CrossPromoListener;
import crosspromo.PromoEventHub;
import crosspromo.PromoNativeEvent;

public class AdmobNativeInterstitialActivity extends Activity {
    private String unitId;
    private CrossPromoListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("UNIT_ID");
        PromoNativeEvent event = PromoEventHub.getInstance().get(unitId);
        // With no stored event or ad, the page closes before listener is set, so neither opened
        // nor closed is reported.
        if (event == null || event.getNativeAd() == null) {
            finish();
            return;
        }
        listener = event.getListener();
        NativeAd ad = event.getNativeAd();

        setContentView(R.layout.layout_admob_native_interstitial);
        NativeAdView adView = findViewById(R.id.ad_view);
        TextView headline = findViewById(R.id.ad_headline);
        TextView body = findViewById(R.id.ad_body);
        TextView callToAction = findViewById(R.id.ad_call_to_action);
        ImageView icon = findViewById(R.id.ad_icon);
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        callToAction.setText(ad.getCallToAction());
        // The icon is optional; without one the ImageView keeps its layout content.
        if (ad.getIcon() != null) {
            icon.setImageDrawable(ad.getIcon().getDrawable());
        }
        // The asset views are registered before setNativeAd, the order the Google Mobile Ads
        // native API expects.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);
        adView.setNativeAd(ad);
        findViewById(R.id.ad_close).setOnClickListener(v -> finish());

        if (listener != null) {
            listener.onCrossAdsOpened(unitId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the system destroys the activity without finishing it, for
        // example on a configuration change, so closed is not reported then.
        if (listener != null && isFinishing()) {
            listener.onCrossAdsClosed(unitId);
            listener = null;
        }
    }
}
