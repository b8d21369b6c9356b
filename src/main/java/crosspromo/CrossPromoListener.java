package crosspromo;

/**
 * 全屏原生/交叉推广广告页面 (如 AdmobNativeInterstitialActivity) 向发起它的 AdController 报告打开和关闭.
 */
public interface CrossPromoListener {
    void onCrossAdsOpened(String uuid);

    void onCrossAdsClosed(String uuid);
}
