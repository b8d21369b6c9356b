package com.common.android.utils;

public class CheckDoubleClickOrCall {
    private static long lastCallTime = 0;

    /**
     * 距上一次(未被拦截的)调用不足 interval 毫秒时返回 true, 用于拦截重复的点击或调用.
     */
    public static synchronized boolean isFastDoubleClickOrCall(long interval) {
        long now = System.currentTimeMillis();
        long delta = now - lastCallTime;
        if (delta >= 0 && delta < interval) {
            return true;
        }
        lastCallTime = now;
        return false;
    }
}
