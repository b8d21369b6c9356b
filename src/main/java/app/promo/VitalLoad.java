/*
 * Chains a video download after an earlier download for one entry of an ad list; the earlier
 * result's success is not used, and VitalDone reports only the video outcome for this index.
 */
package app.promo;

import app.promo.data.PromoConfig;

import java.util.List;

class VitalLoad implements PromoAdManager.DownloadCallback {
    final PromoAdManager manager;
    final String videoUrl;

    final List<PromoConfig> assets;
    final int index;

    VitalLoad(PromoAdManager manager, String videoUrl, List<PromoConfig> assets, int index) {
        this.manager = manager;
        this.videoUrl = videoUrl;
        this.assets = assets;
        this.index = index;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        manager.downloadFile(PromoConfig.TYPE_VITAL, videoUrl, new VitalDone(this));
    }
}
