/*
 * Ends the Banner2Load chain, reporting only the GIF download's success to checkNextDownload with
 * the saved list and index.
 */
package app.promo;

class Banner2Done implements PromoAdManager.DownloadCallback {
    final Banner2Load loader;

    Banner2Done(Banner2Load loader) {
        this.loader = loader;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        loader.manager.checkNextDownload(loader.assets, loader.index, success);
    }
}
