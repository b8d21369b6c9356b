/*
 * Contract for receivers that expose a key and are handed a PromoConfig.
 */
package app.promo;

import app.promo.data.PromoConfig;

public interface PromoCreativeListener {

    public String getKey();

    void onReady(PromoConfig ad, String key);
    void onReadyFlagged(PromoConfig ad, String key, boolean flag);
}
