/*
 * Keeps one shared manager for rewarded ads. It turns a comma-separated list of ad unit strings
 * into one controller per distinct unit, in list order. The list comes from remote config when
 * that is non-empty, and otherwise from manifest metadata chosen by tablet or phone. Loads are
 * posted to a main-looper handler one second apart, and the shared queue timer starts once every
 * unit has been requested or skipped. Showing uses the first loaded, unexpired controller.
 * Controller callbacks set the app-wide full-screen flag and trigger reloads, and activity
 * lifecycle callbacks pause and resume the controllers.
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

public class RewardedAdManager extends BaseFullScreenAd implements AdStateListener, Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object;
     * destroy sets it back to null so a later getInstance builds a new manager.
     */
    private static volatile RewardedAdManager instance;
    /**
     * Parsed units in the order they were added; used for duplicate checks in isAdUnitAdded.
     */
    private List<AdUnit> configs = new ArrayList<>();
    /**
     * Controllers whose list index equals their priority once loadAdUnits finishes; the same list
     * is handed to each controller as its queue, and destroy leaves it null.
     */
    private List<AdController> ads = new ArrayList<>();
    /**
     * Set after the first loadAdUnits so the units are parsed once per instance; onActivityResumed
     * also checks it before touching controllers.
     */
    private boolean configLoaded = false;
    /**
     * Counts units that were either posted and requested or skipped as repeats; the handler
     * compares it with ads.size() to decide when to start the queue timer.
     */
    private int initCount = 0;

    /**
     * Registers for lifecycle callbacks only when the SDK already holds an Application; without
     * one, pause and resume never reach the controllers.
     */
    private RewardedAdManager() {
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    private int configCount() {
        return configs.size();
    }

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                if (instance == null) {
                    instance = new RewardedAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * In test-ads mode adsUnits stays null, so no units or controllers are created.
     */
    private void loadAdUnits() {
        Context mContext = CustomActivityManager.getInstance().getApplicationContext();
        String adsUnits = null;
        if (!AppUtils.isTestAds(mContext)) {
            int maxCnt = configCount();
            String tag = AppUtils.isTablet(mContext) ? "Pad Rewarded" : "Phone Rewarded";
            AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
            adsUnits = AppUtils.getStringMetaData(mContext, tag);
            // The remote value replaces the metadata value only when it is non-empty; otherwise
            // the device-specific metadata entry is used.
            if (remoteConfig != null && !TextUtils.isEmpty(remoteConfig.getAdsIds(mContext, AdType.AdTypeRewardedAds)))
                adsUnits = remoteConfig.getAdsIds(mContext, AdType.AdTypeRewardedAds);
        }
        if (adsUnits != null) {
            String[] unitIds = adsUnits.split(",");
            for (int i = 0; i < unitIds.length; i++) {
                String thisUnitId = unitIds[i].trim();
                TLog.d("RewardedLog", "Initiate: Ad unit[", i, "] = ", thisUnitId);
                if (!TextUtils.isEmpty(thisUnitId)) {
                    // Units already in configs are skipped, so a duplicate in the list or a
                    // repeated call adds nothing.
                    if (configs == null || isAdUnitAdded(thisUnitId)) {
                        continue;
                    }

                    AdUnit adUnit = AdUnit.parse(thisUnitId);
                    configs.add(adUnit);
                    // Each controller gets this manager as its state callback and the shared ads
                    // list as its queue; its priority is the raw split index, which the
                    // renumbering below corrects.
                    AdController ad = new AdController.AdControllerBuilder(mContext)
                            .withListener(listener)
                            .withCallback(this)
                            .withAdUnitId(adUnit.getAdUnitId())
                            .withVendor(adUnit.getVendor())
                            .withPriority(i) //priority = i
                            .withQueue(ads)
                            .withAdSlot(adUnit.getAdSlot())
                            .withAppId(adUnit.getAppId())
                            .withAdType(AdType.AdTypeRewardedAds)
                            .build();
                    ads.add(ad);
                }
            }
            // some units were skipped, so renumber the priorities
            if (ads.size() != unitIds.length) {
                // Example: ",a,b" splits into three entries, so a gets priority 1 and b gets
                // priority 2; since 2 controllers differ from 3 entries, they become 0 and 1. This
                // keeps priority equal to index, which findOtherAd relies on.
                for (int i = 0; i < ads.size(); i++) {
                    AdController ad = ads.get(i);
                    if (ad != null)
                        ad.setPriority(i);
                }
            }
        }
    }

    private boolean hasAds() {
        return this.ads != null && !this.ads.isEmpty();
    }

    /**
     * True as soon as any controller is loaded and not expired; false when there are no
     * controllers.
     */
    @Override
    public boolean isReady() {
        if (this.hasAds()) {
            for (int i = 0; i < this.ads.size(); i++) {
                AdController ad = this.ads.get(i);
                if (ad.isLoaded() && !ad.isExpired())
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        return this.isReady();
    }

    /**
     * Clears the singleton as well, so the next getInstance builds a fresh manager that registers
     * again and parses the units again.
     */
    @Override
    public void destroy() {
        if (this.ads != null) {
            for (AdController ad : this.ads) {
                ad.destroy();
            }
            this.ads.clear();
            this.ads = null;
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
     * initHandler runs first so that the units are parsed and the handler exists. Example:
     * controllers [custom X, DFP A, promo P, DFP B] are queued as A, B, P, X with delays of 0, 1,
     * 2 and 3 seconds.
     */
    @Override
    public void queueLoads() {
        initHandler();
        if (this.hasAds()) {
            List<AdController> dfps = new ArrayList<>();
            List<AdController> promos = new ArrayList<>();
            List<AdController> customs = new ArrayList<>();
            for (int i = 0; i < this.ads.size(); i++) {
                AdController ad = this.ads.get(i);
                if (ad.getVendor() == AdVendor.DFP) {
                    dfps.add(ad);
                } else if (ad.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                    promos.add(ad);
                } else {
                    customs.add(ad);
                }
            }

            if (!promos.isEmpty())
                dfps.addAll(promos);

            if (!customs.isEmpty())
                dfps.addAll(customs);

            for (int i = 0; i < dfps.size(); i++) {
                Message msg = handler.obtainMessage();
                msg.obj = dfps.get(i);
                msg.what = 60103;
                String adUnitId = dfps.get(i).getAdUnitId();
                // A unit that the ads manager reports as a repeat gets no message but still counts
                // toward initCount; its one-second slot stays empty, so the later delays do not
                // shift.
                if(AdsManager.getInstance().isAdIdRepeat(adUnitId)){
                    TLog.d("RewardedLog", "Ad ID repeat, do not to preload, adUnitId = ", adUnitId);
                    initCount++;
                }else {
                    handler.sendMessageDelayed(msg, i * 1000L);
                }
            }
        }
    }

    /**
     * Asks every controller to recover; this expects ads to be non-null, as it is before destroy.
     */
    @Override
    public void refreshAds() {
        for (AdController ad : this.ads) {
            ad.recover();
        }
    }

    @Override
    public boolean showAd() {
        return showWithParams(null);
    }

    public List<AdController> getAds() {
        return ads;
    }

    /**
     * Only the first call parses; later calls do nothing, even if the remote config has changed.
     */
    public void ensureLoaded() {
        if (!configLoaded) {
            loadAdUnits();
            configLoaded = true;
        }
    }

    /**
     * Messages run on the main looper, so each requestAd call and the initCount update happen on
     * the UI thread, spaced by the delays set in queueLoads.
     */
    public void initHandler() {
        ensureLoaded();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Other message codes, or messages whose object is not a controller, are
                    // ignored.
                    if (msg.what == 60103 && msg.obj instanceof AdController) {
                        ((AdController) msg.obj).requestAd("initiate");//request itself
                        initCount += 1;
                        //start the queue timer once every rewarded ad has been requested
                        if (ads != null && initCount == ads.size()) {
                            TLog.d("RewardedLog", "Start Rewarded Ad queue timer");
                            AdsManager.getInstance().startQueueTimer(AdsManager.AD_REWARDED);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Returning from one of the app's own activities changes nothing; otherwise every controller
     * that is not currently opened is resumed, but only after the config has been loaded.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (CustomActivityManager.getInstance().resumeFromInAppActivity(activity)) {
            return;
        }

        if (configLoaded) {
            TLog.d("RewardedLog", "Native App Resumed,resume all interstitial ads");
            for (AdController ad : ads) {
                if (ad != null && !ad.isOpened()) {
                    ad.resume();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Pauses every controller only when CustomActivityManager reports that the whole app is in the
     * background, not on each stopped activity.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d("RewardedLog", "App Paused,pause all interstitial ads");
            for (AdController ad : ads) {
                if (ad != null) {
                    ad.pause();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isConfigLoaded() {
        return this.configLoaded;
    }

    /**
     * Log numbers are priority plus one, so the controller at priority 0 logs as Ad_1. Only the
     * first other controller that is unloaded or expired is requested.
     */
    private void requestNextAd(AdController controller) {
        if (hasAds() && controller != null) {
            AdController other = findOtherAd(controller.getPriority());
            if (other != null && (!other.isLoaded() || other.isExpired())) {
                TLog.d("RewardedLog", "Ad_", (controller.getPriority() + 1), " *Failed*,trigger to request Ad_", (other.getPriority() + 1));
                other.requestAd("show time out, request next ad_" + (other.getPriority() + 1));
            }
        }
    }

    /**
     * Passes the listener to every current controller as well as the base class, so controllers
     * built earlier use the new listener too.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);
        if (hasAds()) {
            for (AdController ad : ads) {
                ad.setListener(adsListener);
            }
        }
    }

    private void reset() {
    }


    @Override
    public void stopAll() {
        for (AdController ad : ads) {
            ad.release();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Clears the full-screen flag, so a following showWithParams is not blocked as show_exist,
     * then moves loading on to another controller.
     */
    @Override
    public void onTimeout(AdController controller) {
        BaseApplication.isFullScreenAdShowing = false;
        requestNextAd(controller);
    }

    @Override
    public void onClosed(AdController controller) {
        BaseApplication.isFullScreenAdShowing = false;
        handleAdClosed(controller);
    }

    /**
     * Failures cause no action here, unlike timeouts and closes.
     */
    @Override
    public synchronized void onFailed(AdController controller, String error) {

    }

    /**
     * Custom-promo controllers call bindPromoAd instead of requestAd; every other vendor requests
     * a new ad at once with reason ads_closed.
     */
    private void handleAdClosed(AdController controller) {
        if (hasAds() && controller != null) {
            TLog.i("RewardedLog", "Ad_", (controller.getPriority() + 1), " *Closed*,trigger to request itself one more time right now!");
            if (controller.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                controller.bindPromoAd();
            } else {
                controller.requestAd("ads_closed");
            }
        }
    }

    /**
     * The flag set here makes showWithParams return early until onClosed or onTimeout clears it.
     */
    @Override
    public void onOpened(AdController ad) {
        BaseApplication.isFullScreenAdShowing = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * An empty id counts as already added, so loadAdUnits never parses it.
     */
    private boolean isAdUnitAdded(String unitId) {
        if (TextUtils.isEmpty(unitId))
            return true;

        if (configs != null) {
            int size = configs.size();
            for (int i = 0; i < size; i++) {
                AdUnit ad = configs.get(i);
                if (ad == null)
                    continue;
                if (unitId.equals(ad.getAdUnitId())) {
                    return true;
                }
            }
        }
        return false;
    }

    // finds another ad, not at the given index, that is still unloaded or expired
    private AdController findOtherAd(int excluded) {
        // Example: with three controllers and excluded = 0, it returns index 1 if that one is
        // unloaded or expired, otherwise index 2 on the same test, otherwise null.
        for (int i = 0; i < ads.size(); i++) {
            AdController adController = ads.get(i);
            if ((!adController.isLoaded() || adController.isExpired()) && i != excluded) {
                return adController;
            }
        }
        return null;
    }


    @Override
    public boolean showWithParams(final HashMap<String, String> params) {
        // A second call within two seconds returns false before anything is counted or logged.
        boolean isFastDoubleClickOrCall = CheckDoubleClickOrCall.isFastDoubleClickOrCall(1000 * 2);
        if (isFastDoubleClickOrCall) {
            TLog.w("RewardedLog", "Multiple call show(), fucking skip!!!");
            return false;
        }

        // The shown count is raised before any checks, so attempts that fail still advance it and
        // are logged with the new number.
        AdsAnalytics.rewardedShownCount++;
        AdsAnalytics.logAdsPlacement("reward", AdsAnalytics.rewardedShownCount);
        String tagReward = "reward" + "_" + "ads_show_failed";
        // While another full-screen ad is showing, both failure events are logged and the method
        // still returns true.
        if (BaseApplication.isFullScreenAdShowing) {
            AdsAnalytics.logAdsFailure(tagReward, "show_exist", AdsAnalytics.rewardedShownCount, "", null);
            AdsAnalytics.logAdsFailure("ads_show_failed", "show_exist", AdsAnalytics.rewardedShownCount, "", params);
            return true;
        }

        reset();
        if (!isReady()) {
            AdsAnalytics.logAdsFailure(tagReward, "loaded_failed", AdsAnalytics.rewardedShownCount, "", null);
            AdsAnalytics.logAdsFailure("ads_show_failed", "loaded_failed", AdsAnalytics.rewardedShownCount, "", params);
            return false;
        }
        boolean shown = false;

        if (hasAds()) {
            for (int i = 0; i < ads.size(); i++) {
                AdController adController = ads.get(i);
                // The first usable controller in list order wins, so a lower priority value is
                // shown first.
                if (adController != null && adController.isLoaded() && !adController.isExpired()) {
                    adController.setAdsNumber(AdsAnalytics.rewardedShownCount);
                    shown = adController.showAd(params);
                    // Custom-promo controllers keep their loaded state after showing; other
                    // vendors reset it, so isReady stops counting them until they load again.
                    if (adController.getVendor() != AdVendor.DFP_CUSTOM_PROMO) {
                        adController.resetLoaded();
                    }
                    return shown;
                }
                // A loaded but expired controller ahead of the usable one is re-requested, and the
                // loop goes on to the next controller.
                if (adController.isLoaded() && adController.isExpired()) {
                    adController.requestAd("Expired");
                    shown = false;
                }
            }
        }
        return shown;
    }
}
