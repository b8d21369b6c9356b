/*
 * Holds one promo entry: an id, a callback and either a native custom-format ad or a PromoConfig,
 * depending on which constructor built it.
 */
package app.promo.data;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class PromoAdItem {
    private PromoCallback callback;
    private String id = null;
    private String adKey = null;
    private String label = null;
    private NativeCustomFormatAd nativeAd;

    private PromoConfig config;

    public PromoAdItem() {
    }

    /**
     * Only the native-ad constructor or setLabel sets this, so it is null for config-built items.
     */
    public String getLabel() {
        return label;
    }

    public PromoConfig getConfig() {
        return config;
    }

    public PromoCallback getCallback() {
        return callback;
    }

    public String getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The tag becomes both id and label, and config stays null.
     */
    public PromoAdItem(String tag, PromoCallback promoCallback, NativeCustomFormatAd nativeCustomFormatAd) {
        this.id = tag;
        this.label = tag;
        this.callback = promoCallback;
        this.nativeAd = nativeCustomFormatAd;
    }

    /**
     * Label and native ad stay null here.
     */
    public PromoAdItem(String key, PromoCallback promoCallback, PromoConfig model) {
        this.id = key;
        this.callback = promoCallback;
        this.config = model;
    }
}
