package com.common.android.utils.amz;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;

/**
 * Amazon APS: AdsManager.prepareAmzApsSDK 创建 APS 初始化工具, 以 ACTION_INIT_SDK 初始化后交给这里保存.
 */
public class AmzApsUtil {
    /** handleExtraWork 的 "ACTION": 初始化 APS SDK, bundle 里 "APP_ID" 为 APS app id */
    public static final int ACTION_INIT_SDK = 1;

    private static MkBaseMediationSDKInitUtil mediationSDKInitUtil;

    public static void setMediationSDKInitUtil(MkBaseMediationSDKInitUtil util) {
        mediationSDKInitUtil = util;
    }
}
