/*
 * An InMobi ad plugin reporting the SDK name "INMOBI-". Its request, load and destroy hooks are
 * empty, getAdView returns null, and showInterstitialOrRewardAd always returns false, so this
 * class itself supplies no ad view and shows no ad.
 */
package com.common.android.mkinmobiplugin;

import android.app.Activity;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.utils.CustomActivityManager;

public class MkInmobiPlugin extends MkAdBasePlugin {
    private final static String TAG = "MkInmobiPlugin";

    @Override
    public String getSDKName() {
        return "INMOBI-";
    }

    /**
     * Compares by reference against the main activity held by CustomActivityManager.
     */
    private boolean isMainActivity(Activity activity) {
        return activity == CustomActivityManager.getInstance().getMainActivity();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public void requestBannerAd() {

    }

    @Override
    protected void loadBanner() {

    }

    @Override
    public void requestFullScreenAd() {

    }

    @Override
    protected void loadInterstitialOrReward() {

    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        return false;
    }
}
