package app.promo;

import app.promo.data.PromoConfig;

class Banner2Check implements PromoAdManager.DownloadCallback {
    final PromoAdManager manager;
    final String key;
    final PromoConfig ad;

    Banner2Check(PromoAdManager manager, String key, PromoConfig ad) {
        this.manager = manager;
        this.key = key;
        this.ad = ad;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        manager.downloadFile(PromoConfig.TYPE_BANNER2, key, new Banner2Finish(this, success));
    }
}
