/*
 * Lazily created singleton that holds promo ad items in insertion order, with at most one item per
 * non-empty id.
 */
package app.promo.data;

import android.text.TextUtils;

import java.util.ArrayList;

public class PromoAdRegistry {
    private ArrayList<PromoAdItem> items = new ArrayList<>();
    private static volatile PromoAdRegistry instance;
    public static PromoAdRegistry getInstance() {
        if (instance == null) {
            synchronized (PromoAdRegistry.class) {
                if (instance == null) {
                    instance = new PromoAdRegistry();
                }
            }
        }
        return instance;
    }

    public boolean containsId(String adId) {
       if(TextUtils.isEmpty(adId)) return false;
       boolean result = false;
        for(PromoAdItem item:items){
            if (adId.equals(item.getId())){
                result = true;
                break;
            }
        }
        return result;
    }

    public void removeById(String originId) {
        PromoAdItem ad = findById(originId);
        if(null!=ad){
            items.remove(ad);
        }
    }

    /**
     * Replacing an item that has an existing id removes the old one and appends the new one at the
     * end, so its position changes; null items are ignored.
     */
    public void addItem(PromoAdItem promoAdItem) {
        if(promoAdItem==null) return;
        if(containsId(promoAdItem.getId())) {
            removeById(promoAdItem.getId());
        }

        items.add(promoAdItem);
    }

    /**
     * adId must not be null, since equals is called on it; returns the first match, or null if
     * none matches.
     */
    public PromoAdItem findById(String adId) {
        for(PromoAdItem item:items){
            if (adId.equals(item.getId())) return item;
        }
        return null;
    }
}
