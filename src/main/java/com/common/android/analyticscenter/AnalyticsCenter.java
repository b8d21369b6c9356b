/*
 * Process-wide singleton that receives analytics calls and only writes them to TLog, dropping any
 * whose event name is in an exclusion set. Every public send method funnels into log, which checks
 * the set first; for sendEvent the category serves as the event name. The set is rebuilt from the
 * locally stored exclude_events value by updateEventsExcludeListSync, so before that call the set
 * is empty and everything is logged. startSession only logs the analytics type, store code and
 * debug flag.
 */
package com.common.android.analyticscenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.TLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AnalyticsCenter {
    private static final String TAG = "AnalyticsCenter";
    private static AnalyticsCenter instance;

    private boolean debugMode = false;
    private int plateform;
    /**
     * Volatile and replaced as a whole set, so log on any thread sees either the old or the new
     * list, never one being filled.
     */
    private volatile Set<String> excludedEvents = Collections.emptySet();

    public static synchronized AnalyticsCenter getInstace() {
        if (instance == null) {
            instance = new AnalyticsCenter();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** 应用商店代码 */
    public void setPlateform(int plateform) {
        this.plateform = plateform;
    }

    public void startSession(Context context, int analyticsType) {
        TLog.i(TAG, "startSession: analyticsType = ", analyticsType, ", store = ", plateform, ", debug = ", debugMode);
    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, null, -1L);
    }

    public void sendEvent(String category, String action, String label, long value) {
        log(category, "action = " + action + ", label = " + label + ", value = " + value);
    }

    public void sendEvent2Firebase(String eventName, Bundle params) {
        log(eventName, params);
    }

    public void sendAdsEvents(String eventName, String adsId) {
        log(eventName, "ads_id = " + adsId);
    }

    public void sendAdsEventsWithExtra(String eventName, String adsId, Bundle extra) {
        log(eventName, "ads_id = " + adsId + ", extra = " + extra);
    }

    // JSON 数组或逗号分隔的事件名
    public void updateEventsExcludeListSync() {
        String value = BaseInternalManager.getLocalValueFromFile("exclude_events");
        Set<String> names = new HashSet<>();
        if (!TextUtils.isEmpty(value)) {
            // Splits on runs of brackets, quotes, commas and whitespace: ["a","b"] gives an empty
            // piece, then a and b, and the empty piece is removed on the next line; a null or
            // empty value leaves the set empty.
            names.addAll(Arrays.asList(value.split("[\\[\\]\",\\s]+")));
            names.remove("");
        }
        excludedEvents = names;
        TLog.d(TAG, "exclude events: ", names);
    }

    private void log(String eventName, Object params) {
        if (!excludedEvents.contains(eventName)) {
            TLog.i(TAG, "event: ", eventName, ", ", params);
        }
    }
}
