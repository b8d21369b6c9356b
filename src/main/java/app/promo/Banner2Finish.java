/*
 * Ends the Banner2Check chain by reporting the ad with a flag that is true when either the earlier
 * download or the GIF download failed.
 */
package app.promo;

class Banner2Finish implements PromoAdManager.DownloadCallback {
    final Banner2Check check;
    final boolean iconSuccess;

    Banner2Finish(Banner2Check check, boolean iconSuccess) {
        this.check = check;
        this.iconSuccess = iconSuccess;
    }

    @Override
    public void onDownloadResult(boolean success, boolean fromCache) {
        check.manager.handleDownloadOutcome(check.ad,
                !iconSuccess || !success);
    }
}
