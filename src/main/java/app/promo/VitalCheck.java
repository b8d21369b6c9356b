package app.promo;

import app.promo.data.PromoConfig;

class VitalCheck implements PromoAdManager.DownloadCallback {
    final PromoAdManager manager;
    final String key;
    final PromoConfig ad;

    VitalCheck(PromoAdManager manager, String key, PromoConfig ad) {
        this.manager = manager;
        this.key = key;
        this.ad = ad;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        manager.downloadFile(PromoConfig.TYPE_VITAL, key, new VitalFinish(this, success));
    }
}
