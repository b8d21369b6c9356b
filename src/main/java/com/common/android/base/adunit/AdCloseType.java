package com.common.android.base.adunit;

/**
 * 插件全屏广告的关闭方式: 看完(激励广告发奖励), 出错, 跳过.
 */
public enum AdCloseType {
    COMPLETED,
    ERROR,
    SKIPPED
}
