/*
 * Callbacks an AdController reports for its ad: opened, display timeout, load failure and closed.
 */
package ads.interstitial;

public interface AdStateListener {
    void onOpened(AdController ad);

    /** 显示超时 */
    void onTimeout(AdController ad);

    /** 加载失败 */
    void onFailed(AdController ad, String error);

    void onClosed(AdController ad);
}
