package app.promo;

class VitalFinish implements PromoAdManager.DownloadCallback {
    final VitalCheck check;
    final boolean wasCached;

    VitalFinish(VitalCheck check, boolean wasCached) {
        this.check = check;
        this.wasCached = wasCached;
    }

    @Override
    public void onDownloadResult(boolean success, boolean isCancelled) {
        check.manager.handleDownloadOutcome(check.ad,
                !wasCached && !success);
    }
}
