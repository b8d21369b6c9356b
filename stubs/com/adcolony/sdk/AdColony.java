// Stand-in for the AdColony SDK (not served in this registry): only what this project calls.
// configure() accepts a non-empty app id; requests answer on the main looper: filled, or not filled
// when the SDK is not configured or the zone id is empty. Test hook (stand-in only):
// finishShowingAd(completed) ends the interstitial being shown (reward result, then onClosed).
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static Activity activity;
    static AdColonyRewardListener rewardListener;
    static AdColonyInterstitial showing;

    public static boolean configure(Activity act, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (act == null || TextUtils.isEmpty(appId)) return false;
        activity = act;
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        boolean ok = activity != null && !TextUtils.isEmpty(zoneId);
        MAIN.post(() -> {
            if (ok) listener.onRequestFilled(new AdColonyInterstitial(listener));
            else listener.onRequestNotFilled(new AdColonyZone());
        });
        return ok;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        boolean ok = activity != null && !TextUtils.isEmpty(zoneId);
        MAIN.post(() -> {
            if (ok) listener.onRequestFilled(new AdColonyAdView(activity, size));
            else listener.onRequestNotFilled(new AdColonyZone());
        });
        return ok;
    }

    /** Stand-in only: the user finishes (completed) or skips the interstitial being shown. */
    public static boolean finishShowingAd(boolean completed) {
        AdColonyInterstitial ad = showing;
        if (ad == null) return false;
        showing = null;
        if (rewardListener != null) rewardListener.onReward(new AdColonyReward(completed));
        ad.listener.onClosed(ad);
        return true;
    }
}
