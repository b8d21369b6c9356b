/*
 * Callback contracts for analytics events, with or without a label and numeric value, and for
 * hooks run before and after a network check.
 */
package com.common.android.listener;

import com.common.android.utils.NetworkUtil;

public interface AnalyticsListener {
    void onAnalytics(String category, String action);

    void onAnalytics(String category, String action, String label, long value);

    interface NetworkListener {
        void onPreCheck(NetworkUtil networkUtil);

        void onPostCheck(NetworkUtil networkUtil, boolean isNetworkAccessible);
    }
}
