/*
 * Singleton that copies a string map into a Bundle and passes it to AnalyticsCenter as a
 * Firebase-style event, so the exclusion list there still applies to the event name.
 */
package com.common.android.analyticscenter;

import android.os.Bundle;

import java.util.Map;

public class AnalyticsManager {
    private static AnalyticsManager instance;

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void sendEventByMap(String eventName, Map<String, String> params) {
        Bundle bundle = new Bundle();
        // A null map sends the event with an empty Bundle rather than failing.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        AnalyticsCenter.getInstace().sendEvent2Firebase(eventName, bundle);
    }
}
