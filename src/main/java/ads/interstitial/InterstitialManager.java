/*
 * Manages a single shared set of interstitial ad controllers, built from comma-separated ad unit
 * ids taken from manifest metadata or remote config. ensureInitialized builds the controllers once
 * and creates a main-looper handler. queueLoads then orders them as DFP first, then
 * DFP_CUSTOM_PROMO, then other vendors, and posts one load request per second; once every request
 * is sent, the interstitial queue timer starts. showWithParams shows the first loaded, unexpired
 * controller, and the controller callbacks keep the global full-screen flag current, reload an ad
 * after it closes and request another unit after a timeout.
 */
package ads.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.ads.AdsAnalytics;
import app.ads.BaseFullScreenAd;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CheckDoubleClickOrCall;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterstitialManager extends BaseFullScreenAd implements AdStateListener, Application.ActivityLifecycleCallbacks {
    /**
     * Uses double-checked locking, and volatile lets other threads see a fully built instance;
     * destroy sets this back to null so the next getInstance builds a fresh manager.
     */
    private static volatile InterstitialManager instance = null;
    private static String logTag = "InterstitialLog";

    private int getAdUnitCount() {
        return adUnits.size();
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both lists are filled together in loadAdUnitIds, with one controller per distinct unit id,
     * and the order of ads is the show priority.
     */
    private List<AdUnit> adUnits = new ArrayList<>();
    private List<AdController> ads = new ArrayList<>();
    /**
     * initiated lets loadAdUnitIds run only once; initiatedCount counts handled load messages
     * across all queueLoads calls and is never reset, so the timer starts only when it equals
     * ads.size() exactly (with 3 ads, the third message starts it).
     */
    private boolean initiated = false;
    private int initiatedCount = 0;


    /**
     * The callbacks are registered only if the SDK already holds an Application; otherwise pause
     * and resume never reach this manager.
     */
    private InterstitialManager() {
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * In test-ads mode defaultAdunits stays null, so both lists remain empty.
     */
    private void loadAdUnitIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String defaultAdunits = null;
        if (!AppUtils.isTestAds(context)) {
            int defaultUnitCount = getAdUnitCount();
            String adUnitKey = "Phone Interstitial";
            if (AppUtils.isTablet(context)) {
                adUnitKey = "Pad Interstitial";
            }
            AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
            defaultAdunits = AppUtils.getStringMetaData(context, adUnitKey);
            // Remote config overrides manifest metadata only when it returns a non-empty
            // interstitial id string; the phone or pad list is then chosen by device type.
            if (remoteConfig != null && !TextUtils.isEmpty(remoteConfig.getAdsIds(context, AdType.AdTypeInterstitialAds))) {
                defaultAdunits = AppUtils.isTablet(context) ? remoteConfig.getPadInterstitialIds() : remoteConfig.getPhoneInterstitialIds();
            }
        }
        if (defaultAdunits != null) {
            // Example: ", b, b" splits into three entries; the empty entry and the duplicate b are
            // skipped, so b alone is built, first with priority 1.
            String[] defaultAdUnitArr = defaultAdunits.split(",");
            if (defaultAdUnitArr != null) {
                for (int i = 0; i < defaultAdUnitArr.length; i++) {
                    String unitIdTemp = defaultAdUnitArr[i].trim();
                    TLog.d(logTag, "Initiate: Ad unit[", i, "] = ", unitIdTemp);
                    if (!TextUtils.isEmpty(unitIdTemp)) {
                        // hasAdUnit also returns true for empty ids, so only the first occurrence
                        // of each id is kept.
                        if (adUnits != null && !hasAdUnit(unitIdTemp)) {
                            AdUnit adUnit = AdUnit.parse(unitIdTemp);
                            adUnits.add(adUnit);
                            // The priority is the index in the raw array, so it can skip numbers
                            // when entries are dropped; the loop below corrects this.
                            AdController ad = new AdController.AdControllerBuilder(context)
                                    .withListener(listener)
                                    .withCallback(this)
                                    .withVendor(adUnit.getVendor())
                                    .withAdUnitId(adUnit.getAdUnitId())
                                    .withPriority(i)
                                    .withAdSlot(adUnit.getAdSlot())
                                    .withAppId(adUnit.getAppId())
                                    .withQueue(ads)
                                    .withAdType(AdType.AdTypeInterstitialAds)
                                    .build();
                            ads.add(ad);
                        }
                    }
                }
                // Renumbers priorities to match list positions whenever entries were dropped,
                // because findAlternateAd compares a priority with a list index; in the example
                // above b becomes priority 0.
                if (ads.size() != defaultAdUnitArr.length) {
                    for (int i = 0; i < ads.size(); i++) {
                        AdController ad = ads.get(i);
                        if (ad != null) {
                            ad.setPriority(i);
                        }
                    }
                }
            }
        }
    }

    private boolean hasAds() {
        return (ads != null) && !ads.isEmpty();
    }

    public List<AdController> getAds() {
        return ads;
    }

    /**
     * Any single controller that is loaded and not expired makes the manager ready.
     */
    @Override
    public boolean isReady() {
        if (hasAds()) {
            for (int i = 0; i < ads.size(); i++) {
                AdController ad = ads.get(i);
                if (ad.isLoaded() && !ad.isExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        return isReady();
    }

    /**
     * Destroys each controller, drops the list, unregisters the lifecycle callbacks and clears the
     * singleton, so a later getInstance starts with fresh state.
     */
    @Override
    public void destroy() {
        if (ads != null) {
            for (AdController ad : ads) {
                ad.destroy();
            }
            ads.clear();
            ads = null;
        }
        if (handler != null) { // 还没执行的排队加载不再请求
            handler.removeCallbacksAndMessages(null);
        }

        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        instance = null;
    }

    /**
     * Within each vendor group the original priority order is kept.
     */
    @Override
    public void queueLoads() {
        ensureInitialized();
        if (hasAds()) {
            List<AdController> adQueue = new ArrayList<>();
            List<AdController> promoAds = new ArrayList<>();
            List<AdController> otherAds = new ArrayList<>();
            for (int i = 0; i < ads.size(); i++) {
                AdController ad = ads.get(i);
                if (ad.getVendor() == AdVendor.DFP) {
                    adQueue.add(ad);
                } else if (ad.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                    promoAds.add(ad);
                } else {
                    otherAds.add(ad);
                }
            }

            if (!promoAds.isEmpty()) {
                adQueue.addAll(promoAds);
            }

            if (!otherAds.isEmpty()) {
                adQueue.addAll(otherAds);
            }

            // Requests are staggered one second apart; with three controllers, messages fire at 0,
            // 1000 and 2000 ms on the main thread.
            for (int i = 0; i < adQueue.size(); i++) {
                Message msg = handler.obtainMessage();
                msg.obj = adQueue.get(i);
                // This is the same code that the handler in ensureInitialized checks before it
                // requests an ad.
                msg.what = 60101;
                handler.sendMessageDelayed(msg, i * 1000);
            }
        }
    }

    @Override
    public void refreshAds() {
        for (AdController ad : ads) {
            ad.recover();
        }
    }

    @Override
    public boolean showAd() {
        return showWithParams(null);
    }

    /**
     * Must run before any load message is posted because the handler is created here; queueLoads
     * calls it first.
     */
    public void ensureInitialized() {
        if (!initiated) {
            loadAdUnitIds();
            initiated = true;
        }

        if (handler == null) {
            // The handler is bound to the main looper, so requestAd and the initiatedCount update
            // run on the main thread.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 60101) {
                        if (msg.obj instanceof AdController) {
                            AdController ad = (AdController) msg.obj;
                            ad.requestAd("initiate");
                            initiatedCount++;
                            if (ads != null && initiatedCount == ads.size()) {
                                TLog.d(logTag, "Start Interstitial queue timer");
                                AdsManager.getInstance().startQueueTimer(AdsManager.AD_INTERSTITIAL);
                            }
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resumes are skipped when CustomActivityManager reports a resume from an in-app activity,
        // and controllers that report isOpened are left as they are.
        if (!CustomActivityManager.getInstance().resumeFromInAppActivity(activity)) {
            if (initiated) {
                TLog.d(logTag, "Native App Resumed,resume all interstitial ads");
                for (AdController ad : ads) {
                    if (!ad.isOpened()) {
                        ad.resume();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Controllers are paused only once the whole app is in the background, not on every
        // activity stop.
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d(logTag, "App Paused,pause all interstitial ads");
            for (AdController ad : ads) {
                ad.pause();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Requests the first other unit that is unloaded or expired; it does nothing when every other
     * unit still holds a valid ad. The log shows priorities counted from 1.
     */
    private void requestNextOnFailure(AdController ad) {
        if (hasAds() && (ad != null)) {
            AdController alternate = findAlternateAd(ad.getPriority());
            if (alternate != null && (!alternate.isLoaded() || alternate.isExpired())) {
                TLog.d(logTag, "Ad_", (ad.getPriority() + 1), " *Failed*,trigger to request Ad_", (alternate.getPriority() + 1));
                alternate.requestAd("show time out, request next ad_" + (alternate.getPriority() + 1));
            }
        }
    }

    @Override
    public void onTimeout(AdController ad) {
        // Clears the full-screen flag so that a later showWithParams call is not rejected as
        // show_exist.
        BaseApplication.isFullScreenAdShowing = false;
        requestNextOnFailure(ad);
    }

    @Override
    public void onClosed(AdController ad) {
        //关闭广告时，两种广告都要各自请求新数据
        BaseApplication.isFullScreenAdShowing = false;
        reloadAfterClose(ad);
    }

    /**
     * Promo units are refilled through bindPromoAd; all other vendors issue a fresh requestAd
     * right away.
     */
    private void reloadAfterClose(AdController ad) {
        if (hasAds() && ad != null) {
            TLog.i(logTag, "Ad_", (ad.getPriority() + 1), " *Closed*,trigger to request itself one more time right now!");
            if (ad.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                ad.bindPromoAd();
            } else {
                ad.requestAd("ads_closed");
            }
        }
    }

    /**
     * Stores the listener in the base class and passes it to the controllers that already exist;
     * controllers built later in loadAdUnitIds receive the listener field at build time.
     */
    @Override
    public void setAdsListener(AdsListener listener) {
        super.setAdsListener(listener);
        if (hasAds()) {
            for (AdController ad : ads) {
                ad.setListener(listener);
            }
        }
    }

    @Override
    public void stopAll() {
        for (AdController ad : ads) {
            ad.cancelTimers();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onOpened(AdController ad) {
        BaseApplication.isFullScreenAdShowing = true;
    }

    /**
     * An empty id counts as already present, so callers skip it.
     */
    private boolean hasAdUnit(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return true;
        }

        if (adUnits != null) {
            for (int i = 0, size = adUnits.size(); i < size; i++) {
                AdUnit temp = adUnits.get(i);
                if (temp != null && unitId.equals(temp.getAdUnitId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * failed is a priority compared with list indices, which holds because loadAdUnitIds keeps the
     * two equal; with [A loaded, B, C unloaded] and failed=1, A is skipped as loaded, B as the
     * failed one, and C is returned.
     */
    private AdController findAlternateAd(int failed) {
        for (int i = 0; i < ads.size(); i++) {
            AdController ad = ads.get(i);
            boolean canRequest = !ad.isLoaded() || ad.isExpired();
            if (canRequest && i != failed) {
                return ad;
            }
        }

        return null;
    }

    @Override
    public boolean showWithParams(HashMap<String, String> params) {
        // A call made within 2000 ms of the previous one returns false before any counter or
        // analytics is touched.
        if (CheckDoubleClickOrCall.isFastDoubleClickOrCall(2000L)) {
            TLog.w(logTag, "Multiple call show(), fucking skip!!!");
            return false;
        }

        AdsAnalytics.shownCount++;

        AdsAnalytics.logAdsPlacement("interstitial", AdsAnalytics.shownCount);

        String helperTag = new StringBuilder().append("interstitial")
                .append("_")
                .append("ads_show_failed")
                .toString();
        // Returns true when another full-screen ad is already showing, after logging show_exist
        // under both the helper tag and the general tag.
        if (BaseApplication.isFullScreenAdShowing) {
            AdsAnalytics.logAdsFailure(helperTag, "show_exist", AdsAnalytics.shownCount, "", null);
            AdsAnalytics.logAdsFailure("ads_show_failed", "show_exist", AdsAnalytics.shownCount, "", params);
            return true;
        }

        if (!isReady()) {
            AdsAnalytics.logAdsFailure(helperTag, "loaded_failed", AdsAnalytics.shownCount, "", null);
            AdsAnalytics.logAdsFailure("ads_show_failed", "loaded_failed", AdsAnalytics.shownCount, "", params);
            return false;
        }

        // Shows the first valid controller in priority order; expired controllers found before it
        // are asked to reload on the way.
        if (hasAds()) {
            for (int i = 0; i < ads.size(); i++) {
                AdController ad = ads.get(i);
                if (ad != null && ad.isLoaded() && !ad.isExpired()) {
                    ad.setAdsNumber(AdsAnalytics.shownCount);
                    boolean triedToShow = ad.showAd(params);

                    // Non-promo controllers reset their loaded state after showing so isReady no
                    // longer counts them; promo controllers keep their state.
                    if (ad.getVendor() != AdVendor.DFP_CUSTOM_PROMO) {
                        ad.resetLoaded();
                    }

                    return triedToShow;
                }

                if (ad.isLoaded() && ad.isExpired()) {
                    ad.requestAd("Expired");
                }
            }
        }

        return false;
    }

    @Override
    public synchronized void onFailed(AdController ad, String errorCode) {

    }
}
