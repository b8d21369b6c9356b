/*
 * Connects AdColony banner and full-screen ads to the shared plugin base. requestBannerAd and
 * requestFullScreenAd run initSDK first, passing it a listener built by the base class, so the
 * loading methods are not called directly here. Both loads run on the UI thread, request by the ad
 * unit id used as the zone id, and report results to the plugin listener. The filled banner view
 * and interstitial are kept in fields. For reward ads, showing sets bSkippedRewardedVideo and a
 * successful reward clears it, which decides whether the close is reported as SKIPPED or
 * COMPLETED.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

public class MkAdColonyPlugin extends MkAdBasePlugin {

	/**
	 * Last filled full-screen ad. It is replaced on each fill and shown only while it has not
	 * expired.
	 */
	private AdColonyInterstitial interstitialAd;
	/**
	 * Current banner. It is returned by getAdView, and it is detached and destroyed when a newer
	 * banner fills.
	 */
	private AdColonyAdView bannerView;

	private static final String TAG = "MkAdColonyAdapter";

	/**
	 * Does nothing when there is no main activity, so the listener gets no callback at all. An
	 * empty app id throws RuntimeException instead of starting initialization.
	 */
	protected void initSDK(SDKInitializeListener sdkInitializeListener){
		Activity currentActivity = CustomActivityManager.getInstance().getMainActivity();
		if (null != currentActivity) {
			if (TextUtils.isEmpty(getAppId())) {
				throw new RuntimeException("Adcolony SDK need app id to initialize");
			} else {
				MkAdcolonyAdSdkInitializer.getInstance().init(currentActivity, getAppId(), getAdUnitId(), sdkInitializeListener);
			}
		}
	}
	@Override
	public View getAdView() {
		return bannerView;
	}

	@Override
	public void onDestroy() {
		// Needed because onDestroy can run before any banner has filled.
		if (bannerView != null) {
			bannerView.destroy();
		}
	}

	@Override
	protected void loadBanner() { // banner ad.
		BaseApplication.runOnUiThread(() -> {
			AdColonyAdOptions adOptions = new AdColonyAdOptions();
			final Activity mainAct = CustomActivityManager.getInstance().getMainActivity();
			// Tablets request the leaderboard size and phones request the standard banner size.
			AdColonyAdSize size = AppUtils.isTablet(mainAct) ? AdColonyAdSize.LEADERBOARD : AdColonyAdSize.BANNER;
			AdColonyAdViewListener bannerViewListener = new AdColonyAdViewListener() {
				@Override
				public void onRequestFilled(AdColonyAdView ad) {
					// The old view is removed from its parent before it is destroyed, so it does
					// not stay in the layout next to the new one.
					if (bannerView != null) {
						// Detach and destroy the previous banner before replacing it
						ViewParent parent = bannerView.getParent();
						if (parent != null)
							((ViewGroup) parent).removeView(bannerView);
						bannerView.destroy();
						bannerView = null;
					}
					bannerView = ad;
					TLog.e(TAG, "bannerView.getChildCount() = ", bannerView.getChildCount());
					// When the AdColony view wraps one ViewGroup with FrameLayout params, that
					// child's gravity is set to center, so the creative sits centered in the
					// banner view.
					if (bannerView.getChildCount() == 1) {
						View v = bannerView.getChildAt(0);
						if (v instanceof ViewGroup)
						{
							if( v.getLayoutParams() instanceof FrameLayout.LayoutParams ) {
								FrameLayout.LayoutParams adParam = (FrameLayout.LayoutParams) v.getLayoutParams();
								adParam.gravity = Gravity.CENTER;
							}
						}
					}
					if (getMkAdPluginListener() != null) {
						getMkAdPluginListener().onAdPluginLoaded();
					}
				}

				@Override
				public void onRequestNotFilled(AdColonyZone zone) {
					super.onRequestNotFilled(zone);
					if (getMkAdPluginListener() != null) {
						getMkAdPluginListener().onAdPluginFailedToLoad("Request Not Filled");
					}
				}

				@Override
				public void onOpened(AdColonyAdView ad) {
					super.onOpened(ad);
				}

				@Override
				public void onClosed(AdColonyAdView ad) {
					super.onClosed(ad);
				}

				@Override
				public void onClicked(AdColonyAdView ad) {
					super.onClicked(ad);
					if (getMkAdPluginListener() != null) {
						getMkAdPluginListener().onAdPluginClicked();
					}
				}

				@Override
				public void onLeftApplication(AdColonyAdView ad) {
					super.onLeftApplication(ad);
				}
			};
			AdColony.requestAdView(getAdUnitId(), bannerViewListener, size, adOptions);

			// This is reported after requestAdView has been called, and the fill callbacks may
			// come later.
			if (getMkAdPluginListener() != null) {
				getMkAdPluginListener().onAdPluginBeforeToLoad();
			}
		});
	}

	@Override
	protected void loadInterstitialOrReward() { // full screen ad.
		BaseApplication.runOnUiThread(() -> {
			AdColonyAdOptions adOptions = new AdColonyAdOptions();
			// Reward ads turn off AdColony's confirmation and results dialogs. They also register
			// a reward listener that clears bSkippedRewardedVideo only when the reward reports
			// success.
			if (isRewardAd()) {
				adOptions.enableConfirmationDialog(false);
				adOptions.enableResultsDialog(false);
				AdColony.setRewardListener(adColonyReward -> {
					if (adColonyReward.success()) {
						bSkippedRewardedVideo = false;
					}
				});
			}
			AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
				@Override
				public void onRequestFilled(AdColonyInterstitial ad) {
					MkAdColonyPlugin.this.interstitialAd = ad;
					if (getMkAdPluginListener() != null)
						getMkAdPluginListener().onAdPluginLoaded();
				}

				@Override
				public void onRequestNotFilled(AdColonyZone zone) {
					if (getMkAdPluginListener() != null)
						getMkAdPluginListener().onAdPluginFailedToLoad("Request Not Filled");
				}

				@Override
				public void onOpened(AdColonyInterstitial ad) {
					if (getMkAdPluginListener() != null)
						getMkAdPluginListener().onAdPluginOpened();
				}

				@Override
				public void onClicked(AdColonyInterstitial ad) {
					if (getMkAdPluginListener() != null)
						getMkAdPluginListener().onAdPluginClicked();
				}

				@Override
				public void onClosed(AdColonyInterstitial ad) {
					if (getMkAdPluginListener() != null) {
						// For reward ads the flag is set true at show time, so a close without a
						// successful reward reports SKIPPED. For interstitials this class never
						// sets the flag, so its value comes from the base class.
						if (bSkippedRewardedVideo) {
							getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
						} else {
							getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
						}
					}
				}

				@Override
				public void onExpiring(AdColonyInterstitial ad) {
					// On expiry, the same listener and options request a new ad. A new fill
					// replaces interstitialAd and reports loaded again.
					AdColony.requestInterstitial(getAdUnitId(), this, adOptions);
				}
			};
			AdColony.requestInterstitial(getAdUnitId(), interstitialListener, adOptions);

			if (getMkAdPluginListener() != null) {
				getMkAdPluginListener().onAdPluginBeforeToLoad();
			}
		});
	}

	@Override
	public boolean showInterstitialOrRewardAd() {
		// Returns false without showing when nothing has filled or the stored ad has expired. The
		// show is posted to the UI thread, so true means it was scheduled, not that it has opened.
		if (interstitialAd != null && !interstitialAd.isExpired()) {
			BaseApplication.runOnUiThread(() -> {
				if (isRewardAd()) {
					// Assumed skipped until the reward listener reports success.
					bSkippedRewardedVideo = true;
				}
				interstitialAd.show();
			});
			return true;
		}
		return false;
	}

	@Override
	public String getSDKName() {
		return "ADCOLONY-";
	}

	@Override
	public void requestBannerAd() {
		initSDK(processBannerRequestAfterSDKInitialized());
	}

	@Override
	public void requestFullScreenAd() {
		initSDK(processFullScreenAdRequestAfterSDKInitialized());
	}
}
