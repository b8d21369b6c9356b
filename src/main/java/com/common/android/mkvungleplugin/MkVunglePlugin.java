/*
 * Vungle ad plugin whose banner and full-screen requests first go through the singleton
 * initializer. Each request passes that initializer a listener from the base class, which
 * continues the request once the SDK reports its state. Interstitial loading runs the base
 * pre-load callback on the UI thread. Showing returns false, and no ad view is supplied.
 */
package com.common.android.mkvungleplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;

public class MkVunglePlugin extends MkAdBasePlugin {

    private static final String TAG = "MkVunglePlugin";

    /**
     * When the application context is null, nothing happens and the listener is never called. An
     * empty app id throws before the initializer is reached.
     */
    private void checkSDKInit(SDKInitializeListener initializeListener){
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if(context != null) {
            String appId = getAppId();
            if(TextUtils.isEmpty(appId)) {
                throw new RuntimeException("Vungle SDK needs app id and app key to initialize");
            }
            MkVungleSdkInitializer.getInstance().init(context, appId, initializeListener);
        }
    }

    @Override
    public void requestBannerAd(){
        // The listener comes from the base class, so the banner request continues there once the
        // initializer reports success or progress.
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd(){
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner(){
        BaseApplication.runOnUiThread(() -> {
        });
    }


    @Override
    protected void loadInterstitialOrReward(){
        // The pre-load callback is posted to the UI thread rather than run on the caller's thread.
        BaseApplication.runOnUiThread(() -> processAdPluginCallbackBeforeAdLoad());
    }

    @Override
    public boolean showInterstitialOrRewardAd(){
        return false;
    }

    private boolean isMainActivity(Activity activity) {
        return (activity == CustomActivityManager.getInstance().getMainActivity());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public String getSDKName() {
        // Matches the name the initializer uses as its status key.
        return "VUNGLE-";
    }

}
