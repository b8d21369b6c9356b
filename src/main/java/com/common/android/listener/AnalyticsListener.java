package com.common.android.listener;

import com.common.android.utils.NetworkUtil;

/**
 * 统计事件回调 (MkSDK 实现, 转发给 AnalyticsCenter).
 */
public interface AnalyticsListener {
    void onAnalytics(String category, String action);

    void onAnalytics(String category, String action, String label, long value);

    /**
     * 网络检测的回调: 检测开始前, 检测结束后 (网络是否可用).
     */
    interface NetworkListener {
        void onPreCheck(NetworkUtil networkUtil);

        void onPostCheck(NetworkUtil networkUtil, boolean isNetworkAccessible);
    }
}
