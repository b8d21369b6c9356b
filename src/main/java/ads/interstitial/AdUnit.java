package ads.interstitial;

import android.text.TextUtils;

/**
 * 一个广告位: meta-data "Phone Interstitial" / "Pad Rewarded" / ... 或远程配置里逗号分隔的一项.
 * <p>
 * 格式: {@code VENDOR:UNIT_ID[:SLOT]}
 * <ul>
 * <li>VENDOR: {@link AdVendor} 的常量名 (ADMOB, DFP, ADMOB_NATIVE, DFP_CUSTOM_PROMO, UNITY, ADCOLONY, ...);
 * 省略 "VENDOR:" 时, 以 "/" 开头的 ID 为 DFP, 否则为 ADMOB.</li>
 * <li>UNIT_ID: 该来源的广告位 ID (不含 ':' 和 ',').</li>
 * <li>SLOT: 可选; DFP_CUSTOM_PROMO 的 custom format ID, 插件来源的 placement/zone.</li>
 * </ul>
 * App ID key 是来源名 {@link AdVendor#getVendorName()} (如 "UNITY-"): "APP_IDS" 中以它开头的一项是 App ID
 * (如 "UNITY-1234567"), 同名的 meta-data 是插件类名.
 * 例: {@code ADMOB:ca-app-pub-3940256099942544/1033173712, DFP_CUSTOM_PROMO:/6499/example/promo:10063170, UNITY:video:rewardedVideo}
 */
public class AdUnit {
    private AdVendor vendor;
    private String adUnitId;
    private String adSlot;

    public static AdUnit parse(String entry) {
        AdUnit unit = new AdUnit();
        String[] parts = entry.trim().split(":");
        if (parts.length == 1) {
            unit.vendor = parts[0].startsWith("/") ? AdVendor.DFP : AdVendor.ADMOB;
            unit.adUnitId = parts[0];
            return unit;
        }
        try {
            unit.vendor = AdVendor.valueOf(parts[0].trim());
        } catch (IllegalArgumentException e) {
            unit.vendor = null;
        }
        unit.adUnitId = parts[1].trim();
        unit.adSlot = parts.length > 2 && !TextUtils.isEmpty(parts[2]) ? parts[2].trim() : null;
        return unit;
    }

    public AdVendor getVendor() {
        return vendor;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public String getAppId() {
        return vendor == null ? null : vendor.getVendorName();
    }
}
