/*
 * Process-wide debounce: returns true when called again within the interval of the last accepted
 * call, and rejected calls don't move that mark.
 */
package com.common.android.utils;

public class CheckDoubleClickOrCall {
    private static long lastCallTime = 0;

    public static synchronized boolean isFastDoubleClickOrCall(long interval) {
        long now = System.currentTimeMillis();
        long delta = now - lastCallTime;
        // A negative delta, as after the clock moves back, is treated as a new accepted call.
        if (delta >= 0 && delta < interval) {
            return true;
        }
        lastCallTime = now;
        return false;
    }
}
