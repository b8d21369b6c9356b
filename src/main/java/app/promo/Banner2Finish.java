package app.promo;

class Banner2Finish implements PromoAdManager.DownloadCallback {
    final Banner2Check check;
    final boolean wasCached;

    Banner2Finish(Banner2Check check, boolean wasCached) {
        this.check = check;
        this.wasCached = wasCached;
    }

    @Override
    public void onDownloadResult(boolean success, boolean isCancelled) {
        check.manager.handleDownloadOutcome(check.ad,
                !wasCached || !success);
    }
}
