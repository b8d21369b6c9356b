package com.common.android.ads.platform.multiple;

import app.ads.BaseNativeAd;

/**
 * 矩形广告. AdsManager 只把它当作请求队列里的元素类型, 这个版本没有它的实现.
 */
public abstract class MkRectAd extends BaseNativeAd {
}
