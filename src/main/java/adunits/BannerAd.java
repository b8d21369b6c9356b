package adunits;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.ads.BaseBanner;

/**
 * 一个横幅广告位, 显示在 GMA 的 AdView 上. priority 是它在横幅广告位列表里的位置; 加载失败时按 Q1/Q2 规则
 * 进入 AdsManager 的请求队列, 由队列定时器重新请求. 显示中按 refreshInterval (毫秒) 刷新.
 */
public class BannerAd extends BaseBanner {
    private static final String TAG = "BannerLog";

    /** BannerAds 据此显示已加载的横幅, 或在失败时请求下一个 */
    public interface Callback {
        void onBannerLoaded(BannerAd banner);

        void onBannerFailed(BannerAd banner);
    }

    private final AdView adView;
    private final int priority;
    private boolean active = true;
    private boolean loading = false;

    /**
     * @param count 横幅广告位的个数 (Q1/Q2 的本地规则用)
     */
    public BannerAd(Context context, final String adUnitId, final int priority, final int count, final Callback callback) {
        this.adUnitId = adUnitId;
        this.priority = priority;
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        if (AppUtils.isTablet(context)) {
            int[] size = AppUtils.getAdjustBannerSize4Tablet(context);
            adView.setAdSize(new AdSize(size[0], size[1]));
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                loaded = true;
                TLog.i(TAG, "Ad_", priority + 1, " Loaded. Ad Unit id = ", adUnitId);
                if (listener != null) {
                    listener.onAdsLoaded(AdType.AdTypeBannerAds);
                }
                callback.onBannerLoaded(BannerAd.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                TLog.i(TAG, "Ad_", priority + 1, " Failed. Ad Unit id = ", adUnitId, ", error = ", error);
                if (loaded) { // 刷新失败时继续显示原来的广告
                    return;
                }
                if (listener != null) {
                    listener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
                }
                AdsManager.getInstance().cacheToQueue(count, BannerAd.this);
                callback.onBannerFailed(BannerAd.this);
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdsClicked(AdType.AdTypeBannerAds);
                }
            }
        });
    }

    public int getPriority() {
        return priority;
    }

    public boolean isActive() {
        return active;
    }

    public boolean requestAdQueue(int thread) {
        return request("queue_" + thread);
    }

    @Override
    public void loadAd() {
        request("preload");
    }

    private boolean request(String reason) {
        if (loaded || loading || AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_", priority + 1, ": request is canceled (loaded, loading or interrupted). Ad id = ", adUnitId);
            return false;
        }
        loading = true;
        TLog.d(TAG, "Requesting Ad_", priority + 1, ", reason: ", reason, ", Ad Unit id = ", adUnitId);
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(buildRequest());
            }
        });
        return true;
    }

    private static AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (Map.Entry<Class<?>, Bundle> entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public boolean isShowing() {
        return visible && adView.getParent() != null;
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        adView.setLayoutParams(layoutParams);
    }

    @Override
    public void startRefresh() {
        stopRefresh();
        if (refreshInterval <= 0) {
            return;
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (active && !AdsManager.getInstance().isAdsInterrupted()) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.loadAd(buildRequest());
                        }
                    });
                }
            }
        }, refreshInterval, refreshInterval);
    }

    @Override
    public void stopRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void pause() {
        active = false;
        stopRefresh();
        adView.pause();
    }

    @Override
    public void resume() {
        active = true;
        adView.resume();
        if (isShowing()) {
            startRefresh();
        }
    }

    @Override
    public void destroy() {
        stopRefresh();
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.destroy();
    }
}
