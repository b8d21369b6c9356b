/*
 * Manages one full-screen ad unit (interstitial, house or rewarded) from request to close, for
 * several sources: Google Mobile Ads interstitial, rewarded and native loaders, a DFP
 * custom-format promo whose JSON becomes a PromoConfig through PromoCreativeManager, and a
 * reflectively created plugin for the other vendors. requestAd filters calls through
 * shouldCancelRequest and then runs the vendor's loader on the UI thread. Every loader reports
 * back through handleAdLoaded or onAdFailed, which keep the loaded flag and loadingCount in step.
 * showAd calls the vendor's show method, which arms a show timeout. Open and close callbacks from
 * every source end in handleAdOpened and handleAdClosed, which notify the AdsListener and
 * AdStateListener and send analytics. Controllers are made through AdControllerBuilder, whose
 * build step sets the log tag and creates the plugin from fields set before it.
 */
package ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.ads.AdsAnalytics;
import crosspromo.CrossPromoListener;
import crosspromo.PromoEventHub;
import crosspromo.PromoNativeEvent;
import overlay.OverlayManager;
import app.promo.PromoCreativeManager;
import app.promo.PromoAdManager;
import app.promo.PromoCreativeListener;
import app.promo.data.PromoAdItem;
import app.promo.data.PromoAdRegistry;
import app.promo.data.PromoCallback;
import app.promo.data.PromoConfig;

/**
 * 广告统一管理类，可管理Admob、DFP广告创建、加载、显示、点击回调、状态恢复、销毁等操作
 */
public class AdController implements AppEventListener, CrossPromoListener, PromoCallback {
    /**
     * Replaced in AdControllerBuilder.build by getLogTagFor, so log lines written after build use
     * a tag chosen from the ad type.
     */
    private String logTag = "InterstitialLog"; // 日志Tag
    // Admob
    private InterstitialAd adMobInterstitial;
    private RewardedAd adMobRewarded;
    private NativeAd nativeAd;
    private NativeCustomFormatAd nativeCustomAd;
    /**
     * Stays null unless initPlugin finds an adapter class name for the app id and reflection
     * succeeds; the default branches of requestAd and showAd, and isLoaded for plugin vendors, go
     * through it.
     */
    private MkAdBasePlugin plugin = null;

    /**
     * Runs on the main looper so timer-posted reload messages are handled on the UI thread;
     * destroy and release null it, and initHandler in recover and resume recreates it.
     */
    protected Handler handler = null;
    /**
     * Delay used to post the check message again while the controller is paused.
     */
    protected int recheckDelayMs = 10000;
    /**
     * At most one pending timer is kept: scheduleMessage cancels the old one first, and
     * handleAdLoaded and destroy cancel it too.
     */
    protected Timer loadTimer = null;
    /**
     * Raised just before each load call, or in the plugin's before-load callback, and lowered in
     * handleAdLoaded, in onAdFailed and when a reload message is handled; shouldCancelRequest
     * turns away new requests while it is above zero.
     */
    protected int loadingCount = 0;
    /**
     * Set by handleAdLoaded and cleared on close, on show timeout and by resetLoaded; for promo
     * and plugin vendors isLoaded overwrites it from the external source before returning it.
     */
    private boolean loaded = false;
    // DFP
    private AdManagerInterstitialAd dfpInterstitial;
    private RewardedAd dfpRewarded;
    // Promo
    private PromoConfig promoCreative;
    // 回调
    private FullScreenContentCallback fullScreenCallback;
    private AdsListener listener;
    /**
     * Receives per-controller events (opened, closed, failed, timeout) with this controller as
     * argument, while listener receives AdType-level events.
     */
    private AdStateListener callback;

    // 广告参数
    private Context context; // 上下文
    // 广告固有信息
    private String adUnitId = null; // 广告ID
    private AdVendor vendor = null; // Vendor
    private String adSlot = null;
    private String appId = null;
    /**
     * Zero-based; log lines print it as priority + 1, so priority 0 appears as "Ad_1".
     */
    private int priority = -1; // 广告优先级
    // 广告类型参数
    private AdType adType = AdType.AdTypeInterstitialAds; // adType
    // Reward
    private boolean skippable = true; // 表示广告是否被跳过（未获得奖励）
    // 广告状态
    private boolean opened = false;
    // 有关广告的队列
    private List<AdController> queue = new ArrayList<>();
    // 加载
    private long lastLoadTime = -1;
    // 显示
    private ScheduledFuture<?> showTimeoutTask;
    /**
     * If no impression arrives within this many milliseconds after a show starts, the timeout task
     * treats the show as failed.
     */
    private int showTimeoutDelay = 6000; // 显示超时时间(毫秒)
    private Timer timeoutTimer;
    /**
     * Cleared by pause and set again by resume or by any close; shouldCancelRequest and the check
     * message read it.
     */
    private boolean active = true; // 表明该广告是否处于活跃状态，pause后为false
    // 其他
    private String requestReason = ""; // 请求原因
    private String sessionId = UUID.randomUUID().toString();
    /**
     * Replaced by non-null params passed to showAd; its entries go into the showed and closed
     * analytics bundles, and it is cleared after the closed event is sent.
     */
    private HashMap<String, String> extraParams = new HashMap<String, String>(); // 保存一些与广告相关的额外信息
    /**
     * Lets resume skip the request on its first call; see resume.
     */
    private int resumeCount = 0; // resume的次数
    /**
     * Placement number put into the show, close and show-failure analytics and into the promo
     * activity intent.
     */
    private int adsNumber = 0;
    // 其他回调
    private PromoCreativeListener promoListener = null;
    // 标识相关
    private boolean jsonHandled = false; // promo json 是否已经被处理

    /**
     * Only the application context is kept, so the controller holds no Activity; activities for
     * showing are looked up through CustomActivityManager when needed.
     */
    public AdController(Context context) {
        this.context = context.getApplicationContext();
        initHandler();
    }

    private String getAdapterClassName() {
        return AdsManager.getInstance().getAdPluginName(getAppId());
    }

    /**
     * Created lazily and shared by every Google full-screen object this controller loads (AdMob
     * and DFP, interstitial and rewarded), so all of them route show, dismiss, failure and
     * impression events to the same close and open handling.
     */
    private FullScreenContentCallback getFullScreenCallback() {
        if (null == fullScreenCallback) {
            fullScreenCallback = new FullScreenContentCallback() {
                /** Called when fullscreen content is shown. */
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // Dropping the references once the ad is on screen makes showAdMobAd return
                    // false until another load stores a fresh object.
                    adMobInterstitial = null;
                    adMobRewarded = null;
                }

                /** Called when fullscreen content is dismissed. */
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    adMobInterstitial = null;
                    adMobRewarded = null;
                    // For a rewarded ad the close type comes from skippable: a user who earned the
                    // reward before dismissing gives COMPLETED, and one who closed early gives
                    // SKIPPED.
                    if (!isRewardedAd()) { // 对于普通全屏广告,只存在2种关闭状态: Error和Completed
                        handleAdClosed(AdCloseType.COMPLETED);
                    } else {
                        handleAdClosed(skippable ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
                    }
                }

                /** Called when fullscreen content failed to show. */
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // ERROR makes handleAdClosed skip the closed analytics; the show failure is
                    // then logged separately with the SDK's error message.
                    handleAdClosed(AdCloseType.ERROR);// 关闭状态为ERROR
                    onShowFailed(adError.getMessage());
                    adMobInterstitial = null;
                    adMobRewarded = null;
                }

                /** Called when an impression is recorded for an ad. */
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    TLog.d(logTag, "GMA callback: onAdImpression, ", getAdUnitId());
                    // The impression, not the showed callback, marks the ad as opened, and through
                    // handleAdOpened it cancels the show timeout and hides the overlay.
                    handleAdOpened();
                }
            };
        }
        TLog.d(logTag, "googleAdsListener:" + fullScreenCallback);
        return fullScreenCallback;
    }

    private int getAdsNumber() {
        return adsNumber;
    }

    /**
     * For the promo vendor the reason lives in PromoCreativeManager's shared source rather than in
     * requestReason; setRequestReason writes to the same place, so both stay consistent.
     */
    private String getRequestReason() {
        if (this.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            return PromoCreativeManager.getInstance().getSource();
        }
        return requestReason;
    }

    /**
     * One listener per controller, keyed by the event prefix: onReady caches the creative for
     * showPromoAd, and onReadyFlagged marks the ad loaded. loadPromoAd attaches it to a load
     * already in progress, and handlePromoJson passes it to the creative manager.
     */
    private void initPromoListener() {
        if (null == promoListener) {
            promoListener = new PromoCreativeListener() {
                @Override
                public String getKey() {
                    return getEventPrefix();
                }

                @Override
                public void onReady(PromoConfig creative, String source) {
                    promoCreative = creative;
                }

                @Override
                public void onReadyFlagged(PromoConfig creative, String key, boolean notify) {
                    handleAdLoaded();
                    BaseApplication.logTimelineWithInfo("Vitial assets downloaded");
                }
            };
        }
    }

    /**
     * Message 60100 always requests again, while 70001 requests only when active and otherwise
     * posts itself again after recheckDelayMs. Both lower loadingCount first, so the loading check
     * in shouldCancelRequest does not block the very request the message starts.
     */
    private void initHandler() {
        if (null == this.handler) {
            this.handler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 60100: // 重新加载
                            loadingCount--;
                            requestAd("MSG_RELOAD_INTERSTITIAL");
                            break;
                        case 70001: // 活跃时重新请求，否则稍后再检查
                            if (isActive()) {
                                loadingCount--;
                                requestAd("MSG_CHECK_TO_RESUME");
                            } else {
                                scheduleMessage(recheckDelayMs, 70001);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    private boolean isRewardedAd() {
        return this.getAdType() == AdType.AdTypeRewardedAds;
    }

    /**
     * Conditions are checked in order and the first match decides, so for example a loaded ad is
     * reported as "is loaded" even if it is also being shown. The call to isLoaded can also
     * refresh the loaded flag from the promo manager or the plugin. For the promo vendor, a
     * rewarded request whose unit id AdsManager reports as repeated is cancelled as well.
     */
    private boolean shouldCancelRequest() {
        boolean result = false;
        String tag = logTag;
        if (!isActive()) {
            result = false;
            TLog.d(tag, "Ad_", getPriority() + 1, ": new request is Canceled, Reason: [is paused]. Ad id = ", getAdUnitId());
        } else if (isLoaded()){
            result = true;
            TLog.d(tag, "Ad_", getPriority() + 1, ": new request is Canceled, Reason: [is loaded]. Ad id = ", getAdUnitId());
        } else if (loadingCount > 0) {
            result = true;
            TLog.d(tag, "Ad_", getPriority() + 1, ": new request is Canceled, Reason: [is loading/re-loading]. Ad id = ", getAdUnitId());
        } else if (isOpened()) {
            result = true;
            TLog.d(tag, "Ad_", getPriority() + 1, ": new request is Canceled, Reason: [is showing]. Ad id = ", getAdUnitId());
        } else if (AdsManager.getInstance().isAdsInterrupted()) {
            result = true;
            TLog.d(tag, "Ad_", getPriority() + 1, ": new request is Canceled, Reason: [is interrupted]. Ad id = ", getAdUnitId());
        } else if (getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            if (isRewardedAd() && AdsManager.getInstance().isAdIdRepeat(getAdUnitId())) {
                TLog.d(tag, "Ad_", getPriority() + 1, ": new request is Canceled, Reason: [is is repeated]. Ad id = ", getAdUnitId());
                result = true;
            }
        }
        return result;
    }

    /**
     * Used by requestAd for vendors without a built-in loader, so for those vendors it starts the
     * plugin's load; it does nothing when no plugin could be created.
     */
    private void showPluginAd() {
        if (null != plugin) {
            plugin.requestFullScreenAd();
        }
    }

    /**
     * Besides the listener and analytics, it sets the application-wide flag recording that a
     * full-screen ad was clicked.
     */
    private void handleAdClicked() {

        TLog.i(logTag, "Ad_", getPriority() + 1, " Clicked. priority = ", getPriority() + 1, ", Ad Unit id = ", getAdUnitId());
        if (listener != null) {
            listener.onAdsClicked(getAdType());
        }

        // 记录点击事件
        AdsAnalytics.sendAdsEvent(getEventPrefix() + "ads_clicked", getAdUnitId());
        BaseApplication.bClickedFullScreenAd = true;
    }

    /**
     * Common success path for every vendor. For a promo rewarded unit whose id is repeated, the
     * load is logged under the "interstitial_" prefix instead of "reward_". Cancelling the load
     * timer drops any pending reload, and the decrement balances the increment made before the
     * load began.
     */
    private void handleAdLoaded() {
        TLog.i(logTag, "Ad_", getPriority() + 1, " Loaded. time_interval =", AdsAnalytics.getElapsedTime(),
                "==> Case: [loaded reason:  " + getRequestReason(), "],", " priority = ",
                getPriority() + 1, ", Ad Unit id = ", getAdUnitId());
        loaded = true;
        recordLoadTime();
        if (listener != null) {
            listener.onAdsLoaded(getAdType());
        }

        // 记录加载事件
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO && isRewardedAd() && AdsManager.getInstance().isAdIdRepeat(getAdUnitId())) {
            AdsAnalytics.logAdsLoaded("interstitial_", getAdUnitId());
        } else {
            AdsAnalytics.logAdsLoaded(getEventPrefix(), getAdUnitId());
        }
        cancelLoadTimer();
        loadingCount--;
    }

    /**
     * Common opened path for Google impressions, plugin opens and promo shows; callback gets this
     * controller, and only an ExtendedAdsListener gets the expanded event.
     */
    private void handleAdOpened() {
        TLog.i(logTag, "Ad_", getPriority() + 1, " Opened. priority = ", getPriority() + 1, ", Ad Unit id= ", getAdUnitId());
        opened = true;

        if (callback != null) {
            callback.onOpened(this);
        }
        if (listener != null) {
            if (listener instanceof ExtendedAdsListener) {
                ((ExtendedAdsListener) listener).onAdsExpandedWithInfo(getAdType(), AdController.this);
            }
        }

        // 记录广告显示
        Bundle bundle = new Bundle();
        bundle.putInt("ads_number", getAdsNumber());
        bundle.putLong("time_interval", AdsAnalytics.getElapsedTime());
        AdsAnalytics.sendEventWithExtra(getEventPrefix() + "ads_showed", getAdUnitId(), bundle);
        // Incremented between the two analytics calls, so the Firebase event's ads_showed_times,
        // read through getShownCount, already includes this show: an interstitial count of 2
        // becomes 3 and "3" is sent.
        incrementAdCount();

        // firebase analytics => ads_showed
        HashMap<String, String> value = new HashMap<>();
        value.put("ads_number", getAdsNumber() + "");
        value.put("time_interval", AdsAnalytics.getElapsedTime() + "");
        sendAnalytics("showed", value);

        // Cancel timers
        cancelTimers();
    }

    /**
     * Removing pending messages first ensures that no queued reload runs after release.
     */
    private void destroyHandler() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void resetLoadTime() {
        lastLoadTime = -1;
    }

    private void logRequest() {
        TLog.d(logTag, "Requesting Ad_", getPriority() + 1, ". time_interval = ", AdsAnalytics.getElapsedTime(),
                " ==> Case: [request reason: ", getRequestReason() + "]. Ad Unit id =", getAdUnitId());
        AdsAnalytics.logAdsRequest(getEventPrefix(), getAdUnitId());
    }

    /**
     * Returns false when there is no plugin, so showAd reports failure for plugin vendors whose
     * adapter could not be created.
     */
    private boolean showPluginInterstitial() {
        if (null != plugin) {
            return plugin.showInterstitialOrRewardAd();
        }
        return false;
    }

    /**
     * Stored in whole seconds, not milliseconds.
     */
    private void recordLoadTime() {
        lastLoadTime = System.currentTimeMillis() / 1000;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public int getPriority() {
        return priority;
    }

    public AdVendor getVendor() {
        return vendor;
    }

    /**
     * Called by AdControllerBuilder.build. It returns early when a plugin already exists, so
     * repeated calls keep the first instance. When a class name exists, the vendor must already be
     * set because its name goes into the unit config. Reflection failures are only printed,
     * leaving plugin null. The plugin's callbacks are mapped onto the same open, load, fail, close
     * and click handlers the Google paths use.
     */
    public void initPlugin() {
        String adapterClassName = getAdapterClassName();
        if (!TextUtils.isEmpty(adapterClassName)) {
            TLog.i(logTag, "adapterClassName : ", adapterClassName);
            if (null != plugin) {
                return;
            }
            try {
                AdUnitConfig.Builder builder = new AdUnitConfig.Builder().setAdUnit(getAdUnitId()).setAdVendorName(getVendor().getVendorName())
                        .setIsFullScreenAd(true).setAdSlot(getAdSlot()).setIsRewardAd(isRewardedAd());
                plugin = newPlugin(getAppId(), builder, new MkAdPluginListener() {

                    @Override
                    public void onAdPluginOpenFailed(String error) {
                        handleAdClosed(AdCloseType.ERROR);
                        onShowFailed(error);
                    }

                    @Override
                    public void onAdPluginOpened() {
                        handleAdOpened();
                    }

                    @Override
                    public void onAdPluginLoaded() {
                        handleAdLoaded();
                    }

                    @Override
                    public void onAdPluginFailedToLoad(String error) {
                        onAdFailed(error);
                    }

                    @Override
                    public void onAdPluginClosed(AdCloseType closeType, String... args) {
                        handleAdClosed(closeType);
                    }

                    @Override
                    public void onAdPluginClicked() {
                        handleAdClicked();
                    }

                    @Override
                    public void onAdPluginBeforeToLoad() {
                        // Plays the part of the loadingCount increment the Google load methods
                        // perform themselves, and clears loaded so isLoaded does not report a
                        // stale ad during the new load.
                        loaded = false;
                        loadingCount += 1;
                    }
                });

            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    // 全屏广告和横幅共用
    public static MkAdBasePlugin newPlugin(String appId, AdUnitConfig.Builder builder, MkAdPluginListener listener)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        String adapterClassName = AdsManager.getInstance().getAdPluginName(appId);
        if (TextUtils.isEmpty(adapterClassName)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<MkAdBasePlugin> adapterClass = (Class<MkAdBasePlugin>) Class.forName(adapterClassName);
        MkAdBasePlugin plugin = adapterClass.newInstance();
        builder.setSupportAmazonAps(AdsManager.getInstance().isSupportAmazonAps())
                .setAppId(AdsManager.getInstance().parseAppIDFromConfig(appId));
        plugin.setup(builder.build(), listener);
        return plugin;
    }

    public void release() {
        destroyHandler();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Synchronized with showAd and resume. The promo vendor takes both readiness and the current
     * creative from the manager registered under the unit id, and plugin vendors ask the plugin;
     * every other vendor returns the flag kept by the load and close handlers. A null vendor makes
     * the switch throw.
     */
    public synchronized boolean isLoaded() {
        switch (getVendor()) {
            case DFP:
            case ADMOB:
                break;
            case DFP_CUSTOM_PROMO:
                PromoAdManager manager = PromoCreativeManager.getInstance().getCreativeByKey(getAdUnitId());
                if (null != manager) {
                    loaded = manager.isCurrentReady();
                    promoCreative = manager.getCurrentAd();
                }
                break;
            case DFP_VIDEO_NATIVE:
            case DFP_IMAGE_NATIVE:
                break;
            case UNITY:
            case IRON_SOURCE:
                if (null != plugin) {
                    loaded = plugin.isAdLoaded();
                }
                break;
        }
        return loaded;
    }

    public synchronized boolean isOpened() {
        return opened;
    }

    public boolean isExpired() {
        return false;
    }

    /**
     * Asks the creative manager to notify the listeners registered for this unit, keyed by the
     * event prefix, that the promo creative has been updated.
     */
    public void bindPromoAd() {
        if (this.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            PromoCreativeManager.getInstance().notifyUpdateByKey(getAdUnitId(), getEventPrefix());
        }
    }

    /**
     * Only clears the flag; loads already in progress continue, and shouldCancelRequest and the
     * check message read the flag later.
     */
    public void pause() {
        this.active = false;
    }

    /**
     * Recreates the handler first because release or destroy may have nulled it, and reload
     * messages need it.
     */
    public void recover() {
        initHandler();
        requestAd("recovery");
    }

    public void resetLoaded() {
        this.loaded = false;
    }

    /**
     * The promo vendor only becomes active again and never requests here. For other vendors the
     * first resume only counts: with resumeCount 0 nothing is requested and the count becomes 1,
     * and the second resume requests with reason "resume".
     */
    public synchronized void resume() {
        active = true;
        if (this.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            return;
        }
        long oldTime = System.currentTimeMillis();
        // 非首次resume时重新请求广告
        if (resumeCount > 0) {
            initHandler();
            requestAd("resume");
        }
        long newTime = System.currentTimeMillis();
        TLog.d(logTag, "resume time = ", (newTime - oldTime));
        resumeCount += 1;
    }

    // 按广告类型(House/Interstitial/Reward)累加显示次数
    public void incrementAdCount() {
        switch (getAdType()) {
            case AdTypeHouseInterstitialAds:
                AdsAnalytics.houseCount += 1;
                break;
            case AdTypeInterstitialAds:
                AdsAnalytics.interstitialCount += 1;
                break;
            case AdTypeRewardedAds:
                AdsAnalytics.rewardedCount += 1;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAppEvent(String name, String info) {
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            // 跳转到应用商店
            AppUtils.openAppStore(context, info);

            // 记录点击事件
            AdsAnalytics.sendAdsEvent(getEventPrefix() + "ads_clicked", getAdUnitId());

            BaseApplication.bClickedFullScreenAd = true;
        }
    }

    public String getAppId() {
        return appId;
    }

    // 获得广告被显示的次数
    public int getShownCount() {
        int count = 0;
        switch (getAdType()) {
            case AdTypeHouseInterstitialAds:
                count = AdsAnalytics.houseCount;
                break;
            case AdTypeInterstitialAds:
                count = AdsAnalytics.interstitialCount;
                break;
            case AdTypeRewardedAds:
                count = AdsAnalytics.rewardedCount;
                break;
            default:
                break;
        }
        return count;
    }


    /************************** InterstitialAd *********************************************/
    // 显示普通InterstitialAd
    private boolean showAdMobInterstitial() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && adMobInterstitial != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startShowTimeout();
                    adMobInterstitial.show(activity);
                }
            });
            return true;
        }
        return false;
    }

    // 启动Native Activity
    private boolean launchNativeInterstitial() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loaded = false;
                    Intent intent = new Intent(activity, AdmobNativeInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    /************************** RewardedAd *********************************************/
    private void loadRewardedAdMob() {
        AdRequest.Builder builder = new AdRequest.Builder();
        Map<?, ?> map = BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            builder.addNetworkExtrasBundle((Class) entry.getKey(), (Bundle) entry.getValue());
        }
        AdRequest request = builder.build();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        loadingCount += 1;
        RewardedAd.load(activity, getAdUnitId(), request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                onAdFailed(loadAdError.toString());
                adMobRewarded = null;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                adMobRewarded = rewardedAd;
                adMobRewarded.setFullScreenContentCallback(getFullScreenCallback());
                handleAdLoaded();
            }
        });
    }

    /**
     * Mirrors getRequestReason: the promo vendor stores the reason in the creative manager's
     * shared source.
     */
    private void setRequestReason(String reason) {
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            PromoCreativeManager.getInstance().setSource(reason);
        } else {
            requestReason = reason;
        }
    }

    /**
     * Runs on the shared scheduled pool. If no impression or close cancels it within
     * showTimeoutDelay, it clears loaded, requests a new ad, notifies onTimeout and logs a show
     * failure. The overlay it shows on the top activity is hidden again by cancelTimers.
     */
    private void startShowTimeout() {
        // 超时仍未显示，则视为显示失败并重新请求
        showTimeoutTask = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                loaded = false;
                requestAd("show time out");
                TLog.d(logTag, getVendor().getVendorName(), " Ad_",
                        AdController.this.getPriority() + 1,
                        " showing-time-out error occured,ad unit id = ",
                        getAdUnitId());
                if (callback != null) {
                    callback.onTimeout(AdController.this);
                }
                onShowFailed("show ad timeout");
            }
        }, showTimeoutDelay, TimeUnit.MILLISECONDS);
        if (context != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = CustomActivityManager.getInstance().getTopActivity();
                    if (null != activity) {
                        OverlayManager.getInstance().show(activity, -1000, 0x99);
                    }
                }
            });
        }
    }

    /**
     * Only one object loads a given promo unit at a time: when the manager already has the key
     * enabled, this controller just attaches its listener to that load. Otherwise the key is
     * enabled and the load runs on a new sub-thread. Every outcome (missing slot, loaded ad or
     * failed load) disables the key again, so later requests can load.
     */
    private void loadPromoAd() {
        if (PromoCreativeManager.getInstance().isEnabled(getAdUnitId())) {
            TLog.w(logTag, "Custom Promo Preload is canceled, because the same ad unit is already doing jobs by other object. ID = ", getAdUnitId());
            initPromoListener();
            // 监听已在进行中的同一广告位的加载结果
            PromoAdManager manager = PromoCreativeManager.getInstance().getCreativeByKey(getAdUnitId());
            if (null != manager) {
                manager.addListener(promoListener);
            }
            return;
        }
        // 释放原来的对象
        if (null != nativeCustomAd) {
            nativeCustomAd.destroy();
            nativeCustomAd = null;
        }
        // 启用UnitId对应的key进行加载
        PromoCreativeManager.getInstance().enableKey(getAdUnitId());
        // 异步加载
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            AdLoader.Builder builder = new AdLoader.Builder(context, getAdUnitId());
            final String adSlot = getAdSlot();
            if (adSlot == null) {
                PromoCreativeManager.getInstance().disableKey(getAdUnitId());
                // onAdFailed lowers loadingCount, so it is raised first to keep the count balanced
                // on this early exit.
                loadingCount += 1; // onAdFailed 会减一
                onAdFailed("Internal ERROR: ad slot is null");
                return;
            }
            // 记录时间线加载开始的时间节点
            BaseApplication.logTimelineWithInfo("DFP: Start to request");
            final long startLoadPromoTime = System.currentTimeMillis();
            builder.forCustomFormatAd(adSlot, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                @Override
                public void onCustomFormatAdLoaded(NativeCustomFormatAd nativeCustomFormatAd) {
                    PromoCreativeManager.getInstance().disableKey(getAdUnitId());
                    String jsonContent = null;
                    BaseApplication.logTimelineWithInfo("DFP: Ad is loaded, start to parse json template");
                    nativeCustomAd = nativeCustomFormatAd;
                    try {// 提取Promo JSON字符串
                        // A missing text asset makes getText or toString throw; the catch leaves
                        // jsonContent null, and the empty check below turns that into a load
                        // failure.
                        jsonContent = nativeCustomFormatAd.getText("target_txt").toString();
                    } catch (Exception e) {
                        TLog.e(logTag, e.getMessage());
                    }
                    if (TextUtils.isEmpty(jsonContent)) {
                        onAdFailed("promo json is empty");
                        return;
                    }
                    TLog.i(logTag, "Promo ads json: ", jsonContent);
                    TLog.i(logTag, "Promo ads json, get data from server cost: ", (System.currentTimeMillis() - startLoadPromoTime), " ms");
                    // bNotify is true so that, once parsed, handlePromoJson rebinds the promo ad
                    // and the manager notifies the listeners of this unit.
                    handlePromoJson(true, jsonContent);
                }
            }, new NativeCustomFormatAd.OnCustomClickListener() {
                @Override
                public void onCustomClick(NativeCustomFormatAd ad, String assetName) {
                }
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                public void onAdFailedToLoad(LoadAdError adError) {
                    onAdFailed(adError + "");
                    PromoCreativeManager.getInstance().disableKey(getAdUnitId());
                }
            }).build();
            // Raised only after the loader is built and just before loadAd, so each load that
            // reaches the SDK has one matching decrement in handleAdLoaded or onAdFailed.
            loadingCount += 1;
            // 加载的过程的回调是onCustomFormatAdLoaded()
            adLoader.loadAd(new AdManagerAdRequest.Builder().build());
        });

    }

    /**
     * A ready creative has its shown count raised and is stored back in the manager before launch.
     * It is registered in PromoAdRegistry under its uuid, and that uuid goes in the intent as
     * UNIT_ID, the key onAdClosed later uses to remove the entry. On failure the first matching
     * reason is reported: a missing activity gives "context_is_null" even when the creative is
     * also missing.
     */
    private boolean showPromoAd() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null && null != promoCreative) {
            if (promoCreative.isReadyToDisplay()) {

                promoCreative.incrementShownCount();
                PromoCreativeManager.getInstance().refreshCreative(getAdUnitId(), promoCreative);

                TLog.i(logTag, "handlePromoAdCreativeJson,DfpCustomPromo OBJ:", promoCreative.toString());
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromoAdItem item = new PromoAdItem(promoCreative.getUuid(), AdController.this, promoCreative);
                        item.setLabel(getAdUnitId());
                        TLog.e(logTag, item.toString());
                        PromoAdRegistry.getInstance().addItem(item); // 添加到注册表中
                        Intent intent = new Intent(activity, DfpCustomCrossVideoInterstitialActivity.class);
                        intent.putExtra("UNIT_ID", promoCreative.getUuid());
                        intent.putExtra("AD_EVENT_PREFIX", getEventPrefix());
                        intent.putExtra("AD_PLACEMENT_NUM_KEY", getAdsNumber());
                        activity.startActivity(intent);
                    }
                });
                return true;
            }
        }
        String showFailed = "unknown";
        if (activity == null) {
            showFailed = "context_is_null";
        } else if (null == promoCreative) {
            showFailed = "obj_is_null";
        } else if (!promoCreative.isReadyToDisplay()) {
            showFailed = "obj_can_not_show";
        }
        // 记录渲染错误
        Bundle bundle = new Bundle();
        bundle.putString("ads_id", getAdUnitId());
        bundle.putString("reason", showFailed);
        AdsAnalytics.sendEvent("render_err_case", bundle);
        // 回调显示失败
        onShowFailed("render_error");
        return false;
    }

    /******************** Dfp ********************************************************************/
    // 加载非Promo 动态广告
    private void loadDfpAd() {
        // Rewarded units use the rewarded loader, all other ad types the interstitial loader.
        if (isRewardedAd()) {
            loadDfpRewarded();
        } else {
            loadDfpInterstitial();
        }
    }

    private boolean showDfpAd() {
        if (isRewardedAd()) {
            return showDfpRewarded();
        } else {
            return showDfpInterstitial();
        }
    }

    /**
     * The custom targeting pair is sent with every request. The loaded ad gets this controller as
     * app event listener, which is how "click" events reach onAppEvent. A null context fails at
     * once with an "Internal ERROR:" message, which onAdFailed logs as internal_error.
     */
    private void loadDfpInterstitial() {
        if (null == context) {
            onAdFailed("Internal ERROR: context is null");
            return;
        }
        try {
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            builder.addCustomTargeting("openInStore", "_yes");
            AdManagerAdRequest request = builder.build();

            loadingCount += 1;
            AdManagerInterstitialAd.load(context, getAdUnitId(), request, new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(AdManagerInterstitialAd ad) {
                    super.onAdLoaded(ad);
                    dfpInterstitial = ad;
                    dfpInterstitial.setAppEventListener(AdController.this);
                    dfpInterstitial.setFullScreenContentCallback(getFullScreenCallback());
                    handleAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    onAdFailed(loadAdError.toString());
                    dfpInterstitial = null;
                }
            });
        } catch (Exception e) {
            // An exception thrown while building or starting the request becomes an internal
            // failure, so listeners still hear of it and loadingCount is lowered.
            onAdFailed("Internal ERROR: Unknown error");
        }
    }

    /**
     * As with AdMob, true means only that the show was posted, after which the timeout starts.
     */
    private boolean showDfpInterstitial() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && dfpInterstitial != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startShowTimeout();
                    dfpInterstitial.show(activity);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same request pattern as the AdMob rewarded loader, but built with an AdManagerAdRequest;
     * with no main activity it returns without counting or reporting.
     */
    private void loadDfpRewarded() {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        Map<?, ?> map = BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            builder.addNetworkExtrasBundle((Class) entry.getKey(), (Bundle) entry.getValue());
        }
        AdManagerAdRequest request = builder.build();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        loadingCount += 1;
        RewardedAd.load(activity, getAdUnitId(), request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                onAdFailed(loadAdError.toString());
                dfpRewarded = null;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                dfpRewarded = rewardedAd;
                dfpRewarded.setFullScreenContentCallback(getFullScreenCallback());
                handleAdLoaded();
            }
        });
    }

    private boolean showDfpRewarded() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && dfpRewarded != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startShowTimeout();
                    // Reset for each show so a reward earned in an earlier show cannot carry over
                    // into this one.
                    skippable = true;
                    dfpRewarded.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            skippable = false;
                        }
                    });
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewarded and house types get their own tags; every other type keeps "InterstitialLog".
     */
    public static String getLogTagFor(AdController controller) {
        String tag = "InterstitialLog";
        if (controller.getAdType() == AdType.AdTypeHouseInterstitialAds) {
            tag = "HouseLog";
        }
        if (controller.getAdType() == AdType.AdTypeRewardedAds) {
            tag = "RewardedLog";
        }
        return tag;
    }

    /**************************************************************************************/
    public boolean requestAd(final String reason) {
        if (context != null) {
            if (shouldCancelRequest()) {
                return false;
            }
            setRequestReason(reason);
            logRequest();
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (getVendor()) {
                        case DFP:
                            loadDfpAd();
                            break;
                        case ADMOB:
                            loadAd();
                            break;
                        case ADMOB_NATIVE:
                            loadNativeAd();
                            break;
                        case DFP_CUSTOM_PROMO:
                            loadPromoAd(); // DFP自定义Promo广告
                            break;
                        default:
                            showPluginAd(); // 通过插件请求广告
                            break;
                    }
                }
            });
        }
        return true;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    /**
     * Cancels timers and pending messages before dropping references, so no reload or timeout
     * fires on a destroyed controller. Only the DFP and AdMob interstitial fields are cleared by
     * vendor. The promo manager entry for the unit is released and the plugin destroyed. Once
     * context is null, requestAd no longer loads and cancelTimers no longer hides the overlay.
     */
    public void destroy() {
        cancelLoadTimer();
        cancelTimers();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        switch (getVendor()) {
            case DFP:
                dfpInterstitial = null;
                break;
            case ADMOB:
                adMobInterstitial = null;
                break;
            default:
                break;
        }
        PromoCreativeManager.release(getAdUnitId());
        if (null != plugin) {
            plugin.onDestroy();
        }
        // 全局引用置空
        callback = null;
        listener = null;
        fullScreenCallback = null;
        context = null;
    }

    /**
     * Same show flow as showDfpRewarded, with the reward callback setting skippable to false so
     * the dismissal is reported as COMPLETED.
     */
    private boolean showRewardedAdMob() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && adMobRewarded != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    startShowTimeout();
                    skippable = true;
                    adMobRewarded.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            skippable = false;// 已获得奖励，未跳过
                        }
                    });
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * After a failed load, hands the size of the queue and this controller to AdsManager.
     */
    private void cacheToQueue() {
        int adCount = this.queue.size();
        AdsManager.getInstance().cacheToQueue(adCount, this);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Purging before cancelling clears cancelled tasks from the timer's queue before the timer is
     * dropped.
     */
    public void cancelLoadTimer() {
        if (loadTimer != null) {
            loadTimer.purge();
            loadTimer.cancel();
            loadTimer = null;
        }
    }

    /**
     * The thread name is logged because the load is expected to run from the UI thread that
     * requestAd posts to.
     */
    private void loadAdMobInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        Map<?, ?> map = BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            builder.addNetworkExtrasBundle((Class) entry.getKey(), (Bundle) entry.getValue());
        }
        AdRequest request = builder.build();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        loadingCount += 1;
        TLog.d(logTag, "Current thread:", Thread.currentThread().getName());
        InterstitialAd.load(activity, getAdUnitId(), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                adMobInterstitial = interstitialAd;
                adMobInterstitial.setFullScreenContentCallback(getFullScreenCallback());
                handleAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                onAdFailed(loadAdError.toString());
                adMobInterstitial = null;
            }
        });
    }

    /**
     * Common failure path for every vendor. The listener always receives NETWORK_NO_FILL, whatever
     * the error was. Messages starting with "Internal ERROR:" are logged as internal_error. Others
     * are trimmed for analytics: a 150-character message keeps its first 98 characters, and null
     * or empty becomes "show_failed_error_null".
     */
    private void onAdFailed(String error) {
        resetLoadTime();
        TLog.i(logTag, "Ad_", getPriority() + 1, " Failed, time_interval =", AdsAnalytics.getElapsedTime(),
                " ==> Case: [failed, request reason: ", getRequestReason(), "], ",
                "Ad Unit id = ", getAdUnitId(), "\nerror = ", error, ", priority = ",
                getPriority() + 1);

        if (listener != null) {
            listener.onAdsFailed(getAdType(), AdsErrorCode.NETWORK_NO_FILL);
        }
        if (callback != null) {
            callback.onFailed(this, error);
        }

        loadingCount--;
        cacheToQueue();

        Bundle bundle = new Bundle();
        bundle.putString("ads_id", getAdUnitId());
        if (error != null && error.startsWith("Internal ERROR:")) {
            bundle.putString("failed_reason", "internal_error");
        } else {
            if (TextUtils.isEmpty(error)) {
                error = "show_failed_error_null";
            }
            if (!TextUtils.isEmpty(error) && error.length() >= 100) {
                error = error.substring(0, 98);
            }
            bundle.putString("failed_reason", error);
        }
        AdsAnalytics.logAdsLoadFailed(getEventPrefix(), getAdUnitId(), bundle);
    }

    public void setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
    }

    /**
     * Rewarded units use the rewarded object and all others the interstitial object; each returns
     * false when its object was never loaded or has already been shown.
     */
    private boolean showAdMobAd() {
        boolean result = false;
        if (isRewardedAd()) {
            result = showRewardedAdMob();
        } else {
            result = showAdMobInterstitial();
        }
        return result;
    }

    /**
     * cancel(false) does not interrupt a timeout task that is already running. The overlay is
     * hidden on the UI thread only while a context is still held.
     */
    public void cancelTimers() {
        if (timeoutTimer != null) {
            timeoutTimer.purge();
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (showTimeoutTask != null) {
            showTimeoutTask.cancel(false);
            showTimeoutTask = null;
        }
        if (context != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OverlayManager.getInstance().hide();
                }
            });
        }
    }

    @Override
    public void onCrossAdsClosed(String uuid) {
        handleAdClosed(AdCloseType.COMPLETED);
        PromoEventHub.getInstance().notifyClose(uuid);
    }

    /**
     * House and normal interstitials share one prefix; types not listed give an empty prefix, so
     * their event names carry no type part.
     */
    public String getEventPrefix() {
        String prefix = "";
        switch (getAdType()) {
            case AdTypeHouseInterstitialAds:
            case AdTypeInterstitialAds:
                prefix = "interstitial_";
                break;
            case AdTypeRewardedAds:
                prefix = "reward_";
                break;
            case AdTypeBannerAds:
                prefix = "banner_";
                break;
            default:
                break;
        }
        return prefix;
    }

    @Override
    public void onCrossAdsOpened(String uuid) {
        handleAdOpened();
    }

    /************************** Native **********************************/
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(context, getAdUnitId());
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                PromoEventHub.getInstance().post(new PromoNativeEvent(getAdUnitId(), AdController.this, nativeAd));
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                onAdFailed("" + adError.toString());
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                handleAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                handleAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build();
        loadingCount += 1;
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        Map<?, ?> map = BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            requestBuilder.addNetworkExtrasBundle((Class) entry.getKey(), (Bundle) entry.getValue());
        }
        AdRequest request = requestBuilder.build();
        adLoader.loadAd(request);
    }

    /**
     * The reason records the queue index, for example index 3 gives "queue_3".
     */
    public boolean requestAdQueue(int index) {
        String reason = "queue_" + index;
        return requestAd(reason);
    }

    public void setCallback(AdStateListener callback) {
        this.callback = callback;
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public void setVendor(AdVendor vendor) {
        this.vendor = vendor;
    }

    public void setQueue(List<AdController> queue) {
        this.queue = queue;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    /**
     * Trims the message with the same rules as onAdFailed, then logs it twice: under the
     * type-prefixed event without extras, and under the generic event with the caller's
     * extraParams.
     */
    private void onShowFailed(String error) {
        if (TextUtils.isEmpty(error)) {
            error = "show_failed_error_null";
        }
        if (!TextUtils.isEmpty(error) && error.length() >= 100) {
            error = error.substring(0, 98);
        }
        // 记录广告显示错误
        AdsAnalytics.logAdsFailure(getEventPrefix() + "ads_show_failed", error, getAdsNumber(), getAdUnitId(), null);
        AdsAnalytics.logAdsFailure("ads_show_failed", error, getAdsNumber(), getAdUnitId(), extraParams);
    }

    // 显示广告
    public synchronized boolean showAd(HashMap<String, String> params) {
        if (params != null) {
            extraParams = params;
        }
        boolean result = false;
        switch (getVendor()) {
            case DFP:
                result = showDfpAd();
                break;
            case ADMOB:
                result = showAdMobAd();
                break;
            case ADMOB_NATIVE:
                result = launchNativeInterstitial();
                break;
            case DFP_CUSTOM_PROMO:
                result = showPromoAd(); // DFP设置的Promo json
                break;
            case DFP_VIDEO_NATIVE:
                result = isVideoNativeReady();
                break;
            case DFP_IMAGE_NATIVE:
                result = isImageNativeReady();
                break;
            default:
                result = showPluginInterstitial(); // 通过插件显示
                break;
        }
        return result;
    }

    @Override // Cross Promo 展示回调
    public void onAdShowed(String uuid) {
        TLog.d(logTag, "Cross Promo callback: onCustomCrossAdsImpression,", uuid);
        handleAdOpened();
    }

    /**
     * Any earlier timer is cancelled first, and nothing is scheduled while AdsManager reports ads
     * as interrupted. The timer thread only posts the message to the main handler, and the message
     * is dropped if the handler has been destroyed.
     */
    @Deprecated
    protected synchronized void scheduleMessage(int delay, final int msgType){
        // 在新定时器进行工作前，就先取消掉原来的定时器，并置空
        cancelLoadTimer();
        if (AdsManager.getInstance().isAdsInterrupted() == true) {
            TLog.d(logTag, "Ad_", getPriority() + 1, " timer was interrupted,(id = ", getAdUnitId(), ")");
            return;
        }
        loadTimer = new Timer();
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(msgType);
                }

            }
        }, delay);
    }

    private void loadAd() {
        if (isRewardedAd()) {
            loadRewardedAdMob();
        } else {
            loadAdMobInterstitial();
        }
    }

    /**
     * Work runs on a new sub-thread. A null or empty json falls back to the content the manager
     * stores for this unit, and jsonHandled makes parsing happen once per controller. For a
     * repeated non-rewarded promo id, other controllers in the queue with the same unit id parse
     * too, with bNotify false; this controller, if it is in the list, skips because jsonHandled is
     * already set. Only a call with bNotify true rebinds the ad.
     */
    public void handlePromoJson(boolean bNotify, String json) {
        initPromoListener();
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            String jsonContent = json;
            if (!jsonHandled) { // 未被处理的json, 才需要进行处理
                if (TextUtils.isEmpty(jsonContent)) {
                    jsonContent = PromoCreativeManager.getInstance().getUrl(getAdUnitId());
                }
                if (!TextUtils.isEmpty(jsonContent)) {
                    final long startHandleTime = System.currentTimeMillis();
                    PromoCreativeManager.getInstance().handleCreative(getEventPrefix(), getAdUnitId(), jsonContent, promoListener);
                    jsonHandled = true;
                    TLog.i(logTag, "Promo ads json, handle json cost: ", (System.currentTimeMillis() - startHandleTime), " ms");
                    // 同一广告ID重复时，让队列中相同ID的其他对象也处理该json
                    if (getVendor() == AdVendor.DFP_CUSTOM_PROMO && AdsManager.getInstance().isAdIdRepeat(this.getAdUnitId()) && isRewardedAd() == false) {
                        if (AdsQueueManager.getInstance().isInitialized() == false) {
                            AdsQueueManager.getInstance().load();
                        }
                        List<AdController> list = AdsQueueManager.getInstance().getQueue();
                        if (null != list && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); ++i) {
                                AdController controller = list.get(i);
                                if (this.getAdUnitId().equals(controller.getAdUnitId())) {
                                    controller.handlePromoJson(false, null);
                                }
                            }
                        }
                    }
                }
            }
            if (bNotify && jsonHandled) {
                bindPromoAd();
            }
        });
    }

    /**
     * Only an ExtendedAdsListener hears about the reward; a plain AdsListener gets nothing from
     * here.
     */
    private void notifyRewarded(int adSource, boolean skipped) {
        if (skipped) {
            TLog.i(logTag, "用户跳过了Reward Ad:", getAdUnitId());
        }
        if (listener != null) {
            if (listener instanceof ExtendedAdsListener) {
                ((ExtendedAdsListener) listener).onRewarded(getAdUnitId(), adSource, skipped);
                TLog.i(logTag, "用户获奖状态：skipped == ", skipped);
            }
        }
    }

    /**
     * Sends nothing unless showAd received non-empty extraParams, so the Firebase showed and
     * closed events depend on the caller's params. The extras go in first, then the shown count
     * and unit id, then _params, so a later key overwrites an earlier one with the same name. The
     * bundle is also stored in BaseApplication.mGameEventParamsWrapper.
     */
    private void sendAnalytics(String name, HashMap<String, String> _params) {
        if (extraParams != null && !extraParams.isEmpty() && name != null) {
            Bundle bundle = new Bundle();
            for (String key : extraParams.keySet()) {
                bundle.putString(key, extraParams.get(key));
            }

            bundle.putString("ads_showed_times", Integer.toString(getShownCount()));
            bundle.putString("ads_id", getAdUnitId());
            if (_params != null && !_params.isEmpty()) {
                for (String k : _params.keySet()) {
                    bundle.putString(k, _params.get(k));
                }
            }
            BaseApplication.mGameEventParamsWrapper = bundle;
            if (AnalyticsCenter.getInstace() != null) {
                String eventName = "ads_" + name;
                AnalyticsCenter.getInstace().sendEvent2Firebase(eventName, bundle);
            }
            if (name.equals("closed")) {
                extraParams.clear();
            }
        }
    }

    // 广告关闭后的调用
    private void handleAdClosed(AdCloseType closeType, Bundle... extras) {
        if (!isActive()) {
            active = true;
        }

        // Remove loaded flag
        loaded = false;
        resetLoadTime();
        opened = false;

        TLog.i(logTag, "Ad_", getPriority() + 1, " closed. priority = ", getPriority() + 1,
                ", Ad Unit id = ", getAdUnitId(), ",bLoaded = ", loaded);

        if (isRewardedAd()) {
            notifyRewarded(closeType == AdCloseType.COMPLETED ? 1 : 0, closeType != AdCloseType.COMPLETED);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onClosed(AdController.this);
                }
                if (listener != null) {
                    listener.onAdsCollapsed(getAdType());
                }
            }
        }, 300);
        // Cancel timers
        cancelTimers();

        boolean closeButtonClicked = false;
        if (null != extras) {
            for(Bundle bundle: extras) {
                if (bundle != null && bundle.containsKey("clickClose")) {
                    closeButtonClicked = bundle.getBoolean("clickClose");
                    break;
                }
            }
        }

        if ((closeType != AdCloseType.ERROR) && !closeButtonClicked) {
            // 记录关闭事件
            AdsAnalytics.sendAdsEvent(getEventPrefix() + "ads_closed", getAdUnitId());

            // firebase analytics => ads_closed
            HashMap<String, String> value = new HashMap<>();
            value.put("ads_number", getAdsNumber() + "");
            value.put("time_interval", AdsAnalytics.getElapsedTime() + "");
            if (isRewardedAd()) { // 奖品获取状态
                value.put("ad_rewarded", (closeType == AdCloseType.COMPLETED) ? "yes" : "no");
            }
            sendAnalytics("closed", value);
        }
    }

    @Override
    public void onAdClicked(String uuid) {
        handleAdClicked();
    }

    @Override // Promo关闭事件
    public void onAdClosed(String uuid, Bundle bundle) {
        boolean bDisplayTimeEnough = true;
        if (this.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            if (null != bundle) { // clickClose为true时不记录关闭事件
                bDisplayTimeEnough = !bundle.getBoolean("clickClose", false);
            }
            if (null != promoCreative) {
                if (!isActive()) {
                    active = true;
                }
                opened = false;
                TLog.i(logTag, "onCustomCrossAdsClose: Ad_", getPriority() + 1, " closed . priority = ",
                        getPriority() + 1, ", Ad Unit id = ", getAdUnitId());
                if (isRewardedAd()) {
                    notifyRewarded(1, false);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onClosed(AdController.this);
                        }
                        if (listener != null) {
                            listener.onAdsCollapsed(getAdType());
                        }
                    }
                }, 300);
                // Cancel timers
                cancelTimers();

                Bundle bundle1 = new Bundle();
                bundle1.putInt("ads_number", getAdsNumber());
                bundle1.putLong("time_interval", AdsAnalytics.getElapsedTime());
                if (bDisplayTimeEnough) {
                    // firebase analytics => ads_closed
                    HashMap<String, String> value = new HashMap<>();
                    value.put("ads_number", getAdsNumber() + "");
                    value.put("time_interval", AdsAnalytics.getElapsedTime() + "");
                    if (isRewardedAd()) {
                        value.put("ad_rewarded", "yes");
                    }
                    sendAnalytics("closed", value);
                    AdsAnalytics.sendAdsEvent(getEventPrefix() + "ads_closed", getAdUnitId());
                }
            } else {
                handleAdClosed(AdCloseType.COMPLETED, bundle);
                PromoAdRegistry.getInstance().removeById(uuid);
            }
        } else {
            handleAdClosed(AdCloseType.COMPLETED);
            PromoAdRegistry.getInstance().removeById(uuid);
        }
    }

    private boolean isVideoNativeReady() {
        return false;
    }

    private boolean isImageNativeReady() {
        return false;
    }

    /**
     * build sets the log tag from the ad type and creates the plugin from the app id, vendor, unit
     * id and slot, so the with-calls for those fields must come before build.
     */
    public static class AdControllerBuilder {
        private AdController controller;

        public AdControllerBuilder(Context context) {
            controller = new AdController(context);
        }

        public AdControllerBuilder withListener(AdsListener listener) {
            controller.setListener(listener);
            return this;
        }

        public AdControllerBuilder withAppId(String appId) {
            controller.setAppId(appId);
            return this;
        }

        public AdControllerBuilder withAdSlot(String adSlot) {
            controller.setAdSlot(adSlot);
            return this;
        }

        public AdControllerBuilder withCallback(AdStateListener callback) {
            controller.setCallback(callback);
            return this;
        }

        public AdControllerBuilder withVendor(AdVendor vendor) {
            controller.setVendor(vendor);
            return this;
        }

        public AdControllerBuilder withAdUnitId(String adUnit) {
            controller.setAdUnitId(adUnit);
            return this;
        }

        public AdControllerBuilder withPriority(int priority) {
            controller.setPriority(priority);
            return this;
        }

        public AdControllerBuilder withQueue(List<AdController> queue) {
            controller.setQueue(queue);
            return this;
        }

        public AdControllerBuilder withAdType(AdType type) {
            controller.setAdType(type);
            return this;
        }

        public AdController build() {
            controller.logTag = getLogTagFor(controller);
            controller.initPlugin();
            return controller;
        }
    }
}
