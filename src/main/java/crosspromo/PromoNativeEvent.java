package crosspromo;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * 一个已加载的原生广告: 广告位 ID、要通知的 listener 和广告本身.
 */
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
