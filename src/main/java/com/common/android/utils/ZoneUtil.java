/*
 * Resolves a country code from the network country, then the SIM country, then the default locale,
 * and upper-cases it. Also reads whether the automatic time-zone setting is on.
 */
package com.common.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class ZoneUtil {

    public static String getCountryCode() {
        String code = null;
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                code = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(code)) {
                    code = tm.getSimCountryIso();
                }
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Each empty source falls through to the next: for example, network "" and SIM "fr" give
        // "FR". If all are empty the result is "". Locale.US keeps the upper-casing independent of
        // the device language.
        return code == null ? "" : code.toUpperCase(Locale.US);
    }

    public static boolean isAutoTimeZone(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
    }
}
