package ads.interstitial;

/**
 * 广告来源. 广告位配置里写常量名 (见 {@link AdUnit}); getVendorName() 是该来源在 "APP_IDS" 里的前缀,
 * 也是 meta-data 里插件类名的 key (如 "UNITY-"), 与插件 getSDKName() 的取值一致.
 */
public enum AdVendor {
    ADMOB, DFP, ADMOB_NATIVE, DFP_CUSTOM_PROMO, DFP_VIDEO_NATIVE, DFP_IMAGE_NATIVE,
    UNITY, IRON_SOURCE, ADCOLONY, AMAZON, APPLOVIN, FAN, FYBER, MOPUB, VUNGLE, INMOBI;

    public String getVendorName() {
        return name() + "-";
    }
}
