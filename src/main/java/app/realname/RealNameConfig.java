/*
 * Reads real-name verification settings from the app's manifest meta-data through the context held
 * by CustomActivityManager. getAppCode and isSandbox return an empty string or false if the lookup
 * throws.
 */
package app.realname;

import android.text.TextUtils;

import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

public class RealNameConfig {
    public static String getAppCode() {
        try {
            return AppUtils.getApplicationMetaData(CustomActivityManager.getInstance().getApplicationContext()).getString("RealNameVerifyAppCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getHost() {
        String host = AppUtils.getStringMetaData(CustomActivityManager.getInstance().getApplicationContext(), "RealNameVerifyHost");
        // Both a missing (null) and an empty host fall back to the built-in default URL.
        return TextUtils.isEmpty(host) ? "https://idenauthen.market.alicloudapi.com" : host;
    }

    public static boolean isSandbox() {
        try {
            // Bundle.getBoolean also yields false when the key is absent, so sandbox mode needs an
            // explicit true.
            return AppUtils.getApplicationMetaData(CustomActivityManager.getInstance().getApplicationContext()).getBoolean("RealNameVerifySandbox");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
