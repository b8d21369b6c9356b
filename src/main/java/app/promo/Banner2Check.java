/*
 * Second step of a two-file download for a banner2 ad: when the first file finishes, fetches the
 * GIF and passes both outcomes to Banner2Finish.
 */
package app.promo;

import app.promo.data.PromoConfig;

class Banner2Check implements PromoAdManager.DownloadCallback {
    final PromoAdManager manager;
    final String gifUrl;
    final PromoConfig ad;

    Banner2Check(PromoAdManager manager, String gifUrl, PromoConfig ad) {
        this.manager = manager;
        this.gifUrl = gifUrl;
        this.ad = ad;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        manager.downloadFile(PromoConfig.TYPE_BANNER2, gifUrl, new Banner2Finish(this, success));
    }
}
