package app.promo;

import app.promo.data.PromoConfig;

import java.util.List;

class VitalLoad implements PromoAdManager.DownloadCallback {
    final PromoAdManager manager;
    final String key;

    final List keys;
    final int index;

    VitalLoad(PromoAdManager manager, String key, List keys, int index) {
        this.manager = manager;
        this.key = key;
        this.keys = keys;
        this.index = index;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        manager.downloadFile(PromoConfig.TYPE_VITAL, key, new VitalDone(this));
    }
}
