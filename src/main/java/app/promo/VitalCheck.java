/*
 * Second step of a two-file download for a vital ad: when the first file finishes, fetches the
 * video and passes both outcomes to VitalFinish.
 */
package app.promo;

import app.promo.data.PromoConfig;

class VitalCheck implements PromoAdManager.DownloadCallback {
    final PromoAdManager manager;
    final String videoUrl;
    final PromoConfig ad;

    VitalCheck(PromoAdManager manager, String videoUrl, PromoConfig ad) {
        this.manager = manager;
        this.videoUrl = videoUrl;
        this.ad = ad;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        manager.downloadFile(PromoConfig.TYPE_VITAL, videoUrl, new VitalFinish(this, success));
    }
}
