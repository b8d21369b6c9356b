/*
 * Base for per-mediation-SDK init helpers that track a string key and an integer init status, with
 * abstract hooks to wait for and check initialization.
 */
package com.common.android.base.monitor;

import android.os.Bundle;

public abstract class MkBaseMediationSDKInitUtil {
    private String key;
    /**
     * Starts at 0; only the setter changes it, with no range check.
     */
    private int sdkInitializerStatus = 0;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    // 2: 中介SDK已初始化
    public void setSDKInitializerStatus(int status) {
        sdkInitializerStatus = status;
    }

    public int getSDKInitializerStatus() {
        return sdkInitializerStatus;
    }

    // 如 Amazon APS 初始化 (AmzApsUtil.ACTION_INIT_SDK)
    public void handleExtraWork(Bundle bundle) {
    }

    public abstract void initAdNetworkExtraBundle();

    public abstract void waitingAdMediationSDKInit();

    public abstract void endWaitingAdMediationSDKInit();

    public abstract void checkMediationSDKInitializerStatus();
}
