/*
 * Ends the VitalCheck chain by reporting the ad with a flag that is true only when both the
 * earlier download and the video download failed.
 */
package app.promo;

class VitalFinish implements PromoAdManager.DownloadCallback {
    final VitalCheck check;
    final boolean imageSuccess;

    VitalFinish(VitalCheck check, boolean imageSuccess) {
        this.check = check;
        this.imageSuccess = imageSuccess;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        check.manager.handleDownloadOutcome(check.ad,
                !imageSuccess && !success);
    }
}
