/*
 * Configures and starts an app's billing, analytics, ads, more-games listing and user data sync
 * from flags set through Builder, then loads remote configuration and applies it key by key.
 * Builder setters fill the fields, and build() runs init(), which sets the static bSdkInited flag
 * and calls initSDK to start billing, analytics and the native environment. A later
 * preProcess(activity) call may show a privacy dialog, then waits for network access and calls
 * fetchRemoteConfigOrNot. That method uses Firebase Remote Config, a CDN JSON download when isCN()
 * holds, or cached/local values. Every route ends in initConfigs, which stores or reads each value
 * and then starts ads, toggles ads events, loads more games or refreshes the analytics exclude
 * list.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.auth.AuthHelper;
import com.common.android.auth.AuthListener;
import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.beans.AliYunRemoteConfig;
import com.common.android.beans.MainAppUrls;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.iap.AndroidIAPListener;
import com.common.android.iap.IabResult;
import com.common.android.iap.OnCustomIabSetupFinishedListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.AnalyticsListener;
import com.common.android.listener.FileLoadListener;
import com.common.android.moregame.MoreGameBean;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.MoreGamesJni;
import com.common.android.permission.PermissionHelper;
import com.common.android.permission.PermissionJNI;
import com.common.android.system.SystemFunction;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.ads.AdsAnalytics;

import banner.CustomIconBanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both analytics listener interfaces so ad and app events reported to it are forwarded
 * into AnalyticsCenter; one live object is tracked in the static instance field.
 */
public class MkSDK implements AnalyticsListener, AdsAnalyticsListener {

    private static final String TAG = "MkSDK";
    /**
     * Set by init() before initSDK runs and cleared by destroy(); getInstance() runs init lazily
     * while it is false, and init() throws once it is true.
     */
    private static boolean bSdkInited = false;
    private static MkSDK instance;

    private Application application = null;
    private Context context;
    private int appPlatform = AppPlateform.ANDROID;
    private int appStoreCode = PlatformCode.GOOGLE_PLAY;
    /**
     * -1 means no ad type was chosen; setupAds replaces it with 31 just before AdsManager.setup.
     */
    private int adType = -1;
    /**
     * -1 means no analytics type was chosen; initAnalytics replaces it with 64 before starting the
     * session.
     */
    private int analyticsType = -1;
    private boolean debugMode = false;
    private boolean IapAlphaTest = false;
    private boolean needRateUsDlg = false;
    private boolean checkNetwork = true;
    private boolean showCheckNetworkProgress = false; //默认不显示网络检测进度
    private boolean needDataSync = false;
    private boolean needIAP = true;
    private boolean needAds = true;
    private boolean needAnalytics = true;
    private boolean needCrashlytics = true; //default to open!
    private boolean bFirstPreloadAds = true;
    private boolean bFirstPreloadAdsRunning = false;
    private UnityMessageListener unityMessageListener;
    /**
     * Set only by unityIsReady(); on Unity, network and sync notifications to the engine are held
     * back until it is true.
     */
    private boolean bUnityIsReady = false;
    private InternalInterfaceManager.NetworkCheckListener networkCheckLister;
    private boolean bEnableMediationAdapterInitialization = false;
    private long cacheExpirationSeconds = 0; //The default cache expiration for fetch() calls in release mode (0)
    /**
     * When false, fetchRemoteConfigOrNot skips every remote source and applies only cached or
     * bundled values.
     */
    private boolean enableRemoteConfig = true;
    /**
     * Fallback switch consulted by initConfigs only when the stored enable_ads_event value is
     * empty.
     */
    private boolean enableAdsEvent = false;
    /**
     * Becomes true when the 5-second timer fires before the Firebase fetch completes; after that a
     * late successful fetch is only cached, not applied.
     */
    private boolean bFetchConfigTimeout = false;
    private String mSkusForGP = null;
    /**
     * Preference key whose value "yes" records that the user accepted the privacy dialog in
     * preProcess.
     */
    private String keyPrivacy = "PrivacyAgreed";

    // IAP Helper object
    protected SSCIAPHelper mIAPHelper;

    /**
     * 默认的Mediation即Max，如果想使用AdMob自己的，调用该方法：isAdmobAsMediationProvider
     */
    private String mMediationProvider = "max";

    /**
     * An Activity context is swapped for its application context so the long-lived singleton does
     * not hold the Activity; the object becomes the static instance right away, before init()
     * runs.
     */
    protected MkSDK(Context context) {
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        instance = this;
    }

    /**
     * Writes Firebase values to local storage without applying them, so the next cached load
     * (initLocalOrCachedConfigs) picks them up. The storage used per key matches
     * getCachedTypeByKey: enable_ads_event and disable_subscription go to preferences, the rest to
     * files. enable_ads_event is read as a long and stringified, so 1 becomes "1", the exact value
     * initConfigs tests for.
     */
    private void cacheFetchedValueAfterTimeout(FirebaseRemoteConfig firebaseRemoteConfig) {
        BaseInternalManager.saveLocalValueToFile("remote_config", firebaseRemoteConfig.getString("remote_config"));
        BaseInternalManager.saveLocalValueToSP("enable_ads_event", firebaseRemoteConfig.getLong("enable_ads_event") + "");
        BaseInternalManager.saveLocalValueToFile("test_lab", firebaseRemoteConfig.getString("test_lab"));
        BaseInternalManager.saveLocalValueToFile("main_app_urls", firebaseRemoteConfig.getString("main_app_urls"));
        BaseInternalManager.saveLocalValueToSP("disable_subscription", firebaseRemoteConfig.getString("disable_subscription"));
        BaseInternalManager.saveLocalValueToFile("more_games", firebaseRemoteConfig.getString("more_games"));
        BaseInternalManager.saveLocalValueToFile("common_key", firebaseRemoteConfig.getString("common_key"));
        BaseInternalManager.saveLocalValueToFile("custom_icon_banner", firebaseRemoteConfig.getString("custom_icon_banner"));
        BaseInternalManager.saveLocalValueToFile("tag_for_child", firebaseRemoteConfig.getString("tag_for_child"));
    }

    /**
     * App directories are prepared first; then, on the UI thread, remote config and optional
     * anonymous sign-in start either at once or only after NetworkUtil reports the network as
     * reachable.
     */
    private void checkNetwork(Activity activity) {

        BaseInternalManager.initAppDirs(context, () -> BaseApplication.runOnUiThread(() -> {
            if (NetworkUtil.getInstance().isAllowedToCheckNetwork()) {
                NetworkUtil.getInstance().setNetworkListener(new AnalyticsListener.NetworkListener() {
                    @Override
                    public void onPreCheck(NetworkUtil networkUtil) {

                    }

                    @Override
                    public void onPostCheck(NetworkUtil networkUtil, boolean isNetworkAccessible) {
                        // An unreachable result leaves the listener registered, so a later
                        // successful check still starts the fetch.
                        if (isNetworkAccessible) {
                            fetchRemoteConfigOrNot();
                            if (InternalInterfaceManager.getInstance().isAllowedUserDataSync()) {
                                signInAnonymous(activity);
                            }
                            // Removing the listener after the first success keeps later network
                            // checks from fetching config and signing in again.
                            NetworkUtil.getInstance().setNetworkListener(null);
                        }
                    }
                });
            } else {
                // With network checking disabled the fetch starts regardless of connectivity and
                // relies on its own fallbacks to cached config.
                fetchRemoteConfigOrNot();
                if (InternalInterfaceManager.getInstance().isAllowedUserDataSync()) {
                    signInAnonymous(activity);
                }
            }
        }));
    }

    public static boolean checkSDKInited() {
        return bSdkInited;
    }

    /**
     * Tears down the shared managers and clears the init flag, but keeps the static instance, so
     * the next getInstance() re-runs init() on the same object with its existing settings.
     */
    public static void destroy() {
        TLog.d("MKSDK", "releasing MK SDK..... ");
        InternalInterfaceManager.destroy();
        AnalyticsCenter.destroy();
        AnalyticsManager.destroy();
        PermissionHelper.destroy();
        AdsManager.destroy();
        CustomActivityManager.destroy();
        bSdkInited = false;
    }

    /**
     * The listener is registered before the sync starts so the completion callback can forward the
     * user data to the game engine.
     */
    private void doDataSync() {
        InternalInterfaceManager.getInstance().setDataBackupSyncListener(new DataBackupSyncListener() {
            @Override
            public void onSyncFinished() {
                notifyDataSyncStatus2GameEngine();
            }
        });
        InternalInterfaceManager.getInstance().userDataSync();
    }

    /**
     * Downloads <base><channel>/<package>/<version>.json into the app files directory as
     * <version>.json, then maps each field of the parsed JSON onto initConfigs. For channel "gp",
     * package "a.b.c" and version "1.2" the URL is base + "gp/a.b.c/1.2.json?t=<millis>"; the
     * timestamp makes every request URL distinct. If no Application was set, the method returns
     * without loading any config.
     */
    private void fetchRemoteConfigFromAliYun() {
        //获取包名
        if (application != null) {
            final String pkgName = application.getPackageName();
            //获取当前版本名称
            final String versionName = InternalInterfaceManager.getInstance().getAppCurrentVersion();
            //获取渠道
            final String channelName = PlatformCode.getAppStoreName(getApplication());
            // Any missing part of the URL falls back to the cached/local configs instead of
            // requesting a malformed path.
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(versionName) || TextUtils.isEmpty(channelName)) {
                TLog.e(TAG, "fetchRemoteConfigFromAliYun Failed, parameters error!!");
                initLocalOrCachedConfigs();
                return;
            }
            // The "RemoteConfigCdnUrl" manifest meta-data overrides the default base URL; the base
            // is expected to end with a slash.
            String URL_BASE = AppUtils.getStringMetaData(application, "RemoteConfigCdnUrl");
            if (TextUtils.isEmpty(URL_BASE)) {
                URL_BASE = "https://remote-config-cdn.provider.example/android/json/";
            }
            String urlString = URL_BASE + channelName + "/" + pkgName + "/" + versionName + ".json?t=" + System.currentTimeMillis();
            TLog.i(TAG, "fetchRemoteConfigFromAliYun: URL = ", urlString);
            String dirPath = BaseInternalManager.APP_FILES_DIR.getAbsolutePath();
            if (!TextUtils.isEmpty(urlString)) {
                String fileName = versionName + ".json";
                String filePath = dirPath + File.separator + fileName;
                File file = new File(filePath);
                // The previous download is removed so the downloader writes a fresh file and the
                // read below never sees an old copy.
                if (file.exists()) {
                    Log.e(TAG, "fetchRemoteConfigFromAliYun: File is deleted");
                    file.delete();
                }
                if (!file.exists()) {
                    TLog.d(TAG, "fetchRemoteConfigFromAliYun: File downloading,url:", urlString);
                    PRDownloader.download(urlString, dirPath, fileName).build().start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            String jsonString = null;
                            // The whole downloaded file is read into one buffer and decoded as
                            // UTF-8; on IOException jsonString stays null and the cached configs
                            // are used.
                            try {
                                InputStream in = new FileInputStream(file);
                                int size = in.available();
                                byte[] buffer = new byte[size];
                                //noinspection ResultOfMethodCallIgnored
                                in.read(buffer);
                                in.close();
                                jsonString = new String(buffer, "UTF-8");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(jsonString)) {
                                TLog.i(TAG, "fetchRemoteConfigFromAliYun: json=", jsonString);
                                AliYunRemoteConfig aliYunConfig = AppUtils.fromJson(jsonString, AliYunRemoteConfig.class);
                                if (aliYunConfig != null) {
                                    // Object-valued entries are re-serialised to JSON so
                                    // initConfigs can store them as strings; an absent entry
                                    // passes null, which makes initConfigs read the cached copy
                                    // instead.
                                    AdDFF tag_for_child = aliYunConfig.tagForChild;
                                    if (tag_for_child != null) {
                                        String tag_for_child_jsonStr = AppUtils.toJson(tag_for_child);
                                        initConfigs("tag_for_child", tag_for_child_jsonStr, 1);
                                    } else {
                                        initConfigs("tag_for_child", null, 2);
                                    }
                                    AdsRemoteConfig adsRemoteConfig = aliYunConfig.remoteConfig;
                                    if (adsRemoteConfig != null) {
                                        String adsRemoteConfigJsonStr = AppUtils.toJson(adsRemoteConfig);
                                        initConfigs("remote_config", adsRemoteConfigJsonStr, 1);
                                    } else {
                                        initConfigs("remote_config", null, 2);
                                    }
                                    String enable_ads_event = aliYunConfig.enableAdsEvent;
                                    // Plain string entries are passed even when null; initConfigs
                                    // decides between remote and cached by checking the value for
                                    // emptiness, and the type argument only matters for
                                    // more_games.
                                    initConfigs("enable_ads_event", enable_ads_event, 1);
                                    MainAppUrls mainAppUrls = aliYunConfig.mainAppUrls;
                                    if (mainAppUrls != null) {
                                        String mainAppUrls_jsonStr = AppUtils.toJson(mainAppUrls);
                                        initConfigs("main_app_urls", mainAppUrls_jsonStr, 1);
                                    } else {
                                        initConfigs("main_app_urls", null, 2);
                                    }
                                    String disable_subscription = aliYunConfig.disableSubscription;
                                    initConfigs("disable_subscription", disable_subscription, 1);
                                    MoreGameBean moreGames = aliYunConfig.moreGames;
                                    if (moreGames != null) {
                                        String moreGames_jsonStr = AppUtils.toJson(moreGames);
                                        initConfigs("more_games", moreGames_jsonStr, 1);
                                    } else {
                                        initConfigs("more_games", null, 2);
                                    }
                                    String common_key = aliYunConfig.commonKey;
                                    initConfigs("common_key", common_key, 1);
                                    //将common_key1- 10 逐一存储
                                    for (int i = 1; i <= 10; i++) {
                                        String key = "common_key" + i;
                                        String commonKeyValue = aliYunConfig.getCommonKeyByIndex(i);
                                        initConfigs(key, commonKeyValue, 1);
                                    }
                                    // With no custom_icon_banner entry, that key is not touched at
                                    // all, so no cached value is read here.
                                    CustomIconBanner customIconBanner = aliYunConfig.customIconBanner;
                                    if (customIconBanner != null) {
                                        String customBanner_jsonStr = AppUtils.toJson(customIconBanner);
                                        initConfigs("custom_icon_banner", customBanner_jsonStr, 1);
                                    }
                                    String excludeEvents = aliYunConfig.excludeEvents;
                                    initConfigs("exclude_events", excludeEvents, 1);
                                    String iapConfig = aliYunConfig.iapConfig;
                                    initConfigs("iap_config", iapConfig, 1);

                                    // SKUs are reconfigured from the fetched iap_config only when
                                    // IAP is on, a billing key exists and the billing helper was
                                    // created by initIAP.
                                    if (needIAP) {
                                        if (!TextUtils.isEmpty(MkSDK.getInstance().getGPBillingKey())) {
                                            if (mIAPHelper != null) {
                                                TLog.i("SSCIAPHelper", "=======configSkus fetched Aliyun remote iap config ==========");
                                                mIAPHelper.configSkus(iapConfig);
                                            }
                                        }
                                    }
                                } else {
                                    initLocalOrCachedConfigs();
                                }
                            } else {
                                initLocalOrCachedConfigs();
                            }
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            initLocalOrCachedConfigs();
                            if (error != null) {
                                String errorStr = error.getServerErrorMessage();
                                TLog.e(TAG, "fetchRemoteConfigFromAliYun, ", errorStr);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Chooses the config source: local/cached when remote config is disabled, the CDN JSON when
     * isCN() holds, and Firebase Remote Config otherwise.
     */
    private void fetchRemoteConfigOrNot() {
        if (!enableRemoteConfig) {
            initLocalOrCachedConfigs();
        } else {
            if (InternalInterfaceManager.getInstance().isCN()) {
                fetchRemoteConfigFromAliYun();
            } else {
                // Firebase route: apply fetch settings, arm a 5-second fallback timer, then
                // fetchAndActivate; whichever of timer and completion happens first decides
                // whether values are applied or only cached.
                final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(cacheExpirationSeconds)
                        .build();
                firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

                // Start time sent with the rc_timeout and rc_complete analytics events.
                long requestRCStartTime = AdsAnalytics.getElapsedTime();

                final Timer timer = new Timer();
                // Runs on the Timer's own thread if the fetch has not completed within the delay,
                // applying local configs so startup does not wait on the network.
                final TimerTask timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        TLog.i(TAG, " remote time out, use local config");
                        BaseApplication.logTimelineWithInfo("Fetch RemoteConfig timeout");
                        initLocalOrCachedConfigs();
                        bFetchConfigTimeout = true;

                        if (needAnalytics) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("start_time", requestRCStartTime);
                            bundle.putLong("end_time", AdsAnalytics.getElapsedTime());
                            AnalyticsCenter.getInstace().sendEvent2Firebase("rc_timeout", bundle);
                        }
                    }
                };
                // 5 * 1000L = 5000 ms.
                timer.schedule(timeoutTask, 5 * 1000L);

                BaseApplication.logTimelineWithInfo("Start to fetch RemoteConfig");
                firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // TimerTask.cancel() returns false when the task has already run, so the
                        // local configs are already in place and this result must not apply them a
                        // second time.
                        if (!timeoutTask.cancel()) {
                            bFetchConfigTimeout = true; // 超时任务已在执行, 已用本地配置
                        }
                        // Ends the Timer's background thread in every case, whether or not the
                        // task ran.
                        timer.cancel();

                        if (needAnalytics) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("start_time", requestRCStartTime);
                            bundle.putLong("end_time", AdsAnalytics.getElapsedTime());
                            AnalyticsCenter.getInstace().sendEvent2Firebase("rc_complete", bundle);
                        }

                        // Four outcomes: success in time applies values via saveConfigs; success
                        // after timeout only caches them; failure in time applies local configs;
                        // failure after timeout does nothing, since local configs were already
                        // applied.
                        if (task.isSuccessful()) {
                            if (bFetchConfigTimeout) {
                                TLog.i(TAG, "Fetched successfully after time out(5s),cache value directly");

                                // 网络请求成功，但是5S超时了，所以缓存数据到本地
                                cacheFetchedValueAfterTimeout(firebaseRemoteConfig);
                                return;
                            }
                            BaseApplication.logTimelineWithInfo("Fetch RemoteConfig success");
                            saveConfigs(firebaseRemoteConfig);
                        } else if (!bFetchConfigTimeout) {
                            TLog.i(TAG, " remote failed, use local config ");
                            initLocalOrCachedConfigs();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns 1 for keys stored as files and 2 for keys stored as preferences. "iap_config" hits
     * the switch and gives 1; "common_key7" misses the switch but contains "common_key", so also
     * 1; "enable_ads_event" gives 2. The key must not be null, since switching on a null String
     * throws NullPointerException.
     */
    public static int getCachedTypeByKey(String data) {
        int type = 2;
        switch (data) {
            case "remote_config":
            case "test_lab":
            case "main_app_urls":
            case "reporter_config":
            case "more_games":
            case "custom_icon_banner":
            case "tag_for_child":
            case "exclude_events":
            case "iap_config":
                type = 1;
                break;
        }

        if (!TextUtils.isEmpty(data) && data.contains("common_key")) {
            type = 1;
        }

        return type;
    }

    /**
     * Reads the boolean "DebugMode" manifest meta-data; a missing key gives false through
     * Bundle.getBoolean, while an exception while reading leaves the default of true.
     */
    public static boolean getDebugMode(final Context context) {
        boolean bDebugMode = true;
        try {
            bDebugMode = AppUtils.getApplicationMetaData(context).getBoolean("DebugMode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bDebugMode;
    }

    /**
     * Lazily runs init() on an already constructed instance; throws if no MkSDK was ever
     * constructed, through Builder or the static init methods.
     */
    public static MkSDK getInstance() {

        if (!bSdkInited) {
            if (instance != null) {
                instance.init();
            } else
                throw new RuntimeException(TAG + " need to be initialized first!");
        }

        return instance;
    }

    /**
     * Reads the int "PlatformCode" manifest meta-data; a missing key yields 0 through
     * Bundle.getInt, and GOOGLE_PLAY is returned only when reading throws.
     */
    public static int getPlatformCode(final Context context) {
        int platformCode = PlatformCode.GOOGLE_PLAY;
        try {
            platformCode = AppUtils.getApplicationMetaData(context).getInt("PlatformCode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return platformCode;
    }

    /**
     * One-shot guard: the flag is set before initSDK so that a getInstance() call made during
     * initSDK returns this object instead of re-entering init().
     */
    private void init() {
        TLog.e(TAG, "--------MKSDK:init SDK--------");
        if (bSdkInited) {
            throw new RuntimeException("MK SDK is already initialized! ");
        }
        bSdkInited = true;
        initSDK();
    }

    /**
     * Does nothing when analytics is disabled; otherwise starts the AnalyticsCenter session with
     * the debug flag, store code and analytics type (64 when unset).
     */
    private void initAnalytics() {
        AnalyticsCenter analyticsCenter = AnalyticsCenter.getInstace();
        if (!isNeedAnalytics()) {
            TLog.w(TAG, "MkSDK: Analytics is disabled, return");
            return;
        }
        if (getAnalyticsType() == -1) {
            analyticsType = 64;
        }
        analyticsCenter.setDebugMode(isDebugMode());
        analyticsCenter.setPlateform(getAppStoreCode());
        analyticsCenter.startSession(context, analyticsType);
    }

    /**
     * Central step for one config key. An empty value means "use the stored copy", read from file
     * or preferences as getCachedTypeByKey says; a non-empty value is stored there first and then
     * used. For example ("enable_ads_event", "0", 1) saves "0" to preferences and disables ads
     * events. Keys without a case below are only stored or read here. type only selects remote or
     * local loading for more_games.
     */
    private void initConfigs(final String configName, final String value, final int type) {
        String cachedData = value;
        if (TextUtils.isEmpty(value)) {
            if (getCachedTypeByKey(configName) == 1) {
                cachedData = BaseInternalManager.getLocalValueFromFile(configName);
            } else {
                cachedData = BaseInternalManager.getLocalValueFromSP(configName);
            }
            TLog.d(TAG, "Local/Cached config: key = ", configName, ",value = ", cachedData);
        } else {
            if (getCachedTypeByKey(configName) == 1) {
                BaseInternalManager.saveLocalValueToFile(configName, value);
            } else {
                BaseInternalManager.saveLocalValueToSP(configName, value);
            }
            TLog.d(TAG, "Remote config: key = ", configName, ",value = ", value);
        }

        switch (configName) {
            case "remote_config": {
                // Ads setup is skipped if the SDK was destroyed or never initialised, since
                // AdsManager may already be released.
                if (!checkSDKInited()) {
                    return;
                }

                if (isNeedAds()) {
                    final String data = cachedData;
                    // An empty stored config gives AdsManager a null remote config rather than a
                    // parse attempt.
                    AdsRemoteConfig remoteConfigBean = TextUtils.isEmpty(data) ? null : AppUtils.fromJson(data, AdsRemoteConfig.class);
                    // The Application comes from CustomActivityManager, filled by setApplication;
                    // without it the ads setup below never starts.
                    Application application = CustomActivityManager.getInstance().getApplication();
                    if (null != application) {
                        TLog.e(TAG, "--------MKSDK:initWebComponents--------");
                        // Order matters: web components first, then the child-directed tag config,
                        // remote config and third-party SDK init; then, on the UI thread, ads
                        // setup, Google SDK init, the first preload and finally the network-ready
                        // notice to the game engine.
                        WebViewHelper.initWebComponents(application, () -> {
                            TLog.e(TAG, "--------MKSDK:initWebComponents success, setup Ads config--------");
                            AdsManager.getInstance().initTagForChildAdsConfiguration();
                            AdsManager.getInstance().setRemoteConfig(remoteConfigBean);
                            AdsManager.getInstance().init3rdPartyAdsSDKsForGMA();

                            BaseApplication.runOnUiThread(() -> {
                                TLog.e(TAG, "--------MKSDK:setup Ads sdk--------");
                                setupAds();
                                AdsManager.getInstance().initGoogleAdsSDKs();

                                loadAds();
                                notifyNetWorkStatus();
                            });
                        });
                    }
                } else {
                    TLog.w(TAG, "MkSDK: Ads is disabled, return");
                }
                break;
            }
            case "enable_ads_event": {
                // "1" enables ads events; an empty value (Firebase returns "" for a missing key)
                // falls back to the Builder's enableAdsEvent flag; any other value such as "0"
                // disables them.
                if ("1".equals(cachedData)) {
                    AdsAnalytics.enable();
                    TLog.d(TAG, "Enable ads event");
                } else if (TextUtils.isEmpty(cachedData)) {
                    //缓存为空时使用本地开关
                    if (enableAdsEvent) {
                        AdsAnalytics.enable();
                        TLog.d(TAG, "Local Enable ads event");
                    } else {
                        AdsAnalytics.disable();
                        TLog.d(TAG, "Local Disable ads event1");
                    }
                } else {
                    AdsAnalytics.disable();
                    TLog.d(TAG, "Disable ads event2");
                }
                break;
            }
            case "more_games": {
                // Type 2 marks a value that did not come from a remote source, so the local
                // more-games file is used; type 1 loads the remote data.
                initMoreGameConfig(type == 2 ? MoreGames.LOAD_LOCAL : MoreGames.LOAD_REMOTE);//如果服务端是空,表示加载本地的配置,否则加载服务端的的数据
                break;
            }
            case "exclude_events": {
                // The exclude list is refreshed after the new value has been stored above, so the
                // refresh reads the updated data.
                AnalyticsCenter.getInstace().updateEventsExcludeListSync();
                break;
            }
        }
    }

    /**
     * Billing is set up only for the Google Play store code. The helper object is created even
     * when the "GpIapKey" meta-data is missing, but then billing is never initialised, so
     * getIAPHelper() returns a helper that was never started.
     */
    private void initIAP() {
        if (!isNeedIAP()) {
            TLog.w(TAG, "MkSDK: IAP is disabled, return");
            return;
        }

        if (getAppStoreCode() == PlatformCode.GOOGLE_PLAY) {
            SSCIAPHelper.platformCode = getAppStoreCode();
            mIAPHelper = new SSCIAPHelper(context);
            mIAPHelper.setDebugMode(isDebugMode());

            String publicKey = getGPBillingKey();
            if (TextUtils.isEmpty(publicKey)) {
                TLog.w("SSCIAPHelper", "'GpIapKey' 是必需的配置，否则无法正确初始化 Google-Play Billing sdk");
                return;
            }
            mIAPHelper.initIAP();
            mIAPHelper.setPublicKey(publicKey);
            mIAPHelper.setSetupBillingListener(new OnCustomIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {

                    // After billing setup succeeds, SKUs come from the cached iap_config file, or
                    // from the bundled asset iap-config.json when nothing is cached.
                    if (result.isSuccess()) {
                        TLog.i("SSCIAPHelper", "=======Billing support==========");
                        String iapJson = BaseInternalManager.getLocalValueFromFile("iap_config");
                        if (TextUtils.isEmpty(iapJson)) {
                            iapJson = loadLocalJsonFromAssets("iap-config.json");
                            TLog.i("SSCIAPHelper", "iap-config 来自工程内置文件");
                        } else {
                            TLog.i("SSCIAPHelper", "iap-config 来自项目上次的缓存");
                        }

                        if (iapJson != null) {
                            TLog.i("SSCIAPHelper", "=======configSkus onIabSetupFinished ==========");
                            mIAPHelper.configSkus(iapJson);
                        }
                    } else {
                        TLog.i("SSCIAPHelper", "=======Billing unsupported======");
                    }
                }
            });
        }
    }

    /**
     * Applies stored values for seven keys on a background thread; passing null with type 2 makes
     * initConfigs read each cached copy, and remote_config comes first so ads setup starts as
     * early as possible.
     */
    private void initLocalOrCachedConfigs() {
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            initConfigs("remote_config", null, 2);
            initConfigs("enable_ads_event", null, 2);
            initConfigs("test_lab", null, 2);
            initConfigs("main_app_urls", null, 2);
            initConfigs("disable_subscription", null, 2);
            initConfigs("more_games", null, 2);
            initConfigs("exclude_events", null, 2);
        });
    }

    /**
     * For LOAD_LOCAL, the JSON comes from the "LastMoreGameJson" file if present, otherwise from a
     * bundled asset, and is copied into the "more_games" file that the more-games loader reads.
     * Non-Google-Play stores use a store-specific asset: a store name "xyz" gives
     * "moregames-xyz.json". Both types then call loadMoreGames.
     */
    private void initMoreGameConfig(int type) {
        if (type == MoreGames.LOAD_LOCAL) {
            String moreGameJson = BaseInternalManager.getLocalValueFromFile("LastMoreGameJson");
            if (TextUtils.isEmpty(moreGameJson)) {
                String moreGameConfigFileName = "moregames.json";
                if (null != application) {
                    int storeCode = PlatformCode.getStoreCode(application);
                    if (storeCode != PlatformCode.GOOGLE_PLAY) {
                        String appStoreName = PlatformCode.getAppStoreName(application);
                        moreGameConfigFileName = "moregames-" + appStoreName + ".json";
                    }
                }
                moreGameJson = loadLocalJsonFromAssets(moreGameConfigFileName);
                if (!TextUtils.isEmpty(moreGameJson)) {
                    BaseInternalManager.saveLocalValueToFile("more_games", moreGameJson);
                    TLog.d(TAG, "Force to read project's more games json :" , moreGameConfigFileName);
                } else {
                    Log.e(TAG, "Parse local more games json failed");
                }
            } else {
                BaseInternalManager.saveLocalValueToFile("more_games", moreGameJson);
            }
        }
        if (AppUtils.isDebug()) {
            String moreGameJson = BaseInternalManager.getLocalValueFromFile("more_games");
            TLog.d(TAG, type == MoreGames.LOAD_LOCAL ? "From Local" : "From Remote", " moregame.json = ", moreGameJson);
        }
        loadMoreGames(type);
    }

    /**
     * Cocos2d-x apps get the JNI bridge set up; Android and Unity apps create the MoreGames
     * singleton. Any other platform value does nothing.
     */
    private void initMoreGames() {
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.COCOS2DX:
                MoreGamesJni.setup(context, getAppStoreCode());
                break;
            case AppPlateform.ANDROID:
            case AppPlateform.UNITY3D: {
                MoreGames.getInstance(context, getAppStoreCode());
            }
            break;
        }
    }

    /**
     * AppPlateform is set before the rest because setupNativeEnvironment branches on it, and IAP
     * is started first so setupNativeEnvironment can hook the billing helper into the native side.
     */
    private void initSDK() {
        printSDKInitInfo();
        AppPlateform.setPlateform(getAppPlatform());

        initIAP();
        initAnalytics();

        InternalInterfaceManager.getInstance().setAllowedToCheckNetwork(isCheckNetwork());
        InternalInterfaceManager.getInstance().setAllowedUserDataSync(isNeedDataSync());
        NetworkUtil.getInstance().setAllowedToShowLoadingView(isShowCheckNetworkProgress());
        setupNativeEnvironment();
    }

    /**
     * Preloads the house interstitial and marks the first preload as done.
     */
    private void loadAds() {
        AdsManager.getInstance().preloadAd(AdType.AdTypeHouseInterstitialAds.getValue());
        bFirstPreloadAds = false;
    }

    @Deprecated
    private void loadAdsAndNotifyNetWorkStatus2GameEngine() {

        TLog.d(TAG, "Unity:loadAdsAndNotifyNetWorkStatus2GameEngine");
        InternalInterfaceManager.getInstance().setNetworkIsReady(true);
        if (AppPlateform.isUnity3D()) {
            loadAds();
            if (bUnityIsReady) {
                InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
            }
        } else {
            loadAds();
            InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
        }
    }

    /**
     * Downloads moregames.json from the CDN on a background thread ("MoreGamesCdnUrl" meta-data
     * overrides the base URL, followed by the package name). On success the JSON is stored under
     * "more_games" and "moregames.json", applied as remote data, and the file path goes to the
     * listener. Any failure loads the local more-games config and reports the exception. A 200
     * response with an empty body triggers neither listener callback.
     */
    private void loadAliCloudMoreGamesConfig(FileLoadListener listener) {
        if (context == null) {
            return;
        }
        TLog.i(TAG, "China area, loading more games config from ali yun");
        String moreGamesCdnUrl = AppUtils.getStringMetaData(context, "MoreGamesCdnUrl");
        final String ali_cloud_url = (TextUtils.isEmpty(moreGamesCdnUrl) ? "https://moregame-cdn.provider.example/gp/json/" : moreGamesCdnUrl)
                + context.getPackageName() + "/moregames.json";
        final File moreGames = BaseInternalManager.APP_FILES_DIR;
        if (!moreGames.exists()) {
            //noinspection ResultOfMethodCallIgnored
            moreGames.mkdirs();
        }
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            // Any previous copy at the path is removed first so it is not left behind after a
            // failed download.
            final File moreGamesJsonFile = new File(moreGames.getAbsolutePath() + "/moregames.json");
            if (moreGamesJsonFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                moreGamesJsonFile.delete();
            }
            HttpURLConnection connection = null;
            try {
                URL url = new URL(ali_cloud_url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    StringBuilder buffer = new StringBuilder();
                    // readLine strips line endings, so the lines are appended without separators.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String sLine;
                        while ((sLine = reader.readLine()) != null) {
                            buffer.append(sLine);
                        }
                    }
                    final String moreGamesJsonString = buffer.toString();
                    if (!TextUtils.isEmpty(moreGamesJsonString)) {
                        TLog.d(TAG, "fetch ali moregame json = ", moreGamesJsonString);
                        BaseInternalManager.saveLocalValueToFile("more_games", moreGamesJsonString);
                        BaseInternalManager.saveLocalValueToFile(moreGamesJsonFile.getName(), moreGamesJsonString); // 交给 listener 的文件
                        initMoreGameConfig(MoreGames.LOAD_REMOTE);
                        TLog.e(TAG, "download success,ali:", ali_cloud_url);
                        if (listener != null) {
                            listener.onFileLoadedSuccess(moreGamesJsonFile.getAbsolutePath());
                        }
                    }
                } else {
                    // Non-200 responses are turned into an IOException so they share the fallback
                    // in the catch block below.
                    throw new IOException("response code " + responseCode);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                TLog.e(TAG, "download failed,ali:", ali_cloud_url);
                initMoreGameConfig(MoreGames.LOAD_LOCAL);
                if (listener != null) {
                    listener.onFileLoadFailed(e);
                }
            } catch (IOException e) {
                e.printStackTrace();
                TLog.e(TAG, "download failed,ali:", ali_cloud_url);
                initMoreGameConfig(MoreGames.LOAD_LOCAL);
                if (listener != null) {
                    listener.onFileLoadFailed(e);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Starts the more-games download through the platform's bridge; on Unity the message listener
     * is attached first so download results can reach the engine.
     */
    private void loadMoreGames(int type) {
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.COCOS2DX:
                MoreGamesJni.getInstance().download(type);
                break;
            case AppPlateform.UNITY3D:
                MoreGames.getInstance(context).setUnityMessageListener(unityMessageListener);
                MoreGames.getInstance(context, getAppStoreCode()).download(type);
                break;
            case AppPlateform.ANDROID:
                MoreGames.getInstance(context, getAppStoreCode()).download(type);
                break;
        }
    }

    /**
     * Null or empty user data is sent to the game engine as "".
     */
    private void notifyDataSyncStatus2GameEngine() {
        String userData = InternalInterfaceManager.getInstance().getUserData();
        if (TextUtils.isEmpty(userData)) {
            userData = "";
        }
        if (AppPlateform.isUnity3D() && bUnityIsReady) {
            InternalInterfaceManager.getInstance().notifyDataSync(userData);
        } else {
            InternalInterfaceManager.getInstance().notifyDataSync(userData);
        }
    }

    /**
     * The ready flag is always recorded, so unityIsReady can replay the notice if the engine
     * reports ready after the network.
     */
    private void notifyNetWorkStatus() {

        InternalInterfaceManager.getInstance().setNetworkIsReady(true);
        if (AppPlateform.isUnity3D()) { // Unity平台需等待unityIsReady后再通知
            if (bUnityIsReady) {
                InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
            }
        } else {
            InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
        }
    }

    private void printSDKInitInfo() {
        TLog.w(TAG, "=================================");
        TLog.w(TAG, (isNeedAds() ? "Enabled" : "Disabled"), " Ads SDK!");
        TLog.w(TAG, (isNeedAnalytics() ? "Enabled" : "Disabled"), " Analytics SDK!");
        TLog.w(TAG, (!isNeedCrashlytics() ? "Disabled" : "Enabled"), " Crashlytics SDK!");
        TLog.w(TAG, "=================================");
    }

    /**
     * Registers only when the platform is already Unity, so setAppPlatform must run before
     * setUnityMessageListener. Builder-time calls run before build(), when the billing helper does
     * not exist yet, so the helper gets no listener on that route.
     */
    private void registerUnityMessageListener() {
        if (AppPlateform.isUnity3D()) {
            // 广告的消息回调
            AdsManager.getInstance().setUnityMsgLister(unityMessageListener);
            // 设置InternalInterfaceManager的消息回调
            InternalInterfaceManager.getInstance().setUnityMessageListener(unityMessageListener);
            AnalyticsManager.getInstance();
            //PermissionHelper的消息回调
            PermissionHelper.getInstance().setUnityMessageListener(unityMessageListener);
            // 内购消息回调
            if (mIAPHelper != null) {
                mIAPHelper.setUnityMessageListener(unityMessageListener);
            }
        }
    }

    /**
     * Applies every fetched Firebase value on a background thread. Firebase returns "" for a
     * missing key, so those keys fall back to their cached copies in initConfigs. tag_for_child is
     * stored before remote_config starts the ads setup.
     */
    private void saveConfigs(final FirebaseRemoteConfig firebaseRemoteConfig) {
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            String tagForChild = firebaseRemoteConfig.getString("tag_for_child");
            initConfigs("tag_for_child", tagForChild, 1);

            String remoteConfig = firebaseRemoteConfig.getString("remote_config");
            initConfigs("remote_config", remoteConfig, 1);

            String enableAdsEvent = firebaseRemoteConfig.getString("enable_ads_event");
            initConfigs("enable_ads_event", enableAdsEvent, 1);

            String testLab = firebaseRemoteConfig.getString("test_lab");
            initConfigs("test_lab", testLab, 1);

            String mainAppUrls = firebaseRemoteConfig.getString("main_app_urls");
            initConfigs("main_app_urls", mainAppUrls, 1);

            String disableSubscription = firebaseRemoteConfig.getString("disable_subscription");
            initConfigs("disable_subscription", disableSubscription, 1);

            String moreGames = firebaseRemoteConfig.getString("more_games");
            initConfigs("more_games", moreGames, 1);

            String common_key = firebaseRemoteConfig.getString("common_key");
            initConfigs("common_key", common_key, 1);

            //将common_key1- 10 逐一存储
            for (int i = 1; i <= 10; i++) {
                String key = "common_key" + i;
                String commonKeyValue = firebaseRemoteConfig.getString(key);
                initConfigs(key, commonKeyValue, 1);
            }

            String customIconBanner = firebaseRemoteConfig.getString("custom_icon_banner");
            initConfigs("custom_icon_banner", customIconBanner, 1);

            String excludeEvents = firebaseRemoteConfig.getString("exclude_events");
            initConfigs("exclude_events", excludeEvents, 1);

            String iapConfig = firebaseRemoteConfig.getString("iap_config");
            initConfigs("iap_config", iapConfig, 1);

            // Same SKU reconfiguration as the CDN route, using the freshly fetched iap_config.
            if (needIAP) {
                if (!TextUtils.isEmpty(MkSDK.getInstance().getGPBillingKey())) {
                    if (mIAPHelper != null) {
                        TLog.i("SSCIAPHelper", "=======configSkus fetched remote iap config ==========");
                        mIAPHelper.configSkus(iapConfig);
                    }
                }
            }

            // 检查远程的ANR是否配置为开启，如果没有开启就释放ANR线程
            String enableAnrWatchdog = firebaseRemoteConfig.getString("enable_anr_watchdog");
            // Only "true", in any letter case, keeps the ANR watchdog running; an empty or missing
            // value or anything else yields false and releases it. For example "TRUE" keeps it, ""
            // releases it.
            boolean bEnabled = TextUtils.isEmpty(enableAnrWatchdog) || !"true".equalsIgnoreCase(enableAnrWatchdog) ? false : true;
            BaseApplication.keepRunningAnrWatchDog(bEnabled);
            if (!bEnabled) {
                BaseApplication.releaseAnrWatchDog();
            }
        });
    }

    /**
     * Does nothing when ads are disabled; otherwise an unset ad type (-1) becomes 31 before
     * AdsManager.setup.
     */
    private void setupAds() {
        AdsManager adsManager = AdsManager.getInstance();
        if (!isNeedAds()) {
            TLog.w(TAG, "MkSDK: Ads is disabled, return");
            return;
        }

        if (getAdType() == -1) {
            adType = 31;
        }

        adsManager.setup(adType, isDebugMode());
    }

    /**
     * A successful anonymous sign-in leads straight to user data sync; a failed sign-in is ignored
     * and no sync happens.
     */
    private void signInAnonymous(final Activity activity) {
        AuthHelper.getInstance().signInAnonymously(new AuthListener() {
            @Override
            public void onSignInSuccess() {
                tryDataSyncPermissions(activity);
            }

            @Override
            public void onSignInFailed() {

            }
        });
    }

    private void tryDataSyncPermissions(Activity activity) {
        doDataSync();
    }

    /**
     * Marks the Unity engine as ready and replays what it may have missed: the network notice if
     * the network is already ready, and then the sync result if user data is already synced.
     */
    private void unityIsReady() {
        TLog.e(TAG, "Unity Engine Called unityIsReady");
        bUnityIsReady = true;
        if (InternalInterfaceManager.getInstance().isNetworkIsReady()) {
            notifyNetWorkStatus();
            if (InternalInterfaceManager.getInstance().isUserDataSynced()) {
                notifyDataSyncStatus2GameEngine();
            }
        }
    }

    /**
     * 广告事件-是否开启
     */
    public void enableAdsEvent(boolean enableAdsEvent) {
        this.enableAdsEvent = enableAdsEvent;
    }

    public void enableMediationAdapterInitialization(boolean bEnable) {
        bEnableMediationAdapterInitialization = bEnable;
    }

    public void enableRemoteConfig(boolean enabled) {
        this.enableRemoteConfig = enabled;
    }

    public int getAdType() {
        return adType;
    }

    public int getAnalyticsType() {
        return analyticsType;
    }

    public int getAppPlatform() {
        return appPlatform;
    }

    public int getAppStoreCode() {
        return appStoreCode;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Reads the "GpIapKey" manifest meta-data; returns null if reading throws, and initIAP treats
     * null or empty as "billing cannot start".
     */
    public String getGPBillingKey() {
        String publicKey = null;
        try {
            publicKey = AppUtils.getApplicationMetaData(context).getString("GpIapKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    public SSCIAPHelper getIAPHelper() {
        return mIAPHelper;
    }

    public InternalInterfaceManager getInternalManager() {
        return InternalInterfaceManager.getInstance();
    }

    public String getMediationProvider() {
        return mMediationProvider;
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    /**
     * Results go to the billing helper first, when it exists, then to the internal manager.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mIAPHelper != null) {
            mIAPHelper.handleActivityResult(requestCode, resultCode, intent);
        }

        InternalInterfaceManager.getInstance().handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Also works as a setter: a non-empty argument is lower-cased and stored, so "AdMob" gives
     * "admob" and true. A null or empty argument leaves the current provider unchanged ("max" by
     * default), which gives false.
     */
    public boolean isAdmobAsMediationProvider(final String mediationProvider) {
        if (!TextUtils.isEmpty(mediationProvider)) {
            this.mMediationProvider = mediationProvider.toLowerCase();
        }

        return "admob".equals(mMediationProvider);
    }

    public boolean isCheckNetwork() {
        return checkNetwork;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isEnableMediationAdapterInitialization() {
        return bEnableMediationAdapterInitialization;
    }

    public boolean isIapAlphaTest() {
        return IapAlphaTest;
    }

    public boolean isNeedAds() {
        return needAds;
    }

    public boolean isNeedAnalytics() {
        return needAnalytics;
    }

    public boolean isNeedCrashlytics() {
        return needCrashlytics;
    }

    public boolean isNeedDataSync() {
        return needDataSync;
    }

    public boolean isNeedIAP() {
        return needIAP;
    }

    public boolean isNeedRateUsDlg() {
        return needRateUsDlg;
    }

    public boolean isShowCheckNetworkProgress() {
        return showCheckNetworkProgress;
    }

    /**
     * Reads a bundled asset fully and decodes it as UTF-8; returns null when opening or reading
     * throws an IOException, for example when the asset does not exist.
     */
    public String loadLocalJsonFromAssets(String jsonFileName) {
        String configJson;
        try {
            InputStream is = context.getAssets().open(jsonFileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();
            configJson = new String(buffer, "UTF-8");
            return configJson;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onAdsAnalytics(HashMap<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return;
        }

        String category = map.get("Category").toString();
        String action = map.get("Action").toString();
        String label = map.get("Label").toString();
        AnalyticsCenter.getInstace().sendEvent(category, action, label, -1);
    }

    @Override
    public void onAnalytics(String category, String action) {
        AnalyticsCenter.getInstace().sendEvent(category, action);
    }

    /**
     * Requires a completed init(). Unless the user agreed before (stored "yes") or the store name
     * is "gp", a privacy dialog is shown: declining ends the process with status 1, and accepting
     * starts the network check and records the agreement. Otherwise the network check starts at
     * once.
     */
    public void preProcess(final Activity activity) {

        if (!checkSDKInited()) {
            throw new RuntimeException(TAG + " is not initialized! ");
        }
        if (!"yes".equals(BaseInternalManager.getLocalValueFromSP(keyPrivacy)) && !"gp".equals(InternalInterfaceManager.getInstance().getAppStoreName())) {
            InternalInterfaceManager.getInstance().showPrivacyDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(1);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkNetwork(activity);
                    BaseInternalManager.saveLocalValueToSP(keyPrivacy, "yes");
                }
            });
        } else {
            checkNetwork(activity);
        }
    }

    @Deprecated
    public void registerSkusForIAP(String skus) {
        mSkusForGP = skus;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAnalyticsType(int analyticsType) {
        this.analyticsType = analyticsType;
    }

    public void setAndroidDataSyncListener(InternalInterfaceManager.DataSyncListener listener) {
        getInternalManager().setDataSyncListener(listener);
    }

    /**
     * Only logs an error on non-Android platforms and still installs the listener; does nothing
     * while no billing helper exists (before init, with IAP disabled, or for a non-Google-Play
     * store).
     */
    public void setAndroidNativeIapListener(AndroidIAPListener listener) {
        if (!AppPlateform.isAndroid()) {
            TLog.e(TAG, "Method [setAndroidNativeIapListener] is only apply for android native app!");
        }

        if (null != getIAPHelper()) {
            getIAPHelper().setAndroidIapListener(listener);
        }
    }

    /**
     * Also updates the global AppPlateform value that the platform checks across the SDK read.
     */
    public void setAppPlatform(int appPlatform) {
        this.appPlatform = appPlatform;
        AppPlateform.setPlateform(appPlatform);
    }

    public void setAppStoreCode(int appStoreCode) {
        this.appStoreCode = appStoreCode;
    }

    /**
     * Shared with CustomActivityManager, whose copy initConfigs uses to start the ads setup.
     */
    public void setApplication(Application application) {
        this.application = application;

        CustomActivityManager.getInstance().setApplication(this.application);
    }

    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setIapAlphaTest(boolean iapAlphaTest) {
        this.IapAlphaTest = iapAlphaTest;
    }

    /**
     * Stored exactly as given, unlike isAdmobAsMediationProvider, which lower-cases its argument.
     */
    public void setMediationProvider(String mediationProvider) {
        this.mMediationProvider = mediationProvider;
    }

    /**
     * 是否开启广告
     */
    public void setNeedAds(boolean needAds) {
        this.needAds = needAds;
    }

    public void setNeedAnalytics(boolean needAnalytics) {
        this.needAnalytics = needAnalytics;
    }

    public void setNeedCrashlytics(boolean needCrashlytics) {
        this.needCrashlytics = needCrashlytics;
    }

    public void setNeedDataSync(boolean needDataSync) {
        this.needDataSync = needDataSync;
    }

    public void setNeedIAP(boolean iap) {
        this.needIAP = iap;
    }

    public void setNeedRateUsDlg(boolean rateUsDlg) {
        this.needRateUsDlg = rateUsDlg;
    }

    public void setShowCheckNetworkProgress(boolean showCheckNetworkProgress) {
        this.showCheckNetworkProgress = showCheckNetworkProgress;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
        // 注册Unity消息回调
        registerUnityMessageListener();
    }

    /**
     * Outside isCN(), returns early when the Play services check fails, which also skips rate-us,
     * more-games and app icon setup. Cocos2d-x apps initialise the JNI side of system functions,
     * billing and permissions; other platforms initialise system functions and pass a null context
     * to PermissionHelper.
     */
    public void setupNativeEnvironment() {
        if (!InternalInterfaceManager.getInstance().isCN() && !Utils.checkPlayServices(context)) {
            return;
        }
        if (AppPlateform.isCocos2dx()) {
            SystemFunction.init(context, getAppStoreCode()).initNativeEnv();
            if (null != mIAPHelper) {
                mIAPHelper.initNativeEnv();
            }
            PermissionJNI.setup();
        } else {
            SystemFunction.init(context, getAppStoreCode());
            PermissionHelper.getInstance().setContext(null);
        }
        SystemFunction.getInstance().setNeedRateUsDlg(needRateUsDlg);
        initMoreGames();
        InternalInterfaceManager.getInstance().saveAppIcon(); //保存icon

    }

    public static String getPublicLibsVersion() {
        return "1.0.1";
    }

    /**
     * build() runs init(), so building a second SDK after one is initialised throws from init()'s
     * guard.
     */
    public static void init(Builder builder) {
        if (builder == null) {
            throw new RuntimeException("Mk SDK can not be initialized, builder must not be null! ");
        }

        instance = builder.build();
    }

    /**
     * A null Application is passed through unchanged to Builder.setApplication.
     */
    public static void init(Context context, Application application) {
        if (context == null) {
            throw new RuntimeException("Mk SDK can not be initialized, context must not be null ! ");
        }

        instance = new Builder(context).setApplication(application).build();
    }

    @Override
    public void onAnalytics(String category, String action, String label, long value) {
        AnalyticsCenter.getInstace().sendEvent(category, action, label, value);
    }

    /**
     * 外部直接使用new来创建对象
     */
    public static class Builder {

        private MkSDK sdk;

        public Builder(Context context) {
            sdk = new MkSDK(context);
        }

        @Deprecated
        public Builder alphaTest(boolean b) {
            sdk.setIapAlphaTest(b);
            return this;
        }

        public Builder appPlatform(int appPlatform) {
            sdk.setAppPlatform(appPlatform);
            return this;
        }

        public Builder appStoreCode(int appStoreCode) {
            sdk.setAppStoreCode(appStoreCode);
            return this;
        }

        /**
         * Runs the one-shot init() and returns the same object that the static instance already
         * holds.
         */
        public MkSDK build() {
            sdk.init();
            return sdk;
        }

        public Builder checkNetwork(boolean b) {
            sdk.setCheckNetwork(b);
            return this;
        }

        public Builder debugMode(boolean b) {
            sdk.setDebugMode(b);
            return this;
        }

        public Builder enableAdsEvent(boolean enableAdsEvent) {
            sdk.enableAdsEvent(enableAdsEvent);
            return this;
        }

        public Builder enableMediationAdapterInitialization(boolean b) {
            sdk.enableMediationAdapterInitialization(b);
            return this;
        }

        public Builder enableRemoteConfig(boolean enabled) {
            sdk.enableRemoteConfig(enabled);
            return this;
        }

        public Builder needAds(boolean needAds) {
            sdk.setNeedAds(needAds);
            return this;
        }

        public Builder needAnalytics(boolean needAnalytics) {
            sdk.setNeedAnalytics(needAnalytics);
            return this;
        }

        public Builder needCrashlytics(boolean b) {
            sdk.setNeedCrashlytics(b);
            return this;
        }

        public Builder needDataSync(boolean b) {
            sdk.setNeedDataSync(b);
            return this;
        }

        public Builder needIAP(boolean needIAP) {
            sdk.setNeedIAP(needIAP);
            return this;
        }

        public Builder needRateUsDialog(boolean rateUsDialogDisplay) {
            sdk.setNeedRateUsDlg(rateUsDialogDisplay);
            return this;
        }

        public Builder needShowNetwrokCheckingProgress(boolean b) {
            sdk.setShowCheckNetworkProgress(b);
            return this;
        }

        @Deprecated
        public Builder registerSkus(String skus) {
            sdk.registerSkusForIAP(skus);
            return this;
        }

        public Builder setAdTypes(int adTypes) {
            sdk.setAdType(adTypes);
            return this;
        }

        public Builder setAnalyticTypes(int analyticTypes) {
            sdk.setAnalyticsType(analyticTypes);
            return this;
        }

        public Builder setApplication(Application application) {
            sdk.setApplication(application);
            return this;
        }

        public Builder setMediationProvider(String mediationProvider) {
            sdk.setMediationProvider(mediationProvider);
            return this;
        }

        public Builder setUnityMessageListener(UnityMessageListener unityMessageListener) {
            sdk.setUnityMessageListener(unityMessageListener);
            return this;
        }
    }
}
