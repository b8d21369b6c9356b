/*
 * Ad error codes; BannerAd reports NETWORK_NO_FILL when a banner that never loaded fails.
 */
package com.common.android.ads;

public enum AdsErrorCode {
    NETWORK_NO_FILL
}
