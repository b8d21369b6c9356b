package com.common.android.base.monitor;

import android.os.Bundle;

/**
 * AdMob 中介网络的初始化工具的基类, 由 MkMediationSDKsMonitor 按网络别名创建并驱动:
 * initAdNetworkExtraBundle (隐私设置 + 请求 AdMob 广告时带的 extras) -> waitingAdMediationSDKInit
 * -> 反复 checkMediationSDKInitializerStatus 直到状态为 2 (已初始化) 或超时 -> endWaitingAdMediationSDKInit.
 */
public abstract class MkBaseMediationSDKInitUtil {
    private String key;
    private int sdkInitializerStatus = 0;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** 0: 未知/未初始化, 2: 中介SDK已初始化 */
    public void setSDKInitializerStatus(int status) {
        sdkInitializerStatus = status;
    }

    public int getSDKInitializerStatus() {
        return sdkInitializerStatus;
    }

    /** 额外的工作 (如 Amazon APS: ACTION = AmzApsUtil.ACTION_INIT_SDK), 默认不做 */
    public void handleExtraWork(Bundle bundle) {
    }

    public abstract void initAdNetworkExtraBundle();

    public abstract void waitingAdMediationSDKInit();

    public abstract void endWaitingAdMediationSDKInit();

    public abstract void checkMediationSDKInitializerStatus();
}
