package ads.interstitial;

import com.common.android.ads.listener.AdsListener;

import java.util.HashMap;

import app.ads.BaseFullScreenAd;

/**
 * 游戏调用的全屏广告入口 (InterstitialAds / HouseInterstitialAds / RewardedAds) 的共同部分:
 * 把调用交给各自的管理器.
 */
public abstract class FullScreenAds {
    protected final BaseFullScreenAd manager;
    private boolean inited = false;
    private boolean debugMode = false;

    protected FullScreenAds(BaseFullScreenAd manager) {
        this.manager = manager;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setAdsListener(AdsListener listener) {
        manager.setAdsListener(listener);
    }

    /** 读取广告位并依次请求 */
    public void preload() {
        manager.queueLoads();
    }

    public boolean show() {
        return manager.showAd();
    }

    public boolean showWithInfo(HashMap<String, String> info) {
        return manager.showWithParams(info);
    }

    public void interruptRequests() {
        manager.stopAll();
    }

    public void recoveryRequests() {
        manager.refreshAds();
    }
}
