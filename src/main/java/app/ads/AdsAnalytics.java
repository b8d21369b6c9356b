/*
 * Builds ad lifecycle analytics events (request, load, load failure, placement and failure) as
 * Bundles and forwards them to AnalyticsCenter, behind a process-wide enabled flag that starts
 * off. Each logging method fills in an ad number and the milliseconds since
 * BaseApplication.appStartTime, then passes the Bundle through sendEvent. Per-ad-id counters for
 * requests, loads and load failures live in shared static maps. They increase on every logging
 * call, even when sendEvent then drops the event.
 */
package app.ads;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AdsAnalytics {

    /**
     * Keyed by ad id; each value is how many times logAdsLoaded has run for that id.
     */
    public static ConcurrentHashMap<String, Integer> loadedCounts = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Integer> failedCounts = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Integer> requestCounts = new ConcurrentHashMap<>();
    public static int shownCount = 0;
    public static int clickCount = 0;
    public static int impressionCount = 0;
    public static int houseCount = 0;
    public static int interstitialCount = 0;
    public static int rewardedCount = 0;
    public static int totalLoads;
    public static int rewardedShownCount;
    /**
     * Stays false until enable() is called, so all three send methods return without sending
     * anything.
     */
    private static boolean enabled = false;

    public static void disable() {
        enabled = false;
    }

    public static void enable() {
        enabled = true;
    }

    public static void sendAdsEvent(String eventName, String adsId) {
        if(!enabled) return;
        AnalyticsCenter.getInstace().sendAdsEvents(eventName, adsId);
    }

    public static void sendEvent(String eventName, Bundle data) {
        if(!enabled) return;
        // In debug builds with this utility flag set, the event is only written to the local log
        // and never reaches Firebase.
        if (AppUtils.isDebug() && Utils.isDisableAdsEventToastInDebugMode()) {
            TLog.i("TAG", "AdsEventToast Disabled: eventName = " + eventName + ", data:" + (data == null ? "null" : data));
            return;
        }
        AnalyticsCenter.getInstace().sendEvent2Firebase(eventName, data);
    }

    public static void sendEventWithExtra(String eventName, String adsId, Bundle extra) {
        if(!enabled) return;
        if (AppUtils.isDebug() && Utils.isDisableAdsEventToastInDebugMode()) {
            TLog.i("TAG", "AdsEventToast Disabled: eventName = " + eventName + ", data:" + (extra == null ? "null" : extra));
            return;
        }
        AnalyticsCenter.getInstace().sendAdsEventsWithExtra(eventName, adsId, extra);
    }

    /**
     * Wall-clock difference in milliseconds; for example, an appStartTime of 1000 and a current
     * time of 4500 give 3500.
     */
    public static long getElapsedTime() {
        long currentTime = System.currentTimeMillis();
        long appOpenTime = BaseApplication.appStartTime;
        return (currentTime - appOpenTime);
    }

    /**
     * Uses eventSuffix unchanged as the event name, while the other loggers append a fixed ending.
     * The extras are copied after the standard keys, so an extras key such as "ads_id" replaces
     * the standard value.
     */
    public static void logAdsFailure(String eventSuffix, String failed_reason, int adsOrderNo, String adsId, HashMap<String, String> extras) {
        Bundle bundle = new Bundle();
        // The failed_reason key is left out entirely when the reason is null or empty.
        if (!TextUtils.isEmpty(failed_reason)) {
            bundle.putString("failed_reason", failed_reason);
        }
        bundle.putInt("ads_number", adsOrderNo);
        bundle.putString("ads_id", adsId);
        long elapsedTime = getElapsedTime();
        bundle.putLong("time_interval", elapsedTime);  // elapsed time since AppOpen

        if (extras != null && !extras.isEmpty()) {
            for (String key : extras.keySet()) {
                bundle.putString(key, extras.get(key));

            }
        }
        sendEvent(eventSuffix, bundle);
    }

    public static void logAdsRequest(String eventSuffix, String adsId) {
        Bundle bundle = new Bundle();
        int number = 0;
        // A missing id counts as 0, so the first request for an id reports ads_number 1, the
        // second 2, and so on.
        if (requestCounts.get(adsId) == null) {
            number = 0;
        } else {
            number = requestCounts.get(adsId);
        }
        number = number + 1;
        requestCounts.put(adsId, number);
        bundle.putInt("ads_number", number);
        bundle.putString("ads_id", adsId);
        long elapsedTime = getElapsedTime();
        bundle.putLong("time_interval", elapsedTime);  // elapsed time since AppOpen
        // "ads_request" is appended with no separator, so any separator must already be part of
        // eventSuffix. logAdsPlacement adds its own "_".
        sendEvent(eventSuffix+"ads_request", bundle);
    }

    /**
     * Sends the caller's order number as ads_number without touching any counter, and includes no
     * ads_id.
     */
    public static void logAdsPlacement(String eventSuffix, int adsOrderNo) {
        Bundle bundle = new Bundle();

        bundle.putInt("ads_number", adsOrderNo);
        long elapsedTime = getElapsedTime();
        bundle.putLong("time_interval", elapsedTime);  // elapsed time since AppOpen
        sendEvent(eventSuffix+"_ads_placement", bundle);
    }

    public static void logAdsLoaded(String eventSuffix, String adsId) {
        Bundle bundle = new Bundle();
        int number = 0;
        if (loadedCounts.get(adsId) == null) {
            number = 0;
        } else {
            number = loadedCounts.get(adsId);
        }
        number = number + 1;
        loadedCounts.put(adsId, number);
        bundle.putInt("ads_number", number);
        bundle.putString("ads_id", adsId);
        long elapsedTime = getElapsedTime();
        bundle.putLong("time_interval", elapsedTime);  // elapsed time since AppOpen
        sendEvent(eventSuffix+"ads_loaded", bundle);
    }

    /**
     * Writes ads_number and time_interval into the caller's Bundle, so it must be non-null. The
     * adsId is only used as the counter key and is not added to the event.
     */
    public static void logAdsLoadFailed(String eventSuffix, String adsId, Bundle bundle) {
        int number = 0;
        if (failedCounts.get(adsId) == null) {
            number = 0;
        } else {
            number = failedCounts.get(adsId);
        }
        number = number + 1;
        failedCounts.put(adsId, number);

        bundle.putInt("ads_number", number);
        long elapsedTime = getElapsedTime();
        bundle.putLong("time_interval", elapsedTime);  // elapsed time since AppOpen
        sendEvent(eventSuffix+"ads_loaded_failed", bundle);

    }
}
