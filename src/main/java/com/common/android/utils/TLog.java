/*
 * Sends each message to android.util.Log at the matching level, after join has concatenated all
 * parts with no separator.
 */
package com.common.android.utils;

import android.util.Log;

public class TLog {

    public static void d(String tag, Object... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void i(String tag, Object... msgs) {
        Log.i(tag, join(msgs));
    }

    public static void w(String tag, Object... msgs) {
        Log.w(tag, join(msgs));
    }

    public static void e(String tag, Object... msgs) {
        Log.e(tag, join(msgs));
    }

    /**
     * A null varargs array gives an empty message, and null parts append as "null", so d(tag,
     * "n=", 3) logs "n=3".
     */
    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        if (msgs != null) {
            for (Object msg : msgs) {
                sb.append(msg);
            }
        }
        return sb.toString();
    }
}
