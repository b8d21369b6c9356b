/*
 * Ends the VitalLoad chain, reporting only the video download's success to checkNextDownload with
 * the saved list and index.
 */
package app.promo;

class VitalDone implements PromoAdManager.DownloadCallback {
    final VitalLoad loader;

    VitalDone(VitalLoad loader) {
        this.loader = loader;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        loader.manager.checkNextDownload(loader.assets, loader.index, success);
    }
}
