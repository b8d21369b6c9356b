package app.promo;

import app.promo.data.PromoConfig;

import java.util.List;

class Banner2Load implements PromoAdManager.DownloadCallback {
    final PromoAdManager manager;
    final String key;
    final List keys;
    final int index;

    Banner2Load(PromoAdManager manager, String key, List keys, int index) {
        this.manager = manager;
        this.key = key;
        this.keys = keys;
        this.index = index;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        manager.downloadFile(PromoConfig.TYPE_BANNER2, key, new Banner2Done(this));
    }
}
