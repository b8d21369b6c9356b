package com.common.android.ads.listener;

import java.util.HashMap;

public interface AdsAnalyticsListener {
    /** map 含 "Category", "Action", "Label" */
    void onAdsAnalytics(HashMap<String, Object> map);
}
