/*
 * Holds a unit id, its CrossPromoListener and a loaded NativeAd in final fields. PromoEventHub
 * files each event under its unit id.
 */
package crosspromo;

import com.google.android.gms.ads.nativead.NativeAd;

public class PromoNativeEvent {
    private final String unitId;
    private final CrossPromoListener listener;
    private final NativeAd nativeAd;

    public PromoNativeEvent(String unitId, CrossPromoListener listener, NativeAd nativeAd) {
        this.unitId = unitId;
        this.listener = listener;
        this.nativeAd = nativeAd;
    }

    public String getUnitId() {
        return unitId;
    }

    public CrossPromoListener getListener() {
        return listener;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
