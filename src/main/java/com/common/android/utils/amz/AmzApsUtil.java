package com.common.android.utils.amz;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;

public class AmzApsUtil {
    // handleExtraWork 的 ACTION, bundle 里 "APP_ID" 为 APS app id
    public static final int ACTION_INIT_SDK = 1;

    private static MkBaseMediationSDKInitUtil mediationSDKInitUtil;

    public static void setMediationSDKInitUtil(MkBaseMediationSDKInitUtil util) {
        mediationSDKInitUtil = util;
    }
}
