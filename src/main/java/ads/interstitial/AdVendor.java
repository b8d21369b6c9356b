/*
 * Lists the ad sources an entry can name; getVendorName appends a dash to the constant's name, so
 * UNITY yields "UNITY-".
 */
package ads.interstitial;

// getVendorName(): "APP_IDS" 里的前缀, 也是插件类名的 meta-data key
public enum AdVendor {
    ADMOB, DFP, ADMOB_NATIVE, DFP_CUSTOM_PROMO, DFP_VIDEO_NATIVE, DFP_IMAGE_NATIVE,
    UNITY, IRON_SOURCE, ADCOLONY, AMAZON, APPLOVIN, FAN, FYBER, MOPUB, VUNGLE, INMOBI;

    public String getVendorName() {
        return name() + "-";
    }
}
