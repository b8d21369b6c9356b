/*
 * Coordinates the app's ad formats from one process-wide singleton. setup turns a bit mask into
 * initialization of the per-format ad managers, or their JNI bridges outside Android and Unity
 * builds, and makes this object their listener. Ad events are then forwarded to a Unity message
 * listener as JSON, and activity resume and pause are relayed to the banner manager. Ad objects
 * waiting to request sit in two queues per format, chosen by a priority rule from remote config or
 * a local half split, and scheduled tasks on a shared thread pool periodically try the head of
 * each queue. It also starts the Google Mobile Ads SDK with child-directed settings, fetches the
 * AdMob CLD config to pick which mediation SDKs to start, and resolves app and ad-unit ids from
 * remote config or manifest meta-data. setup must run first, because showAd, preloadAll, removeAd,
 * initGoogleAdsSDKs, interruptAds and recoveryAds return early until it sets bInited.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import ads.interstitial.AdUnit;
import ads.interstitial.AdVendor;
import ads.interstitial.AdController;
import adunits.BannerAd;
import adunits.RewardRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.multiple.MkRectAd;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.base.monitor.MkMediationSDKsMonitor;
import com.common.android.beans.AdmobCLDResponse;
import com.common.android.beans.AdmobInitializationSettings;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzApsUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * AdsManager 廣告管理器， 負責啟動廣告SDK、接收與觸發廣告事件。
 * 唯一調用實例爲：AdsManager.getInstance()
 */
public class AdsManager implements ExtendedAdsListener, Application.ActivityLifecycleCallbacks {
	private static final String TAG = "AdsManager";

	/**
	 * Bit flags for setup's adTypes mask: 1, 2, 4, 8, 16 and 32, so several can be OR-ed together.
	 * For example, AD_BANNER | AD_REWARDED is 17, and setup tests each bit with (adTypes & flag)
	 * == flag. The same constants serve as type codes for startQueueTimer and the queue handlers.
	 * showAd, preloadAd and similar methods instead match their argument against AdType values.
	 */
	public static final int AD_BANNER = 1;
	public static final int AD_RECT = 1 << 1;
	public static final int AD_INTERSTITIAL = 1 << 2;
	public static final int AD_HOUSE_INTERSITIAL = 1 << 3;
	public static final int AD_REWARDED = 1 << 4;
	public static final int AD_NATIVEBANNER = 1 << 5;
	private static AdvertisingIdClient.Info adIdInfo;
	/**
	 * Set at the end of setup; until then the gated methods listed for this class return without
	 * doing anything.
	 */
	private boolean bInited = false;
	/**
	 * Receives every event forwarded to the game engine; when it is null, the ad callbacks only
	 * log.
	 */
	private UnityMessageListener unityMessageListener;
	private String gameObjName;
	/**
	 * Queue1 lists per format, holding ad objects that wait for their turn to request;
	 * canCacheInQueue1 decides between these and the Queue2 lists below. Copy-on-write lists let
	 * the scheduler threads read the head while other threads add or remove entries without extra
	 * locking.
	 */
	private List<BannerAd> cacheBannersQueue = new CopyOnWriteArrayList<>();
	private List<AdController> cacheInterstitialsQueue = new CopyOnWriteArrayList<>();
	private List<AdController> cacheHouseInterstitialsQueue = new CopyOnWriteArrayList<>();
	private List<AdController> cacheRewardsQueue = new CopyOnWriteArrayList<>();
	private List<MkRectAd> cacheRectsQueue = new CopyOnWriteArrayList<>();
	private Context context;

	/**
	 * Queue2 counterparts, drained by their own scheduled tasks with their own interval, so the
	 * two groups of ids request independently of each other.
	 */
	private List<BannerAd> cacheBannersQueue2 = new CopyOnWriteArrayList<>();
	private List<AdController> cacheInterstitialsQueue2 = new CopyOnWriteArrayList<>();
	private List<AdController> cacheHouseInterstitialsQueue2 = new CopyOnWriteArrayList<>();
	private List<AdController> cacheRewardsQueue2 = new CopyOnWriteArrayList<>();
	private List<MkRectAd> cacheRectsQueue2 = new CopyOnWriteArrayList<>();

	/**
	 * Comma-split ad unit ids of all formats, filled by setup and read by isAdIdRepeat; null when
	 * no ids were found.
	 */
	public List<String> adsIdTmpList;
	/**
	 * volatile so the double-checked locking in getInstance() publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile AdsManager instance = null;
	/**
	 * Main-looper handler created by initHandler and dropped again in releaseTimerAndHandler.
	 */
	private Handler mHandler;

	/**
	 * Builds the instance with the Context constructor, which keeps the context but registers no
	 * activity lifecycle callbacks. Whichever getInstance runs first decides which constructor was
	 * used.
	 */
	@Deprecated
	public static AdsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdsManager(context);
		}
		return instance;
	}

	/**
	 * The unsynchronized check keeps later calls lock-free. The second check inside the lock stops
	 * two racing threads from both constructing. A new instance registers itself for lifecycle
	 * callbacks when the application is known.
	 */
	public static AdsManager getInstance() {
		if (instance == null) {
			synchronized (AdsManager.class) {
				if (instance == null) {
					instance = new AdsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Files an ad into Queue1 or Queue2 of its format. adCount is the number of ids for that
	 * format and feeds the local split rule in canCacheInQueue1. The method is synchronized and
	 * guarded by contains, so repeated calls for the same ad leave a single entry. Only BannerAd
	 * and AdController are handled; any other object, including a rect ad, is ignored.
	 */
	public synchronized void cacheToQueue(int adCount, Object ad) {
		if (ad == null)
			return;

		if (ad instanceof BannerAd) {
			BannerAd bAd = (BannerAd) ad;
			int priority = bAd.getPriority();
			TLog.i(TAG, "Cache banner to request-queue:", bAd.getAdUnitId());
			if (canCacheInQueue1(adCount, priority, ad)) {
				if (!cacheBannersQueue.contains(bAd))
					cacheBannersQueue.add(bAd);
			} else {
				if (!cacheBannersQueue2.contains(bAd))
					cacheBannersQueue2.add(bAd);
			}
		} else if (ad instanceof AdController) {
			AdController iAd = (AdController) ad;
			int priority = iAd.getPriority();
			TLog.i(TAG, "Cache fullscreen ad to request-queue:", iAd.getAdUnitId());
			// All fullscreen ads share the AdController type, so the format reported by getAdType
			// picks the house, rewarded or interstitial queue pair. Every other format lands in
			// the interstitial pair.
			if (iAd.getAdType() == AdType.AdTypeHouseInterstitialAds) {
				if (canCacheInQueue1(adCount, priority, ad)) {
					if (!cacheHouseInterstitialsQueue.contains(iAd))
						cacheHouseInterstitialsQueue.add(iAd);
				} else {
					if (!cacheHouseInterstitialsQueue2.contains(iAd))
						cacheHouseInterstitialsQueue2.add(iAd);
				}
			} else if (iAd.getAdType() == AdType.AdTypeRewardedAds) {
				if (canCacheInQueue1(adCount, priority, ad)) {
					if (!cacheRewardsQueue.contains(iAd))
						cacheRewardsQueue.add(iAd);
				} else {
					if (!cacheRewardsQueue2.contains(iAd))
						cacheRewardsQueue2.add(iAd);
				}
			} else {
				if (canCacheInQueue1(adCount, priority, ad)) {
					if (!cacheInterstitialsQueue.contains(iAd))
						cacheInterstitialsQueue.add(iAd);
				} else {
					if (!cacheInterstitialsQueue2.contains(iAd))
						cacheInterstitialsQueue2.add(iAd);
				}
			}
		}
	}

	/**
	 * thread selects the queue: 1 checks Queue1 and any other value checks Queue2. Objects other
	 * than BannerAd and AdController return false.
	 */
	public boolean checkContainedInQueue(Object ad, int thread) {
		if (ad == null)
			return false;

		if (ad instanceof BannerAd) {
			return thread == 1 ? cacheBannersQueue.contains(ad) : cacheBannersQueue2.contains(ad);
		} else if (ad instanceof AdController) {
			AdType iAdType = ((AdController) ad).getAdType();
			if (iAdType == AdType.AdTypeHouseInterstitialAds) {
				return thread == 1 ? cacheHouseInterstitialsQueue.contains(ad) : cacheHouseInterstitialsQueue2.contains(ad);
			} else if (iAdType == AdType.AdTypeRewardedAds) {
				return thread == 1 ? cacheRewardsQueue.contains(ad) : cacheRewardsQueue2.contains(ad);
			} else {
				return thread == 1 ? cacheInterstitialsQueue.contains(ad) : cacheInterstitialsQueue2.contains(ad);
			}
		}
		return false;
	}

	public UnityMessageListener getUnityMsgLister() {
		return unityMessageListener;
	}

	public void setUnityMsgLister(UnityMessageListener listener) {
		unityMessageListener = listener;
	}

	public String getGameObjName() {
		return gameObjName;
	}

	/**
	 * Name of the engine object that receives every message sent through unityMessageListener.
	 */
	public void setGameObjName(String objName) {
		gameObjName = objName;
	}

	/**
	 * Counts list entries that contain adId as a substring and reports a repeat only when two or
	 * more match. For entries "a1", "a1" and "b2", adId "a1" counts 2 and returns true, while a
	 * single match returns false. Returns false before setup fills the list.
	 */
	public boolean isAdIdRepeat(String adId) {
		if (adsIdTmpList != null) {
			int amount = 0;
			for (int i = 0; i < adsIdTmpList.size(); i++) {
				if (adsIdTmpList.get(i).contains(adId)) {
					amount = amount + 1;
				}
			}
			if (amount > 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Splits the combined id string on commas. Arrays.asList gives a fixed-size view, so callers
	 * cannot add to or remove from it. An empty or null source yields null rather than an empty
	 * list.
	 */
	private List<String> cacheAdsIDtoTmpList() {
		String op = getAllRegiterdAdsID();
		List<String> list = null;
		if (!TextUtils.isEmpty(op)) {
			String[] optmp = op.split(",");
			list = Arrays.asList(optmp);
		}
		return list;
	}

	/**
	 * Keeps the application context when handed an Activity, so the singleton does not hold on to
	 * that screen.
	 */
	@Deprecated
	private AdsManager(Context context) {
		if (context instanceof Activity)
			this.context = context.getApplicationContext();
		else
			this.context = context;
	}

	/**
	 * Optional server-side config. When it is null, the queue rule, intervals, id lists and app
	 * ids fall back to local defaults and manifest meta-data. It must be set before setup for its
	 * ids to reach adsIdTmpList, and before a queue timer starts for its intervals to apply.
	 */
	private AdsRemoteConfig mAdsRemoteConfig = null;

	public void setRemoteConfig(AdsRemoteConfig remoteConfig) {
		mAdsRemoteConfig = remoteConfig;
	}

	/**
	 * Static pass-throughs to AppUtils for the context that hosts banners; they do not touch the
	 * singleton.
	 */
	public static void registerContextForBanner(Context context) {
		AppUtils.registerContextForBanner(context);
	}

	public static void unRegisterContextForBanner(Context context) {
		AppUtils.unRegisterContextForBanner(context);
	}

	/**
	 * 配置要啓動的廣告類型.
	 * @param adTypes		要啓動的廣告類型, 可組合以下類型:
	 * AD_BANNER, AD_RECT, AD_INTERSTITIAL, AD_HOUSE_INTERSITIAL, AD_REWARDED
	 * @param isDebug		是否測試模式
	 */
	public void setup(int adTypes, boolean isDebug) {
		// Android and Unity builds drive the Java ad managers and register this object as their
		// listener, so their events reach the callbacks below; rect ads get the listener only
		// under Unity. Other platforms only configure the JNI bridges, which receive no listener
		// here.
		if (AppPlateform.isAndroid() || AppPlateform.isUnity3D()) {

			if ((adTypes & AD_BANNER) == AD_BANNER) {
				BannerAds.getInstance().setDebugMode(isDebug);
				BannerAds.getInstance().setInited(true);
				BannerAds.getInstance().setAdsListener(this);
			}

			if ((adTypes & AD_RECT) == AD_RECT) {
				RectAds.getInstance().setDebugMode(isDebug);
				RectAds.getInstance().setInited(true);
				if (AppPlateform.isUnity3D()) {
					RectAds.getInstance().setAdsListener(this);
				}
			}

			if ((adTypes & AD_INTERSTITIAL) == AD_INTERSTITIAL) {
				InterstitialAds.getInstance().setDebugMode(isDebug);
				InterstitialAds.getInstance().setInited(true);
				InterstitialAds.getInstance().setAdsListener(this);
			}

			if ((adTypes & AD_HOUSE_INTERSITIAL) == AD_HOUSE_INTERSITIAL) {
				HouseInterstitialAds.getInstance().setDebugMode(isDebug);
				HouseInterstitialAds.getInstance().setInited(true);
				HouseInterstitialAds.getInstance().setAdsListener(this);
			}

			if ((adTypes & AD_REWARDED) == AD_REWARDED) {
				RewardedAds.getInstance().setDebugMode(isDebug);
				RewardedAds.getInstance().setInited(true);
				RewardedAds.getInstance().setAdsListener(this);
			}
		} else {
			if ((adTypes & AD_BANNER) == AD_BANNER) {
				BannerAdsJni.getInstance().setDebugMode(isDebug);
				BannerAdsJni.getInstance().setInited(true);
			}

			if ((adTypes & AD_INTERSTITIAL) == AD_INTERSTITIAL) {
				InterstitialAdsJni.getInstance().setDebugMode(isDebug);
				InterstitialAdsJni.getInstance().setInited(true);
			}

			// For the house interstitial flag, only debug mode is set on the interstitial bridge;
			// nothing is marked inited.
			if ((adTypes & AD_HOUSE_INTERSITIAL) == AD_HOUSE_INTERSITIAL) {
				InterstitialAdsJni.getInstance().setDebugMode(isDebug);
			}

			if ((adTypes & AD_REWARDED) == AD_REWARDED) {
				RewardedAdsJni.getInstance().setDebugMode(isDebug);
				RewardedAdsJni.getInstance().setInited(true);
			}
		}
		// These steps run after the per-format setup. The id list is read from remote config or
		// meta-data, bInited unlocks the gated methods, and the handler is created on the main
		// looper.
		adsIdTmpList = cacheAdsIDtoTmpList();
		bInited = true;
		initHandler();
	}

	/**
	 * 預加載指定類型的廣告
	 */
	public void preloadAd(int adType) {
		// adType is matched against AdType values by getAdType. Unknown values become AdTypeNone
		// and, like rect and native, do nothing. Each manager preloads only if setup marked it
		// inited. Unlike preloadAll, this method does not check bInited.
		AdType type = getAdType(adType);
		switch (type) {
		case AdTypeBannerAds: {
			if (BannerAds.getInstance().isInited())
				BannerAds.getInstance().preload();
		}
			break;
		case AdTypeInterstitialAds: {
			if (InterstitialAds.getInstance().isInited())
				InterstitialAds.getInstance().preload();
		}
			break;
		case AdTypeHouseInterstitialAds: {
			if (HouseInterstitialAds.getInstance().isInited())
				HouseInterstitialAds.getInstance().preload();
		}
			break;
		case AdTypeRewardedAds: {
			if (RewardedAds.getInstance().isInited())
				RewardedAds.getInstance().preload();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Needs setup to have run; each of the four managers is then preloaded only when its own
	 * inited flag is set.
	 */
	public void preloadAll() {
		if (!bInited)
			return;
		if (BannerAds.getInstance().isInited())
			BannerAds.getInstance().preload();
		if (InterstitialAds.getInstance().isInited())
			InterstitialAds.getInstance().preload();
		if (HouseInterstitialAds.getInstance().isInited())
			HouseInterstitialAds.getInstance().preload();
		if (RewardedAds.getInstance().isInited())
			RewardedAds.getInstance().preload();
	}

	/**
	 * @param adType
	 *			要展示的广告类型, 如:
	 *  		AD_BANNER, AD_INTERSTITIAL, AD_HOUSE_INTERSITIAL, AD_REWARDED
	 * @return true if success, otherwise return false.
	 */
	public boolean showAd(int adType) {
		// Returns false before setup or while ads are interrupted. For banners, success is
		// reported as soon as show is called, since BannerAds.show returns no result here. The
		// fullscreen types return their manager's own result, and any other type returns false.
		if (!bInited)
			return false;

		if (mAdsInterrupted) {
			TLog.w("AdsManager", "ads is interrupted, show failed");
			return false;
		}

		boolean success = false;
		AdType type = getAdType(adType);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null) {
				BannerAds.getInstance().show();
				success = true;
			}
			break;
		case AdTypeInterstitialAds:
			if (InterstitialAds.getInstance() != null)
				success = InterstitialAds.getInstance().show();
			break;
		case AdTypeHouseInterstitialAds:
			if (HouseInterstitialAds.getInstance() != null)
				success = HouseInterstitialAds.getInstance().show();
			break;
		case AdTypeRewardedAds:
			if (RewardedAds.getInstance() != null)
				success = RewardedAds.getInstance().show();
			break;
		default:
			success = false;
		}
		return success;
	}

	/**
	 * Same gating as showAd, but only the fullscreen types accept the extra info map; banners and
	 * every other type return false.
	 */
	public boolean showAdWithInfo(int adType, HashMap<String, String> info) {
		if (!bInited)
			return false;

		if (mAdsInterrupted) {
			TLog.w("AdsManager", "ads is interrupted, show failed");
			return false;
		}

		boolean success = false;
		AdType type = getAdType(adType);
		switch (type) {
			case AdTypeInterstitialAds:
				if (InterstitialAds.getInstance() != null)
					success = InterstitialAds.getInstance().showWithInfo(info);
				break;
			case AdTypeHouseInterstitialAds:
				if (HouseInterstitialAds.getInstance() != null)
					success = HouseInterstitialAds.getInstance().showWithInfo(info);
				break;
			case AdTypeRewardedAds:
				if (RewardedAds.getInstance() != null)
					success = RewardedAds.getInstance().showWithInfo(info);
				break;
			default:
				break;
		}
		return success;
	}

	/**
	 * Reports false when no banner manager exists; otherwise it defers to the manager's own
	 * showing state.
	 */
	public boolean isBannerShowing() {
		if (BannerAds.getInstance() != null) {
			return BannerAds.getInstance().isShowing();
		}
		return false;
	}

	/**
	 * Only banners can be removed; other types fall out of the switch untouched.
	 */
	public void removeAd(int adType) {
		if (!bInited) return;

		AdType type = getAdType(adType);
		switch (type) {
			case AdTypeBannerAds:
				if (BannerAds.getInstance() != null) {
					BannerAds.getInstance().remove();
				}
				break;
		}
	}

	/**
	 * Engine messages carry a JSON object whose ad_type is the AdType value converted to a string.
	 * A JSON error is only printed, and the message is still sent with whatever was put.
	 */
	@Override
	public void onAdsClicked(AdType adtype) {
		TLog.d(TAG, "call back onAdsClicked----", adtype);

		if (unityMessageListener != null) {
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("ad_type", String.valueOf(adtype.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String jsonstr = jobject.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsClicked", jsonstr);
		}
	}

	/**
	 * Takes no action, so click, load, failure and collapse events that carry an ad object produce
	 * no engine message; among the info variants, only the expanded one forwards anything.
	 */
	@Override
	public void onAdsClickedWithInfo(AdType adType, Object object) {
	}

	@Override
	public void onAdsLoadedWithInfo(AdType adType, Object object) {
	}

	/**
	 * Only logs; load events are not forwarded to the engine.
	 */
	@Override
	public void onAdsLoaded(AdType adtype) {
		TLog.d(TAG, "call back onAdsLoaded----", adtype);

	}

	/**
	 * Only logs; failures and their error code are not forwarded to the engine.
	 */
	@Override
	public void onAdsFailed(AdType adtype, AdsErrorCode adError) {
		TLog.d(TAG, "call back onAdsFailed----", adtype);

	}

	@Override
	public void onAdsFailedWithInfo(AdType adType, AdsErrorCode adError, Object object) {
	}

	/**
	 * Sends OnAdsCollapsed with the same single-field payload as the click message.
	 */
	@Override
	public void onAdsCollapsed(AdType adtype) {
		TLog.d(TAG, " call back onAdsCollapsed----", adtype);

		if (unityMessageListener != null) {
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("ad_type", String.valueOf(adtype.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String jsonstr = jobject.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsCollapsed", jsonstr);
		}
	}

	@Override
	public void onAdsCollapsedWithInfo(AdType adType, Object object) {
	}

	/**
	 * Sends OnAdsExpanded with only the ad type.
	 */
	@Override
	public void onAdsExpanded(AdType adtype) {
		TLog.d(TAG, "call back onAdsExpanded----", adtype);

		if (unityMessageListener != null) {
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("ad_type", String.valueOf(adtype.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String jsonstr = jobject.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", jsonstr);
		}
	}

	/**
	 * Also sends OnAdsExpanded, adding ad_id when the ad object is a BannerAd or AdController with
	 * a non-empty unit id, so the engine can tell which unit was shown. Otherwise the key is
	 * omitted.
	 */
	@Override
	public void onAdsExpandedWithInfo(AdType adType, Object object)	{
		if (unityMessageListener != null) {
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("ad_type", String.valueOf(adType.getValue()));
				String adId = getAdIdFromAdObj(object);
				if (!TextUtils.isEmpty(adId)) {
					jobject.put("ad_id", adId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String jsonstr = jobject.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", jsonstr);
		}
	}

	/**
	 * Returns null for a null object or for anything other than BannerAd and AdController.
	 */
	private String getAdIdFromAdObj(Object object) {
		String id = null;
		if (object != null) {
			if (object instanceof BannerAd) {
				BannerAd ads = (BannerAd) object;
				id = ads.getAdUnitId();
			} else if (object instanceof AdController) {
				AdController ads = (AdController) object;
				id = ads.getAdUnitId();
			}
		}
		return id;
	}

	/**
	 * Sends OnRewarded with every value as a string. onRewarded("coin", 5, false) produces
	 * item_name "coin", amount "5" and isskipped "0"; skipped true gives "1". The JSON is built
	 * inside the try, so a JSON error skips the message entirely.
	 */
	@Override
	public void onRewarded(String itemName, int amount, boolean skipped) {
		TLog.d(TAG, "call back onRewarded----");

		if (unityMessageListener != null) {
			try {
				JSONObject jobject = new JSONObject();
				jobject.put("item_name", itemName);
				jobject.put("amount", String.valueOf(amount));
				jobject.put("isskipped", String.valueOf(skipped ? 1 : 0));
				String jsonstr = jobject.toString();

				unityMessageListener.sendMessage(getGameObjName(), "OnRewarded", jsonstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Translates a raw int into an AdType by comparing it with each constant's value. Anything
	 * unmatched becomes AdTypeNone, so callers never get null and their switch statements fall
	 * through to default.
	 */
	private AdType getAdType(int adType) {
		if (adType == AdType.AdTypeBannerAds.getValue()) {
			return AdType.AdTypeBannerAds;
		} else if (adType == AdType.AdTypeInterstitialAds.getValue()) {
			return AdType.AdTypeInterstitialAds;
		} else if (adType == AdType.AdTypeHouseInterstitialAds.getValue()) {
			return AdType.AdTypeHouseInterstitialAds;
		} else if (adType == AdType.AdTypeRewardedAds.getValue()) {
			return AdType.AdTypeRewardedAds;
		} else if (adType == AdType.AdTypeNativeAds.getValue()) {
			return AdType.AdTypeNativeAds;
		} else if (adType == AdType.AdTypeNone.getValue()) {
			return AdType.AdTypeNone;
		} else if (adType == AdType.AdTypeRectAds.getValue()) {
			return AdType.AdTypeRectAds;
		} else {
			return AdType.AdTypeNone;
		}
	}

	/**
	 * 读取 AdMob 的 CLD 配置, 按其中的中介适配器启动对应的第三方广告SDK
	 */
	public void init3rdPartyAdsSDKsForGMA() {
		// Proceeds only when an application context exists and the ADMOB_APP_ID meta-data has the
		// full app-id shape. A missing or malformed value returns silently without any network
		// request.
		Context context = CustomActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return;
		}

		String admobId = AppUtils.getStringMetaData(context, "ADMOB_APP_ID");
		if (TextUtils.isEmpty(admobId)) {
			return;
		}

		final String ADMOB_ID_PATTERN = "^ca-app-pub-[0-9]{16}~[0-9]{10}$";
		if (!admobId.matches(ADMOB_ID_PATTERN)) {
			return;
		}

		// The pattern fixes the layout: 11 prefix characters plus 16 digits make the first 27
		// characters, index 27 is the tilde, and the 10 digits after it start at index 28. These
		// two parts become the client and admob_appcc query parameters.
		String aid = admobId.substring(0, 27);
		String cc = admobId.substring(28);
		final String CLD_URL = "https://googleads.g.doubleclick.net/getconfig/pubsetting?client=%1$s&admob_appcc=%2$s&cld_mode=%3$d";
		int CLD_MODE = 1;
		String cldUrlFormat = AppUtils.getStringMetaData(context, "ADMOB_CLD_URL");
		// Meta-data ADMOB_CLD_URL, when present, replaces the built-in template and must take the
		// same three positional arguments: the publisher part, the suffix digits and the integer
		// mode 1. Locale.US keeps %d rendered with plain Western digits whatever the device
		// locale.
		String cldUrl = String.format(Locale.US, TextUtils.isEmpty(cldUrlFormat) ? CLD_URL : cldUrlFormat, aid, cc, CLD_MODE);

		// A private Volley queue is created for this one GET request and stopped in both the
		// success and the error callback, so it is not left running after the reply.
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		JsonObjectRequest cldJsObjReq = new JsonObjectRequest(Request.Method.GET,
				cldUrl, (JSONObject) null, json -> {
					// Each key of the initializer config is treated as a mediation adapter class
					// name. Known names map to vendor aliases, which are upper-cased, and the
					// monitor is set up with that list even when it is empty. A response that does
					// not parse leaves the monitor untouched.
					AdmobInitializationSettings initializationSettings = getInitializerSettingsFromCLDJson(json);
					if (initializationSettings != null) {
						List<String> adSdkAliasList = new ArrayList<>();
						for (String adapterClassName : initializationSettings.getConfig().keySet()) {
							TLog.d(TAG, "initializationSettings: adapter class name = ", adapterClassName);
							String adSdkAlias = getAdSdkAliasByMediationAdapterClassName(adapterClassName);
							if (!TextUtils.isEmpty(adSdkAlias)) {
								adSdkAliasList.add(adSdkAlias.toUpperCase());
							}
						}
						MkMediationSDKsMonitor.getInstance().setup(adSdkAliasList);
					}
					requestQueue.stop(); // 只发这一个请求, 用完停掉
				}, error -> requestQueue.stop());
		requestQueue.add(cldJsObjReq);
	}


	/**
	 * Skips the CLD lookup and asks the mediation monitor to start a single vendor's SDK directly.
	 */
	public void init3dPartAdsSDKDirectly() {
		MkMediationSDKsMonitor.getInstance().initSpecifiedAdsSDK(AdVendor.APPLOVIN.getVendorName());
	}

	/**
	 * Maps a fully qualified mediation adapter class name from the CLD config to the matching
	 * AdVendor name. Exact string equality is required; any unknown class yields null, which the
	 * caller skips.
	 */
	private String getAdSdkAliasByMediationAdapterClassName(String className) {
		String adSdkAlias = null;
		if ("com.google.ads.mediation.applovin.AppLovinMediationAdapter".equals(className)) {
			adSdkAlias = AdVendor.APPLOVIN.getVendorName();
		} else if ("com.google.ads.mediation.facebook.FacebookMediationAdapter".equals(className)) {
			adSdkAlias = AdVendor.FAN.getVendorName();
		} else if ("com.google.ads.mediation.ironsource.IronSourceMediationAdapter".equals(className)) {
			adSdkAlias = AdVendor.IRON_SOURCE.getVendorName();
		} else if ("com.google.ads.mediation.unity.UnityMediationAdapter".equals(className)) {
			adSdkAlias = AdVendor.UNITY.getVendorName();
		} else if ("com.google.ads.mediation.mopub.MoPubMediationAdapter".equals(className)) {
			adSdkAlias = AdVendor.MOPUB.getVendorName();
		} else if ("com.google.ads.mediation.adcolony.AdColonyMediationAdapter".equals(className)) {
			adSdkAlias = AdVendor.ADCOLONY.getVendorName();
		} else if ("com.google.ads.mediation.fyber.FyberMediationAdapter".equals(className)) {
			adSdkAlias = AdVendor.FYBER.getVendorName();
		} else if ("com.google.ads.mediation.vungle.VungleMediationAdapter".equals(className)) {
			adSdkAlias = AdVendor.VUNGLE.getVendorName();
		}
		return adSdkAlias;
	}

	/**
	 * Round-trips the Volley JSONObject through its string form into AdmobCLDResponse; a body that
	 * does not map yields null.
	 */
	private static AdmobInitializationSettings getInitializerSettingsFromCLDJson(JSONObject responseJson) {
		final AdmobCLDResponse cldResponse = AppUtils.fromJson(responseJson.toString(), AdmobCLDResponse.class);
		return cldResponse != null ? cldResponse.getInitializerSettings() : null;
	}

	/**
	 * Set once initGoogleAdsSDKs has dispatched initialization, so later calls return at once.
	 */
	private boolean bInitedMediationAdsSDK = false;

	/**
	 * Fills the child-directed tag and maximum content rating in AdDFF for initGMAConfiguration. A
	 * saved JSON value under tag_for_child wins and copies both fields. Only when that value is
	 * absent are the DFF_MaxAdContentRating and DFF_TagForChildren meta-data read. Run this before
	 * initGoogleAdsSDKs, which reads AdDFF when it builds the request configuration.
	 */
	public void initTagForChildAdsConfiguration() {
		Context context = CustomActivityManager.getInstance().getApplicationContext();

		String json = BaseInternalManager.getLocalValueFromFile("tag_for_child");
		if (!TextUtils.isEmpty(json)) {
			AdDFF dff = AppUtils.fromJson(json, AdDFF.class);
			if (dff != null) {
				AdDFF.getInstance().setTagForChildDirectedTreatment(dff.getTagForChildDirectedTreatment());
				AdDFF.getInstance().setMaxAdContentRating(dff.getMaxAdContentRating());
			}
		} else {
			if (context != null) {
				String ratingLabel = AppUtils.getStringMetaData(context, "DFF_MaxAdContentRating");
				if (!TextUtils.isEmpty(ratingLabel)) {
					AdDFF.getInstance().setMaxAdContentRating(ratingLabel);
				}

				String tagForChildLabel = AppUtils.getStringMetaData(context, "DFF_TagForChildren");
				if (!TextUtils.isEmpty(tagForChildLabel)) {
					// Any non-empty label other than "true" (case-insensitive), such as "yes",
					// sets the tag to false.
					if ("true".equalsIgnoreCase(tagForChildLabel)) {
						AdDFF.getInstance().setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
					} else {
						AdDFF.getInstance().setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
					}
				}
			}
		}
	}

	/**
	 * Initializes the Google Mobile Ads SDK once, and only after setup and with an application
	 * context. The request configuration is applied synchronously first, so it is in place before
	 * MobileAds.initialize runs on the shared thread pool. The flag is set right after dispatch
	 * rather than on completion, so a second call returns even while the first initialization is
	 * still running.
	 */
	public void initGoogleAdsSDKs() {
		if (bInitedMediationAdsSDK) {
			return;
		}

		if (!bInited) {
			return;
		}

		Context context = CustomActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return;
		}

		initGMAConfiguration();

		BaseInternalManager.getInstance().getThreadPool().execute(() -> {

			// start is captured on the pool thread, so the logged milliseconds cover only the
			// SDK's own initialization and not the wait in the pool queue.
			long start = System.currentTimeMillis();
			MobileAds.initialize(context, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
					long consumed = System.currentTimeMillis() - start;
					TLog.e(TAG, "onInitializationComplete:", consumed, " ms");
					BaseApplication.logTimelineWithInfo("GMA SDK was inited successfully");
				}
			});
		});

		bInitedMediationAdsSDK = true;
	}

	/**
	 * In debug builds the builder stays empty and the SDK uses its default request configuration.
	 * Release builds apply the AdDFF child-directed tag and maximum content rating.
	 */
	private void initGMAConfiguration() {
		RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
		if (!AppUtils.isDebug()) {
			TLog.i(TAG, "tagForChildAdsConfiguration:TAG_FOR_CHILD_DIRECTED_TREATMENT = " + AdDFF.getInstance().getTagForChildDirectedTreatment() +
					" MAX_AD_CONTENT_RATING = " + AdDFF.getInstance().getMaxAdContentRating());

			builder.setTagForChildDirectedTreatment(AdDFF.getInstance().getTagForChildDirectedTreatment());
			builder.setMaxAdContentRating(AdDFF.getInstance().getMaxAdContentRating());
		}

		MobileAds.setRequestConfiguration(builder.build());
	}

	/**
	 * Banners are told of every resume. The return-from-ad analytics check runs only when the
	 * resumed activity is the main one.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		BannerAds.getInstance().onActivityResumed(activity);
		if (CustomActivityManager.getInstance().isMainActivity(activity)) {
			checkBackAppAdEvent();
		}
	}

	/**
	 * Sends back_to_game_after_ads_out_app once per fullscreen-ad click that left the app. Both
	 * shared values must be set, and both are cleared afterwards so a later resume does not send
	 * the event again.
	 */
	private void checkBackAppAdEvent() {
		if (BaseApplication.bClickedFullScreenAd && BaseApplication.mGameEventParamsWrapper != null) {
			AnalyticsCenter.getInstace().sendEvent2Firebase("back_to_game_after_ads_out_app", BaseApplication.mGameEventParamsWrapper);
			BaseApplication.bClickedFullScreenAd = false;
			BaseApplication.mGameEventParamsWrapper = null;
		}
	}

	/**
	 * True between interruptAds and recoveryAds. While it is set, showAd and showAdWithInfo refuse
	 * to show and the queue tasks stay cancelled.
	 */
	private boolean mAdsInterrupted = false;

	/**
	 * java.util.Timer slots; releaseTimerAndHandler cancels and clears any that are set.
	 */
	private Timer mBannerQueue1Timer;
	private Timer mBannerQueue2Timer;
	private Timer mInterstitialQueue1Timer;
	private Timer mInterstitialQueue2Timer;

	/**
	 * Runs on a scheduler or handler tick and takes only the head of the chosen Queue1 list,
	 * without removing it. The ad stays at the head and is retried on each tick until its request
	 * is accepted. An empty queue makes the tick a no-op.
	 */
	private void handleBannerRequestInQueue(int adsType) {
		switch (adsType) {
		case AD_BANNER:
			// 横幅广告
			if (!cacheBannersQueue.isEmpty()) {
				BannerAd banner = cacheBannersQueue.get(0);
				doBannerReq(banner, 1);
			}
			break;
		case AD_RECT:
			if (!cacheRectsQueue.isEmpty()) {
				MkRectAd rect = cacheRectsQueue.get(0);
				doRectReq(rect);
			}
			break;
		default:
		}
	}

	/**
	 * Queue2 twin of the method above. It passes 2 to doBannerReq so the ad knows which queue
	 * triggered it.
	 */
	private void handleBannerRequestInQueue2(int adsType) {
		switch (adsType) {
			case AD_BANNER:
				// 横幅广告
				if (!cacheBannersQueue2.isEmpty()) {
					BannerAd banner = cacheBannersQueue2.get(0);
					doBannerReq(banner, 2);
				}
				break;
			case AD_RECT:
				if (!cacheRectsQueue2.isEmpty()) {
					MkRectAd rect = cacheRectsQueue2.get(0);
					doRectReq(rect);
				}
				break;
			default:
		}
	}

	/**
	 * Head-of-queue handling in Queue1 for the three fullscreen formats, each with its own list.
	 * Codes other than the three fullscreen flags are ignored.
	 */
	private void handleInterstitialRequestInQueue(int adsType) {
		switch (adsType) {
		case AD_INTERSTITIAL:
			if (!cacheInterstitialsQueue.isEmpty()) {
				AdController ad = cacheInterstitialsQueue.get(0);
				doInterstitialReq(ad, 1);
			}
			break;
		case AD_HOUSE_INTERSITIAL:
			if (!cacheHouseInterstitialsQueue.isEmpty()) {
				AdController ad = cacheHouseInterstitialsQueue.get(0);
				doInterstitialReq(ad, 1);
			}
			break;
		case AD_REWARDED:
			if (!cacheRewardsQueue.isEmpty()) {
				AdController ad = cacheRewardsQueue.get(0);
				doInterstitialReq(ad, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Queue2 version, passing thread 2 to doInterstitialReq.
	 */
	private void handleInterstitialRequestInQueue2(int adsType) {
		switch (adsType) {
		case AD_INTERSTITIAL:
			if (!cacheInterstitialsQueue2.isEmpty()) {
				AdController ad = cacheInterstitialsQueue2.get(0);
				doInterstitialReq(ad, 2);
			}
			break;
		case AD_HOUSE_INTERSITIAL:
			if (!cacheHouseInterstitialsQueue2.isEmpty()) {
				AdController ad = cacheHouseInterstitialsQueue2.get(0);
				doInterstitialReq(ad, 2);
			}
			break;
		case AD_REWARDED:
			if (!cacheRewardsQueue2.isEmpty()) {
				AdController ad = cacheRewardsQueue2.get(0);
				doInterstitialReq(ad, 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests only while the app is in the foreground and the ad reports itself active. If
	 * requestAdQueue returns true, the ad is removed from both of its queues; if it returns false,
	 * the ad stays at the head for the next tick. Priorities are logged one-based, so priority 0
	 * prints as Ad_1.
	 */
	private void doBannerReq(BannerAd ad, int thread) {
		if (!CustomActivityManager.getInstance().isAppBackground()) {
			if (ad.isActive()) {
				if (ad.requestAdQueue(thread)) {
					TLog.d("BannerLog", "Ad_", ad.getPriority() + 1, " is removed from queue_", thread);
					removeFromQueue(ad);
				} else {
					TLog.d("BannerLog", "Ad_", ad.getPriority() + 1, " can not be removed from queue_", thread, ",since request was canceled!");
				}
			}
		} else {
			TLog.d("BannerLog", "App in background? Queue_", thread, "'s timer keeps running to wait for Banner Ads resume!");
		}
	}

	/**
	 * Same foreground and active checks as doBannerReq, logging under the per-ad tag from
	 * AdController.getLogTagFor.
	 */
	private void doInterstitialReq(AdController ad, int thread) {
		String TAG = AdController.getLogTagFor(ad);
		if (!CustomActivityManager.getInstance().isAppBackground()) {
			if (ad.isActive()) {
				if (ad.requestAdQueue(thread)) {
					removeFromQueue(ad);
					TLog.d(TAG, "Ad_", ad.getPriority() + 1, " is removed from queue_", thread);
				} else {
					TLog.d(TAG, "Ad_", ad.getPriority() + 1, " can not be removed from queue_", thread, ",since request was canceled!");
				}
			}
		} else {
			TLog.d(TAG, "App in background? Queue_", thread, "'s timer keeps running to wait for Interstitial Ads resume!");
		}
	}

	private void doRectReq(MkRectAd rect) {
	}

	private void doRewardReq(RewardRequest reward) {
	}

	/**
	 * Removes the ad from both Queue1 and Queue2 of its format, because callers do not track which
	 * queue holds it. Absent entries are ignored, and object types other than the two handled here
	 * are left alone.
	 */
	public void removeFromQueue(Object ad) {
		if (ad == null)
			return;

		if (ad instanceof BannerAd) {
			if (cacheBannersQueue.contains(ad))
				cacheBannersQueue.remove(ad);
			if (cacheBannersQueue2.contains(ad))
				cacheBannersQueue2.remove(ad);
		}

		if (ad instanceof AdController) {
			AdType iAdType = ((AdController) ad).getAdType();
			if (iAdType == AdType.AdTypeHouseInterstitialAds) {
				if (cacheHouseInterstitialsQueue.contains(ad))
					cacheHouseInterstitialsQueue.remove(ad);
				if (cacheHouseInterstitialsQueue2.contains(ad))
					cacheHouseInterstitialsQueue2.remove(ad);
			} else if (iAdType == AdType.AdTypeRewardedAds) {
				if (cacheRewardsQueue.contains(ad))
					cacheRewardsQueue.remove(ad);
				if (cacheRewardsQueue2.contains(ad))
					cacheRewardsQueue2.remove(ad);
			} else {
				if (cacheInterstitialsQueue.contains(ad))
					cacheInterstitialsQueue.remove(ad);
				if (cacheInterstitialsQueue2.contains(ad))
					cacheInterstitialsQueue2.remove(ad);
			}
		}
	}

	/**
	 * Tick periods in seconds for each queue. The defaults of 10 apply until initAllIntervalValues
	 * finds positive remote values. House and rewarded queues reuse the interstitial intervals.
	 */
	private int mBannerQ1Interval = 10;
	private int mBannerQ2Interval = 10;
	private int mInterstitialQ1Interval = 10;
	private int mInterstitialQ2Interval = 10;
	/**
	 * Minimum gap in seconds checked by canDoAdsReq, default 3.
	 */
	private int mQ1Q2Interval = 3;

	/**
	 * Epoch-millisecond time of the last request per format, where -1 means none yet.
	 */
	private long mBannerLastReqTime = -1L;
	private long mInterstitialLastReqTime = -1L;
	private long mRectLastReqTime = -1L;
	private long mRewardLastReqTime = -1L;

	// 距上次请求已超过 Q1/Q2 间隔(秒)时才允许再次请求, -1 表示从未请求过
	private boolean canDoAdsReq(long lastReqTime) {
		// With the default gap of 3, the threshold is 3000 ms: a request 2500 ms ago gives false,
		// and one 3000 ms ago gives true.
		return lastReqTime == -1L || System.currentTimeMillis() - lastReqTime >= mQ1Q2Interval * 1000;
	}

	/**
	 * Refreshes every interval from remote config, keeping the current value for any non-positive
	 * remote field. It runs at the start of each timer setup, so a config set after setup still
	 * takes effect on the next start.
	 */
	private void initAllIntervalValues() {
		if (mAdsRemoteConfig != null) {
			mQ1Q2Interval = positiveOr(mAdsRemoteConfig.getRequestTimeInterval(), mQ1Q2Interval);
			mBannerQ1Interval = positiveOr(mAdsRemoteConfig.getBannerQ1Timer(), mBannerQ1Interval);
			mBannerQ2Interval = positiveOr(mAdsRemoteConfig.getBannerQ2Timer(), mBannerQ2Interval);
			mInterstitialQ1Interval = positiveOr(mAdsRemoteConfig.getInterstitialQ1Timer(), mInterstitialQ1Interval);
			mInterstitialQ2Interval = positiveOr(mAdsRemoteConfig.getInterstitialQ2Timer(), mInterstitialQ2Interval);
		}
	}

	// 远程配置缺少某个值时 (默认 -1) 保留本地默认值
	private static int positiveOr(int remoteValue, int defaultValue) {
		// Zero counts as missing too: positiveOr(-1, 10) and positiveOr(0, 10) both give 10, while
		// positiveOr(15, 10) gives 15.
		return remoteValue > 0 ? remoteValue : defaultValue;
	}

	/**
	 * Restarts all four queue pairs; recoveryAds uses it after interruptAds has cancelled them.
	 */
	private void initTimers() {
		initBannerQueueTimer();
		initInterstitialQueueTimer();
		initHouseInterstitialQueueTimer();
		initRewardedQueueTimer();
	}

	/**
	 * Handles of the banner Queue1 and Queue2 tasks, kept so a restart or a release can cancel
	 * them.
	 */
	private ScheduledFuture<?> mScheduledFuture1;
	private ScheduledFuture<?> mScheduledFuture2;
	private void initBannerQueueTimer() {
		// Intervals are re-read first, so the new schedule uses the latest remote config. The old
		// tasks are then cancelled with false, which lets a tick already in progress finish.
		// Without this step, each restart would leave an extra pair of periodic tasks on the
		// shared pool.
		initAllIntervalValues();
		// 再次启动时先停掉原来的定时任务
		if (mScheduledFuture1 != null) mScheduledFuture1.cancel(false);
		if (mScheduledFuture2 != null) mScheduledFuture2.cancel(false);

		// Queue1: Request Banner ads...
		ScheduledExecutorService scheduledExecutorService = BaseInternalManager.getInstance().getScheduledThreadPool();

		// With the default 10 s interval, the first Queue1 tick comes 10000 ms after scheduling
		// and then every 10000 ms at a fixed rate. Queue2 below has its own interval, so the two
		// queues can tick at different rates.
		mScheduledFuture1 = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handleBannerRequestInQueue(AD_BANNER);
			}
		}, getFirstTime(mBannerQ1Interval), mBannerQ1Interval * 1000, TimeUnit.MILLISECONDS);

		// Queue2: Request Banner ads...
		mScheduledFuture2 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handleBannerRequestInQueue2(AD_BANNER);
			}
		}, getFirstTime(mBannerQ2Interval), mBannerQ2Interval * 1000, TimeUnit.MILLISECONDS);
	}

	private ScheduledFuture<?> mScheduledFuture3;
	private ScheduledFuture<?> mScheduledFuture4;
	/**
	 * Same pattern as the banner timers, for the interstitial queue pair on futures 3 and 4.
	 */
	private void initInterstitialQueueTimer() {
		initAllIntervalValues();
		// 再次启动时先停掉原来的定时任务
		if (mScheduledFuture3 != null) mScheduledFuture3.cancel(false);
		if (mScheduledFuture4 != null) mScheduledFuture4.cancel(false);

		// Queue1: Request Interstitial ads...
		ScheduledExecutorService scheduledExecutorService = BaseInternalManager.getInstance().getScheduledThreadPool();

		mScheduledFuture3 = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handleInterstitialRequestInQueue(AD_INTERSTITIAL);
			}
		}, getFirstTime(mInterstitialQ1Interval), mInterstitialQ1Interval * 1000, TimeUnit.MILLISECONDS);

		// Queue2: Request Interstitial ads...
		mScheduledFuture4 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handleInterstitialRequestInQueue2(AD_INTERSTITIAL);
			}
		}, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000, TimeUnit.MILLISECONDS);
	}

	private ScheduledFuture<?> mScheduledFuture5;
	private ScheduledFuture<?> mScheduledFuture6;
	/**
	 * House interstitial queues on futures 5 and 6, paced by the interstitial Q1 and Q2 intervals.
	 */
	private void initHouseInterstitialQueueTimer() {
		initAllIntervalValues();
		// 再次启动时先停掉原来的定时任务
		if (mScheduledFuture5 != null) mScheduledFuture5.cancel(false);
		if (mScheduledFuture6 != null) mScheduledFuture6.cancel(false);

		// Queue1: Request HOUSE INTERSTITIAL ads...
		ScheduledExecutorService scheduledExecutorService = BaseInternalManager.getInstance().getScheduledThreadPool();

		mScheduledFuture5 = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handleInterstitialRequestInQueue(AD_HOUSE_INTERSITIAL);
			}
		}, getFirstTime(mInterstitialQ1Interval), mInterstitialQ1Interval * 1000, TimeUnit.MILLISECONDS);

		// Queue2: Request HOUSE INTERSTITIAL ads...
		mScheduledFuture6 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handleInterstitialRequestInQueue2(AD_HOUSE_INTERSITIAL);
			}
		}, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000, TimeUnit.MILLISECONDS);
	}

	private ScheduledFuture<?> mScheduledFuture7;
	private ScheduledFuture<?> mScheduledFuture8;
	/**
	 * Rewarded queues on futures 7 and 8, also paced by the interstitial intervals.
	 */
	private void initRewardedQueueTimer() {
		initAllIntervalValues();
		// 再次启动时先停掉原来的定时任务
		if (mScheduledFuture7 != null) mScheduledFuture7.cancel(false);
		if (mScheduledFuture8 != null) mScheduledFuture8.cancel(false);

		// Queue1: Request Reward ads...
		ScheduledExecutorService scheduledExecutorService = BaseInternalManager.getInstance().getScheduledThreadPool();

		mScheduledFuture7 = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handleInterstitialRequestInQueue(AD_REWARDED);
			}
		}, getFirstTime(mInterstitialQ1Interval), mInterstitialQ1Interval * 1000, TimeUnit.MILLISECONDS);

		// Queue2: Request Reward ads...
		mScheduledFuture8 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handleInterstitialRequestInQueue2(AD_REWARDED);
			}
		}, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000, TimeUnit.MILLISECONDS);
	}

	/**
	 * The initial delay equals one full period in milliseconds: an interval of 10 gives 10000, so
	 * no queue is polled right after a start.
	 */
	private long getFirstTime(int interval) {
		return interval * 1000;
	}

	/**
	 * Tears down the whole ad stack. Each format manager is destroyed; then the instance's
	 * scheduled tasks and handler messages are released and its lifecycle callbacks unregistered.
	 * Finally the singleton is cleared, so the next getInstance() builds and registers a fresh
	 * one. With no instance, the managers are still destroyed.
	 */
	public static void destroy() {
		BannerAds.onDestroy();
		InterstitialAds.onDestroy();
		HouseInterstitialAds.onDestroy();
		RewardedAds.onDestroy();
		RectAds.onDestroy();

		if (instance != null) {
			instance.releaseTimerAndHandler();
			if (CustomActivityManager.getInstance().getApplication() != null) {
				CustomActivityManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance);
			}
		}
		instance = null;
	}

	private Timer mTimer;
	/**
	 * Cancels each legacy Timer and each of the eight scheduled futures, nulling every field so a
	 * later start begins clean. It then removes the pending banner, interstitial and rewarded
	 * request messages and drops the handler; initHandler creates a new one on recovery.
	 */
	private void releaseTimerAndHandler() {
		if (mBannerQueue1Timer != null) {
			mBannerQueue1Timer.purge();
			mBannerQueue1Timer.cancel();
			mBannerQueue1Timer = null;
		}

		if (mBannerQueue2Timer != null) {
			mBannerQueue2Timer.purge();
			mBannerQueue2Timer.cancel();
			mBannerQueue2Timer = null;
		}

		if (mInterstitialQueue1Timer != null) {
			mInterstitialQueue1Timer.purge();
			mInterstitialQueue1Timer.cancel();
			mInterstitialQueue1Timer = null;
		}

		if (mInterstitialQueue2Timer != null) {
			mInterstitialQueue2Timer.purge();
			mInterstitialQueue2Timer.cancel();
			mInterstitialQueue2Timer = null;
		}

		if (null != mScheduledFuture1) {
			mScheduledFuture1.cancel(false);
			mScheduledFuture1 = null;
		}

		if (null != mScheduledFuture2) {
			mScheduledFuture2.cancel(false);
			mScheduledFuture2 = null;
		}

		if (null != mScheduledFuture3) {
			mScheduledFuture3.cancel(false);
			mScheduledFuture3 = null;
		}

		if (null != mScheduledFuture4) {
			mScheduledFuture4.cancel(false);
			mScheduledFuture4 = null;
		}

		if (null != mScheduledFuture5) {
			mScheduledFuture5.cancel(false);
			mScheduledFuture5 = null;
		}

		if (null != mScheduledFuture6) {
			mScheduledFuture6.cancel(false);
			mScheduledFuture6 = null;
		}

		if (null != mScheduledFuture7) {
			mScheduledFuture7.cancel(false);
			mScheduledFuture7 = null;
		}

		if (null != mScheduledFuture8) {
			mScheduledFuture8.cancel(false);
			mScheduledFuture8 = null;
		}

		if (mHandler != null) {
			mHandler.removeMessages(MSG_REQ_BANNER_ADS);
			mHandler.removeMessages(MSG_REQ_BANNER_ADS2);
			mHandler.removeMessages(MSG_REQ_INTERSTITIAL_ADS);
			mHandler.removeMessages(MSG_REQ_INTERSTITIAL_ADS2);
			mHandler.removeMessages(MSG_REQ_REWARDED_ADS);
			mHandler.removeMessages(MSG_REQ_REWARDED_ADS2);

			mHandler = null;
		}
	}

	/**
	 * what codes for the main-thread handler, one per format and queue; they only need to differ
	 * from each other within this handler.
	 */
	private static final int MSG_REQ_BANNER_ADS = 70002;
	private static final int MSG_REQ_BANNER_ADS2 = 70003;
	private static final int MSG_REQ_INTERSTITIAL_ADS = 70004;
	private static final int MSG_REQ_INTERSTITIAL_ADS2 = 70005;
	private static final int MSG_REQ_HOUSE_INTERSTITIAL_ADS = 70006;
	private static final int MSG_REQ_HOUSE_INTERSTITIAL_ADS2 = 70007;
	private static final int MSG_REQ_REWARDED_ADS = 70008;
	private static final int MSG_REQ_REWARDED_ADS2 = 70009;

	/**
	 * Creates the handler once, bound to the main looper. Its messages run the same head-of-queue
	 * handlers as the scheduled tasks, but on the UI thread. An existing handler is kept.
	 */
	private void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what){
						case MSG_REQ_BANNER_ADS:
							handleBannerRequestInQueue(AD_BANNER);
							break;
						case MSG_REQ_BANNER_ADS2:
							handleBannerRequestInQueue2(AD_BANNER);
							break;
						case MSG_REQ_INTERSTITIAL_ADS:
							handleInterstitialRequestInQueue(AD_INTERSTITIAL);
							break;
						case MSG_REQ_INTERSTITIAL_ADS2:
							handleInterstitialRequestInQueue2(AD_INTERSTITIAL);
							break;
						case MSG_REQ_HOUSE_INTERSTITIAL_ADS:
							handleInterstitialRequestInQueue(AD_HOUSE_INTERSITIAL);
							break;
						case MSG_REQ_HOUSE_INTERSTITIAL_ADS2:
							handleInterstitialRequestInQueue2(AD_HOUSE_INTERSITIAL);
							break;
						case MSG_REQ_REWARDED_ADS:
							handleInterstitialRequestInQueue(AD_REWARDED);
							break;
						case MSG_REQ_REWARDED_ADS2:
							handleInterstitialRequestInQueue2(AD_REWARDED);
							break;
						default:
					}
				}
			};
		}
	}

	/**
	 * 重新打开广告Timer, 恢复广告请求
	 */
	public void recoveryAds() {
		// Acts only while interrupted, so repeated calls do nothing. Clearing the flag lets showAd
		// succeed again. The handler and all timers are rebuilt before each format resumes its own
		// requests.
		if (!bInited) return;

		if (mAdsInterrupted) {
			mAdsInterrupted = false;
			initHandler();
			initTimers();
			BannerAds.getInstance().recoveryRequests();
			InterstitialAds.getInstance().recoveryRequests();
			HouseInterstitialAds.getInstance().recoveryRequests();
			RectAds.getInstance().recoveryRequests();
			RewardedAds.getInstance().recoveryRequests();
		}
	}

	/**
	 * 打断广告请求数据逻辑
	 */
	public void interruptAds() {
		// Only the first call after setup or a recovery acts. The flag is set first, so showAd is
		// refused at once. Then all scheduled tasks and handler messages are released, and each
		// format stops its own requests.
		if (!bInited) return;

		if (!mAdsInterrupted) {
			mAdsInterrupted = true;
			releaseTimerAndHandler();
			BannerAds.getInstance().interruptRequests();
			InterstitialAds.getInstance().interruptRequests();
			HouseInterstitialAds.getInstance().interruptRequests();
			RectAds.getInstance().interruptRequests();
			RewardedAds.getInstance().interruptRequests();
		}
	}

	/**
	 * 切换横幅广告的位置
	 * @param layout		横幅广告新位置
	 */
	public void setBannerPosition(int adType, int layout) {
		// Only banners have a layout; other types are ignored, and layout is passed unchanged to
		// BannerAds.setLayout.
		AdType type = getAdType(adType);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null) {
				BannerAds.getInstance().setLayout(layout);
			}
			break;
		}
	}

	/**
	 * 以像素为单位明确设置横幅广告的位置。
	 * 
	 * @param left
	 *            -指定原点为左
	 * @param top
	 *            -指定原点为顶部
	 */
	public void setBannerPositionXY(int left, int top) {
		if (BannerAds.getInstance() != null) {
			BannerAds.getInstance().setPosition(left, top);
		}
	}

	/**
	 * Sets only the vertical position, passed straight to the banner manager.
	 */
	public void setBannerPositionY(int vertical) {
		if (BannerAds.getInstance() != null) {
			BannerAds.getInstance().setPositionVertical(vertical);
		}
	}

	/**
	 * 广告刷新间隔
	 * 
	 * @param ms
	 *            刷新时长
	 */
	public void setRefreshInterval(int adType, int ms) {
		// Only the banner branch applies ms. Every other type, including AdTypeNone for unknown
		// input, is accepted and ignored.
		AdType type = getAdType(adType);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null)
				BannerAds.getInstance().setRefreshInterval(ms);
			break;
		case AdTypeInterstitialAds:
			break;
		case AdTypeHouseInterstitialAds:
			break;
		case AdTypeRewardedAds:
			break;
		case AdTypeRectAds:
			break;
		case AdTypeNativeAds:
			break;
		case AdTypeNone:
			break;
		}
	}

	/**
	 * Sets banner visibility to the inverse of hidden; other types are no-ops.
	 */
	@Deprecated
	protected void setHidden(int adType, boolean hidden) {
		AdType type = getAdType(adType);
		switch (type) {
		case AdTypeBannerAds:
			if (BannerAds.getInstance() != null)
				BannerAds.getInstance().setVisible(!hidden);
			break;
		case AdTypeInterstitialAds:
			break;
		case AdTypeHouseInterstitialAds:
			break;
		case AdTypeRewardedAds:
			break;
		case AdTypeRectAds:
			break;
		case AdTypeNativeAds:
			break;
		case AdTypeNone:
			break;
		}
	}

	/**
	 * Destroys each format manager, clears crosspromo.PromoEventHub and unregisters lifecycle
	 * callbacks. Unlike destroy(), it leaves the scheduled tasks, the handler and the singleton
	 * reference in place.
	 */
	@Deprecated
	public void destory() {
		BannerAds.onDestroy();
		RectAds.onDestroy();
		InterstitialAds.onDestroy();
		HouseInterstitialAds.onDestroy();
		RewardedAds.onDestroy();
		crosspromo.PromoEventHub.clear();
		if (CustomActivityManager.getInstance().getApplication() != null) {
			CustomActivityManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
		}
	}

	/**
	 * Registers for activity lifecycle callbacks when the application is already known, which
	 * routes resume and pause to the banner manager. If the application is not known yet, this
	 * instance gets no callbacks.
	 */
	private AdsManager() {
		if (CustomActivityManager.getInstance().getApplication() != null) {
			CustomActivityManager.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
		}
	}

	/**
	 * Looks up any manifest meta-data string by key. Returns null for an empty key or when no
	 * application context is available.
	 */
	public String getAdPluginName(String name) {
		if (!TextUtils.isEmpty(name)) {
			Context context = CustomActivityManager.getInstance().getApplicationContext();
			if (context != null) {
				return AppUtils.getStringMetaData(context, name);
			}
		}
		return null;
	}

	/**
	 * Returns the unit id of the banner or fullscreen manager's current ad object, never null. A
	 * null id, and every type without a lookup here, including rewarded, give an empty string.
	 */
	public String getAdid(int adType) {
		AdType type = getAdType(adType);
		String adUnitId = "";
		switch (type) {
			case AdTypeBannerAds: {
				if (BannerAds.getInstance() != null)
					adUnitId = BannerAds.getInstance().mBanner.getAdUnitId();
			}
			break;
			case AdTypeInterstitialAds: {
				if (InterstitialAds.getInstance() != null)
					adUnitId = InterstitialAds.getInstance().mInterstitial.getAdUnitId();
			}
			break;
			case AdTypeHouseInterstitialAds: {
				if (HouseInterstitialAds.getInstance() != null)
					adUnitId = HouseInterstitialAds.getInstance().mInterstitial.getAdUnitId();
			}
			break;
			case AdTypeRewardedAds: {
				RewardedAds.getInstance();
			}
			break;
			case AdTypeNone:
			case AdTypeRectAds:
			case AdTypeNativeAds:
			default:
				break;
		}

		return adUnitId != null ? adUnitId : "";
	}

	/**
	 * adType is not consulted; returns the banner view's width, or 0 when no banner manager
	 * exists.
	 */
	public int getAdBannerWidth(int adType) {
		if (BannerAds.getInstance() != null)
			return BannerAds.getInstance().getAdViewWidth();
		return 0;
	}

	/**
	 * Height counterpart of the width getter; adType is likewise ignored.
	 */
	public int getAdBannerHeight(int adType) {
		if (BannerAds.getInstance() != null)
			return BannerAds.getInstance().getAdViewHeight();
		return 0;
	}

	public boolean isAdsInterrupted() {
		return mAdsInterrupted;
	}

	/**
	 * True only for a non-empty value that does not start with the literal "Replace to".
	 */
	private boolean checkValueAvliable(String value) {
		if (!TextUtils.isEmpty(value)) {
			if (value.startsWith("Replace to"))
				return false;
			else
				return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	/**
	 * Forwards every pause to the banner manager, pairing with the resume forwarding above.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		BannerAds.getInstance().onActivityPaused(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	/**
	 * Builds a comma-joined string of ad unit ids for banner, interstitial, house interstitial and
	 * rewarded ads. When remote config is set, it supplies all four in that order; otherwise
	 * manifest meta-data is read under phone or tablet keys. Returns null without an application
	 * context, and an empty string when no local key has a value.
	 */
	private String getAllRegiterdAdsID() {
		Context context = CustomActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}

		StringBuilder buffer = new StringBuilder();
		final AdsRemoteConfig config = getRemoteConfig();
		if (config != null) {
			buffer.append(config.getAdsIds(context, AdType.AdTypeBannerAds));
			buffer.append(",");
			buffer.append(config.getAdsIds(context, AdType.AdTypeInterstitialAds));
			buffer.append(",");
			buffer.append(config.getAdsIds(context, AdType.AdTypeHouseInterstitialAds));
			buffer.append(",");
			buffer.append(config.getAdsIds(context, AdType.AdTypeRewardedAds));
		} else {
			String[] orig = new String[] {
					"Phone Banner",
					"Phone Interstitial",
					"Phone House Interstitial",
					"Phone Rewarded"
			};

			// Tablets swap in the Pad keys; the order of formats is the same either way.
			if (AppUtils.isTablet(context)) {
				 orig = new String[] {
						"Pad Banner",
						"Pad Interstitial",
						"Pad House Interstitial",
						"Pad Rewarded"
				};
			}

			// A comma follows each non-empty value except one from the last key, so an empty last
			// value leaves a trailing comma. String.split drops the trailing empty piece, and
			// groupAdUnitIDbyVendor also skips blank pieces.
			for (int i = 0; i<orig.length; i++) {
				String s = AppUtils.getStringMetaData(context, orig[i]);
				if (!TextUtils.isEmpty(s)) {
					TLog.w("getAdsIds(local)", "type:", orig[i], ",ids = ", s);
					buffer.append(s);
					if (i < orig.length -1) {
						buffer.append(",");
					}
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Groups every registered id by vendor name. Each piece is trimmed and parsed by AdUnit.parse,
	 * and its ad unit id is added once under its vendor, in first-seen order. Blank pieces are
	 * skipped, and pieces whose vendor is null are logged and dropped. With no ids, the map is
	 * empty.
	 */
	private ConcurrentHashMap<String, ArrayList<String>> groupAdUnitIDbyVendor() {
		String allIds = getAllRegiterdAdsID();
		ConcurrentHashMap<String, ArrayList<String>> vendorIds = new ConcurrentHashMap<>();
		if (!TextUtils.isEmpty(allIds)) {
			String[] ids = allIds.split(",");
			for (String id : ids) {
				String trimmedId = id.trim();
				if (TextUtils.isEmpty(trimmedId)) {
					continue;
				}

				AdUnit adUnit = AdUnit.parse(trimmedId);
				if (adUnit.getVendor() == null) {
					TLog.e("AdsManager", "Group the id occurs error, id = ", trimmedId);
				} else {
					String vendorName = adUnit.getVendor().getVendorName();
					if (!vendorIds.containsKey(vendorName)) {
						ArrayList<String> list = new ArrayList<>();
						list.add(adUnit.getAdUnitId());
						vendorIds.put(vendorName, list);
					} else {
						ArrayList<String> list = vendorIds.get(vendorName);
						if (list != null && !list.contains(adUnit.getAdUnitId())) {
							list.add(adUnit.getAdUnitId());
							vendorIds.put(vendorName, list);
						}
					}
				}
			}
		}
		return vendorIds;
	}

	/**
	 * Returns the rest of the first comma-separated entry that starts with key: key "K" and appIds
	 * "J1,K123,K9" give "123". Matching is by prefix only. Returns null when either argument is
	 * empty or no entry matches.
	 */
	private String getAppIDByKey(String key, String appIds) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(appIds)) {
			return null;
		}

		String[] strings = appIds.split(",");
		if (strings.length > 0) {
			for (String s : strings) {
				if (s.startsWith(key)) {
					return s.substring(key.length());
				}
			}
		}
		return null;
	}

	/**
	 * Remote config is tried first. Only when it is absent or has no entry for appKey is the
	 * APP_IDS manifest meta-data used, with the same prefix rule.
	 */
	public String parseAppIDFromConfig(String appKey) {
		final AdsRemoteConfig remoteConfig = getRemoteConfig();
		if (remoteConfig != null) {
			String appIds = remoteConfig.getAppIds();
			TLog.d(TAG, "RemoteConfig APP IDs:", appIds);
			String appId = getAppIDByKey(appKey, appIds);
			if (!TextUtils.isEmpty(appId)) {
				return appId;
			}
		}

		final Context context = CustomActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			String appIds = AppUtils.getStringMetaData(context, "APP_IDS");
			TLog.d(TAG, "LocalConfig APP IDs:", appIds);
			return getAppIDByKey(appKey, appIds);
		}

		return null;
	}

	public AdsRemoteConfig getRemoteConfig() {
		return mAdsRemoteConfig;
	}

	/**
	 * Created at most once by prepareAmzApsSDK. It stays null if any step fails, so
	 * getAmzApsSDKUtil retries on each call.
	 */
	private MkBaseMediationSDKInitUtil mAmzApsSDKUtil;
	public void prepareAmzApsSDK() {
		// Needs an app id for the vendor from config or meta-data, an application context, and a
		// class name from meta-data named vendor + "InitializerClassName". If any of these is
		// missing, the method returns and nothing is cached.
		if (mAmzApsSDKUtil == null) {
			String vendor = AdVendor.AMAZON.getVendorName();
			String appId = parseAppIDFromConfig(vendor);

			Context context = CustomActivityManager.getInstance().getApplicationContext();
			if (context == null) {
				return;
			}

			if (TextUtils.isEmpty(appId)) {
				return;
			}

			String amzClass = AppUtils.getStringMetaData(context, vendor + "InitializerClassName");
			if (!TextUtils.isEmpty(amzClass)) {
				try {
					// Loads the class by name, creates it with its no-argument constructor,
					// configures it with the vendor key and an init bundle carrying the app id,
					// then registers it with AmzApsUtil. Lookup or construction failures are only
					// printed, which leaves the field null.
					Class clazz = Class.forName(amzClass);
					mAmzApsSDKUtil = (MkBaseMediationSDKInitUtil) clazz.newInstance();
					mAmzApsSDKUtil.setKey(vendor);

					Bundle bundle = new Bundle();
					bundle.putInt("ACTION", AmzApsUtil.ACTION_INIT_SDK);
					bundle.putString("APP_ID", parseAppIDFromConfig(vendor));
					mAmzApsSDKUtil.handleExtraWork(bundle);

					AmzApsUtil.setMediationSDKInitUtil(mAmzApsSDKUtil);
				} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public MkBaseMediationSDKInitUtil getAmzApsSDKUtil() {
		if (mAmzApsSDKUtil == null) {
			prepareAmzApsSDK();
		}

		return mAmzApsSDKUtil;
	}

	/**
	 * True when the vendor initializer could be created; the first call triggers the preparation.
	 */
	public boolean isSupportAmazonAps() {
		return getAmzApsSDKUtil() != null;
	}

	private boolean mGameNotifiedPreloadAd = false;
	/**
	 * Preloads banner, interstitial and rewarded ads on the first call only; later calls do
	 * nothing. preloadAd still skips any manager that setup did not init.
	 */
	public void notifyToPreloadAds() {
		if (!mGameNotifiedPreloadAd) {
			mGameNotifiedPreloadAd = true;
			preloadAd(AdType.AdTypeBannerAds.getValue());
			preloadAd(AdType.AdTypeInterstitialAds.getValue());
			preloadAd(AdType.AdTypeRewardedAds.getValue());
		}
	}

	public boolean isGameNotifiedPreloadAd() {
		return mGameNotifiedPreloadAd;
	}

	/**
	 * Starts or restarts the queue pair for one AD_* flag. AD_RECT, AD_NATIVEBANNER and combined
	 * masks match no case and are ignored.
	 */
	public void startQueueTimer(int adType) {
		switch (adType) {
			case AD_BANNER:
				initBannerQueueTimer();
				break;
			case AD_INTERSTITIAL:
				initInterstitialQueueTimer();
				break;
			case AD_HOUSE_INTERSITIAL:
				initHouseInterstitialQueueTimer();
				break;
			case AD_REWARDED:
				initRewardedQueueTimer();
				break;
		}
	}

	/**
	 * Returns true for Queue1 and false for Queue2. Without remote ids for the format, zero-based
	 * priorities below adCount / 2 + 1 go to Queue1. With 5 ids the cut is 3, so priorities 0 to 2
	 * use Queue1 and 3 to 4 use Queue2; with 4 ids the cut is also 3. The type string only labels
	 * the log line.
	 */
	private boolean canCacheInQueue1(int adCount, int idPriority, Object ad) {
		String type = "Banner";
		if (ad instanceof AdController) {
			AdController curAd = (AdController) ad;
			AdType iAdType = curAd.getAdType();
			if (iAdType == AdType.AdTypeHouseInterstitialAds) {
				type = "House";
			} else if (iAdType == AdType.AdTypeRewardedAds) {
				type = "Reward";
			} else {
				type = "Interstitial";
			}
		} else if (ad instanceof MkRectAd) {
			type = "Rect";
		}

		boolean bCanCache = true;
		if (isRemoteIdNullOrEmpty(ad)) {
			bCanCache = idPriority < adCount / 2 + 1;
			TLog.d("AdsManager", "Local Queue Rule -> ", type, " Local ID", idPriority + 1, (bCanCache ? " in Queue1 " : " in Queue2"));
		} else {
			// This branch runs only when remote config exists, since isRemoteIdNullOrEmpty returns
			// true without it. Remote lists hold one-based positions, so the priority is shifted
			// by one. If the banner list is [1, 2], priority 1 checks 2 and goes to Queue1, while
			// priority 2 checks 3 and goes to Queue2. A rect ad keeps the default true.
			AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
			if (ad instanceof BannerAd) {
				List<Integer> idPrioritys = remoteConfig.getBannerInQ1Ids();
				bCanCache = idPrioritys.contains((idPriority + 1));
				BannerAd curAd = (BannerAd) ad;
				TLog.d("AdsManager", "Remote Queue Rule ->", type, " Remote ID:", curAd.getAdUnitId(),
						",index = ", (idPriority + 1), (bCanCache ? " in Queue1 " : " in Queue2"));
			} else if (ad instanceof AdController) {
				AdController curAd = (AdController) ad;
				AdType iAdType = curAd.getAdType();
				List<Integer> idPrioritys = null;
				if (iAdType == AdType.AdTypeHouseInterstitialAds) {
					idPrioritys = remoteConfig.getInterstitialCrossInQ1Ids();
				} else if (iAdType == AdType.AdTypeRewardedAds) {
					idPrioritys = remoteConfig.getRewardInQ1Ids();
				} else {
					idPrioritys = remoteConfig.getInterstitialInQ1Ids();
				}
				bCanCache = idPrioritys.contains((idPriority + 1));
				TLog.d("AdsManager", "Remote Queue Rule ->", type, " Remote ID:", curAd.getAdUnitId(),
						",index = ", (idPriority + 1), (bCanCache ? " in Queue1 " : " in Queue2"));
			} else if (ad instanceof MkRectAd) {

			}
		}
		return bCanCache;
	}

	/**
	 * True when no remote config is set or it has no ids for the ad's format. A BannerAd maps to
	 * the banner type, an AdController to its own type, and anything else to AdTypeNone.
	 */
	private boolean isRemoteIdNullOrEmpty(Object ad) {
		AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
		if (remoteConfig == null) {
			return true;
		}

		Context context = CustomActivityManager.getInstance().getApplicationContext();
		AdType iAdType = AdType.AdTypeNone;
		if (ad instanceof BannerAd) {
			iAdType = AdType.AdTypeBannerAds;
		} else if (ad instanceof AdController) {
			iAdType = ((AdController) ad).getAdType();
		}

		String idstr = remoteConfig.getAdsIds(context, iAdType);
		return TextUtils.isEmpty(idstr);
	}
}
