// Stand-in for the Google Mobile Ads SDK (not served in this registry): only what this project calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdLoader {
    private final Builder b;

    private AdLoader(Builder builder) {
        b = builder;
    }

    public void loadAd(AdRequest request) {
        final String text = StandIn.getServedText(b.adUnitId);
        final NativeAd nativeAd = StandIn.getServedNativeAd(b.adUnitId, b.adListener);
        boolean fill = b.customListener != null ? text != null : nativeAd != null;
        StandIn.load(b.adUnitId, request, fill, () -> {
            if (b.customListener != null) {
                b.customListener.onCustomFormatAdLoaded(new NativeCustomFormatAd() {
                    @Override
                    public CharSequence getText(String assetName) {
                        return text;
                    }

                    @Override
                    public void destroy() {
                    }
                });
            } else {
                b.nativeListener.onNativeAdLoaded(nativeAd);
            }
            if (b.adListener != null) {
                b.adListener.onAdLoaded();
            }
        }, error -> {
            if (b.adListener != null) {
                b.adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String customFormatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customListener = loadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
