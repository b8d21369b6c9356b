package com.common.android.utils;

import android.content.Context;

public class PlatformCode {
    public static final int GOOGLE_PLAY = 32;
    private static final int AMAZON = 33;

    /**
     * Reads the meta-data "PlatformCode". When it is missing, the default is 32 (Google Play).
     */
    public static int getStoreCode(Context context) {
        return AppUtils.getApplicationMetaData(context).getInt("PlatformCode", GOOGLE_PLAY);
    }

    public static String getAppStoreName(Context context) {
        return getAppStoreNameByCode(getStoreCode(context));
    }

    public static String getAppStoreNameByCode(int code) {
        switch (code) {
            case GOOGLE_PLAY:
                return "gp";
            case AMAZON:
                return "amazon";
            // Any code other than 32 or 33 gives "unknown".
            default:
                return "unknown";
        }
    }

    /**
     * Same as the full name for every code.
     */
    public static String getAppStoreShortNameByCode(int code) {
        return getAppStoreNameByCode(code);
    }
}
