// Stand-in for the Google Mobile Ads SDK (not served in this registry): only what this project calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        final String text = StandIn.getServedText(builder.adUnitId);
        final NativeAd nativeAd = StandIn.getServedNativeAd(builder.adUnitId, builder.adListener);
        boolean fill = builder.customListener != null ? text != null : nativeAd != null;
        StandIn.load(builder.adUnitId, request, fill, () -> {
            if (builder.customListener != null) {
                builder.customListener.onCustomFormatAdLoaded(new NativeCustomFormatAd() {
                    @Override
                    public CharSequence getText(String assetName) {
                        return text;
                    }

                    @Override
                    public void destroy() {
                    }
                });
            } else {
                builder.nativeListener.onNativeAdLoaded(nativeAd);
            }
            if (builder.adListener != null) {
                builder.adListener.onAdLoaded();
            }
        }, error -> {
            if (builder.adListener != null) {
                builder.adListener.onAdFailedToLoad(error);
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

        /**
         * The format id and click listener are ignored here, unlike the real SDK, which matches
         * the format by its id.
         */
        public Builder forCustomFormatAd(String customFormatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customListener = loadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are ignored here.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
