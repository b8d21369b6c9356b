package com.common.android.ads;

public enum AdsErrorCode {
    /** 没有可用的广告 (所有广告位都没有填充) */
    NETWORK_NO_FILL
}
