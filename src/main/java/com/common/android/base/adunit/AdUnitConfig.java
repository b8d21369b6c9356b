/*
 * Ad unit settings assembled through a fluent Builder; only the unit id, app id and reward flag
 * have getters here.
 */
package com.common.android.base.adunit;

public class AdUnitConfig {
    /**
     * Stays null if the builder never sets it.
     */
    private String adUnit;
    private String adVendorName;
    private String adSlot;
    private String appId;
    private boolean isFullScreenAd;
    /**
     * False unless setIsRewardAd(true) is called; MkAdBasePlugin reads it through isRewardAd.
     */
    private boolean isRewardAd;
    private boolean supportAmazonAps;

    public String getAdUnit() {
        return adUnit;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isRewardAd() {
        return isRewardAd;
    }

    public static class Builder {
        /**
         * Setters write straight into this one object and build returns it without copying, so a
         * setter called after build changes the config already handed out, and every build call
         * returns the same instance.
         */
        private final AdUnitConfig config = new AdUnitConfig();

        public Builder setAdUnit(String adUnit) {
            config.adUnit = adUnit;
            return this;
        }

        public Builder setAdVendorName(String adVendorName) {
            config.adVendorName = adVendorName;
            return this;
        }

        public Builder setIsFullScreenAd(boolean isFullScreenAd) {
            config.isFullScreenAd = isFullScreenAd;
            return this;
        }

        public Builder setAdSlot(String adSlot) {
            config.adSlot = adSlot;
            return this;
        }

        public Builder setIsRewardAd(boolean isRewardAd) {
            config.isRewardAd = isRewardAd;
            return this;
        }

        public Builder setSupportAmazonAps(boolean supportAmazonAps) {
            config.supportAmazonAps = supportAmazonAps;
            return this;
        }

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public AdUnitConfig build() {
            return config;
        }
    }
}
