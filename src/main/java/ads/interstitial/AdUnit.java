/*
 * Parses one ad-unit entry of the form vendor:unitId[:slot] into a vendor, a unit id and an
 * optional slot; getAppId turns the vendor into its prefix form.
 */
package ads.interstitial;

import android.text.TextUtils;

// SLOT: DFP_CUSTOM_PROMO 的 custom format ID, 或插件的 placement/zone
public class AdUnit {
    private AdVendor vendor;
    private String adUnitId;
    private String adSlot;

    public static AdUnit parse(String entry) {
        AdUnit unit = new AdUnit();
        String[] parts = entry.trim().split(":");
        // An entry with no colon has no vendor part: one starting with "/" becomes DFP and
        // anything else becomes ADMOB, with the whole entry as the unit id.
        if (parts.length == 1) {
            unit.vendor = parts[0].startsWith("/") ? AdVendor.DFP : AdVendor.ADMOB;
            unit.adUnitId = parts[0];
            return unit;
        }
        try {
            // An unknown vendor name leaves vendor null, so getAppId also returns null.
            unit.vendor = AdVendor.valueOf(parts[0].trim());
        } catch (IllegalArgumentException e) {
            unit.vendor = null;
        }
        unit.adUnitId = parts[1].trim();
        // Parts after the third are ignored.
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

    /**
     * For example, vendor FAN gives "FAN-".
     */
    public String getAppId() {
        return vendor == null ? null : vendor.getVendorName();
    }
}
