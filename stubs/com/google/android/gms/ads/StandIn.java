// Stand-in for the Google Mobile Ads SDK (not served in this registry): only what this project calls.
// 真实 SDK 没有此类: 加载的应答规则和测试钩子
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

public final class StandIn {
    private static final Map<String, String> served = new ConcurrentHashMap<>();
    private static final Map<String, Function<AdListener, NativeAd>> servedNative = new ConcurrentHashMap<>();
    private static volatile AdRequest lastRequest;
    static volatile FullScreenAd showing;

    private StandIn() {
    }

    public static FullScreenAd getShowingAd() {
        return showing;
    }

    public static void serveCustomFormatText(String adUnitId, String text) {
        if (text == null) {
            served.remove(adUnitId);
        } else {
            served.put(adUnitId, text);
        }
    }

    public static void serveNativeAd(String adUnitId, String headline, String body, String callToAction, Drawable icon) {
        if (headline == null) {
            servedNative.remove(adUnitId);
        } else {
            servedNative.put(adUnitId, listener -> new NativeAd(headline, body, callToAction, icon, listener));
        }
    }

    public static NativeAd getServedNativeAd(String adUnitId, AdListener listener) {
        Function<AdListener, NativeAd> ad = adUnitId == null ? null : servedNative.get(adUnitId);
        return ad == null ? null : ad.apply(listener);
    }

    public static AdRequest getLastAdRequest() {
        return lastRequest;
    }

    public static String getServedText(String adUnitId) {
        return adUnitId == null ? null : served.get(adUnitId);
    }

    public static boolean refuses(String adUnitId) {
        return adUnitId == null || !(adUnitId.matches("ca-app-pub-\\d+/\\d+") || adUnitId.matches("/\\d+(/[^/\\s]+)+"));
    }

    public static void load(String adUnitId, AdRequest request, boolean fill, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        lastRequest = request;
        final boolean ok = fill && !refuses(adUnitId);
        post(() -> {
            if (ok) {
                onLoaded.run();
            } else {
                onFailed.accept(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN));
            }
        });
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
