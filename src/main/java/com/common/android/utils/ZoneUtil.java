package com.common.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class ZoneUtil {

    /**
     * 国家码(大写): 优先取运营商网络的国家, 其次 SIM 卡的国家, 最后取系统语言设置的国家.
     */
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
        return code == null ? "" : code.toUpperCase(Locale.US);
    }

    /**
     * 设备是否开启了"通过运营商网络自动设置时区".
     */
    public static boolean isAutoTimeZone(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
    }
}
