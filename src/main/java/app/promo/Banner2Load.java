/*
 * Chains a GIF download after an earlier download for one entry of an ad list; the earlier
 * result's success is not used, and Banner2Done reports only the GIF outcome for this index.
 */
package app.promo;

import app.promo.data.PromoConfig;

import java.util.List;

class Banner2Load implements PromoAdManager.DownloadCallback {
    final PromoAdManager manager;
    final String gifUrl;
    final List<PromoConfig> assets;
    final int index;

    Banner2Load(PromoAdManager manager, String gifUrl, List<PromoConfig> assets, int index) {
        this.manager = manager;
        this.gifUrl = gifUrl;
        this.assets = assets;
        this.index = index;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        manager.downloadFile(PromoConfig.TYPE_BANNER2, gifUrl, new Banner2Done(this));
    }
}
