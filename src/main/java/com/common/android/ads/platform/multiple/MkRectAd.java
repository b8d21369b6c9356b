package com.common.android.ads.platform.multiple;

import app.ads.BaseNativeAd;

// 没有实现, 只作 AdsManager 请求队列的元素类型
public abstract class MkRectAd extends BaseNativeAd {
}
