package com.common.android.base.adunit;

// COMPLETED: 看完, 激励广告发奖励
public enum AdCloseType {
    COMPLETED,
    ERROR,
    SKIPPED
}
