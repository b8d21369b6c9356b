package com.common.android.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.listener.AdsListener;
import com.common.android.base.application.BaseApplication;
import com.common.android.mkadcolonyadapter.MkAdcolonyAdSdkInitializer;
import com.common.android.mkunityadsadapter.UnityAdSdkInitializer;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.core.webview.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Plugin ads (job 6) from the game's calls: AdsManager.setup / preloadAd / showAd, answers in Unity messages. */
@RunWith(RobolectricTestRunner.class)
public class MkAdPluginsTest {
    /**
     * Each Unity message is recorded as method name followed by message body.
     */
    private final List<String> unity = new ArrayList<>();
    private Bundle metaData;
    private Activity activity;
    private AdsManager ads;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        metaData = new Bundle();
        // This same Bundle object stays installed, so keys the tests put later (APP_IDS) are seen
        // without installing it again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        metaData.putString("Phone Interstitial", "UNITY:video");
        metaData.putString("Phone Rewarded", "ADCOLONY:zone1");
        // A network prefix such as "UNITY-" maps to the plugin class that serves ads for that
        // network.
        metaData.putString("UNITY-", "com.common.android.mkunityadsadapter.MkUnityAdsPlugin");
        metaData.putString("ADCOLONY-", "com.common.android.mkadcolonyadapter.MkAdColonyPlugin");
        // MkSDK is built only when getInstance() throws, so an instance left by another test is
        // reused.
        try { MkSDK.getInstance(); } catch (RuntimeException e) { new MkSDK.Builder(app).setApplication(app).build(); }
        // static state of earlier tests: ads singletons and the SDKs' init state
        AdsManager.destroy();
        BaseApplication.isFullScreenAdShowing = false;
        resetPluginSdks();
        CustomActivityManager.destroy(); // 这个测试的页面做主页面 (插件用它初始化SDK)
        CustomActivityManager.getInstance().setApplication(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = AdsManager.getInstance();
        // The listener is set on the new manager, because destroy() above started a fresh one.
        ads.setUnityMsgLister((obj, method, msg) -> unity.add(method + msg));
    }

    // 清掉之前的测试留在静态变量里的 Unity Ads / AdColony 初始化状态
    public static void resetPluginSdks() throws Exception {
        // A public static method, so other tests can clear the same SDK state.
        MkAdSdkInitializer.initializationStatus.clear();
        for (Class<?> c : new Class<?>[]{UnityAdSdkInitializer.class, MkAdcolonyAdSdkInitializer.class}) {
            // sdkInited is static and is set back to false through reflection, which is why null
            // is passed as the target.
            java.lang.reflect.Field f = c.getDeclaredField("sdkInited");
            f.setAccessible(true);
            f.set(null, false);
        }
        UnityAdSdkInitializer.destory();
        MkAdcolonyAdSdkInitializer.destory();
        SdkProperties.setInitializeState(SdkProperties.InitializationState.NOT_INITIALIZED);
    }

    private void idle(int seconds) {
        // Advances the main looper's clock, so tasks posted with a delay of up to that many
        // seconds run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String messages() {
        String all = String.join(" ", unity);
        // Clearing after reading means each check sees only the messages since the previous check.
        unity.clear();
        return all;
    }

    @Test
    public void pluginAdsLoadShowAndClose() throws Exception {
        // APP_IDS holds comma-separated "PREFIX-id" entries, one per network.
        metaData.putString("APP_IDS", "UNITY-1234567,ADCOLONY-app1");
        // The ad types are bit flags, so OR-ing them sets up both.
        ads.setup(AdsManager.AD_INTERSTITIAL | AdsManager.AD_REWARDED, true);
        ads.preloadAd(AdType.AdTypeInterstitialAds.getValue());
        ads.preloadAd(AdType.AdTypeRewardedAds.getValue());
        // the AdColony initializer configures the SDK after 2 s on a background thread
        for (int i = 0; i < 100 && !MkAdcolonyAdSdkInitializer.getInstance().isSdkInitialized("ADCOLONY-"); i++) {
            idle(1);
            Thread.sleep(100);
        }
        idle(3);
        assertTrue(UnityAdSdkInitializer.getInstance().isSdkInitialized("UNITY-"));
        assertTrue(MkAdcolonyAdSdkInitializer.getInstance().isSdkInitialized("ADCOLONY-"));
        assertFalse("发布包不开网页调试", WebView.debuggingEnabled);

        // UNITY interstitial: show, watched to the end
        assertTrue(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));
        idle(1);
        assertTrue(UnityAds.finishShowingAd(true));
        idle(3);
        String m = messages();
        assertTrue(m, m.contains("OnAdsExpanded{\"ad_type\":\"4\",\"ad_id\":\"video\"}") && m.contains("OnAdsCollapsed{\"ad_type\":\"4\"}"));

        // ADCOLONY rewarded: skipped, then (the reloaded ad) completed
        Thread.sleep(2100); // show() calls less than 2 s apart are dropped as double calls
        assertTrue(ads.showAd(AdType.AdTypeRewardedAds.getValue()));
        idle(1);
        assertTrue(AdColony.finishShowingAd(false));
        idle(3);
        m = messages();
        // finishShowingAd(false) means skipped, so the reward message carries isskipped "1".
        assertTrue(m, m.contains("OnRewarded") && m.contains("\"isskipped\":\"1\""));
        // Same 2 s double-call guard as above.
        Thread.sleep(2100);
        assertTrue(ads.showAd(AdType.AdTypeRewardedAds.getValue()));
        idle(1);
        assertTrue(AdColony.finishShowingAd(true));
        idle(3);
        m = messages();
        assertTrue(m, m.contains("OnRewarded") && m.contains("\"isskipped\":\"0\""));

        // the Unity interstitial was loaded again after closing, and shows again
        Thread.sleep(2100);
        assertTrue(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));
        idle(1);
        assertTrue(UnityAds.finishShowingAd(false));
    }

    @Test
    public void sdkThatFailsToInitializeFailsTheRequest() {
        // A game id Unity does not accept, so SDK initialization fails.
        metaData.putString("APP_IDS", "UNITY-not-a-game-id");
        ads.setup(AdsManager.AD_INTERSTITIAL, true);
        List<String> seen = new ArrayList<>();
        InterstitialAds.getInstance().setAdsListener(new AdsListener() {
            @Override public void onAdsLoaded(AdType adType) { seen.add("loaded"); }
            @Override public void onAdsFailed(AdType adType, AdsErrorCode errorCode) { seen.add("failed"); }
            @Override public void onAdsClicked(AdType adType) { }
            @Override public void onAdsExpanded(AdType adType) { }
            @Override public void onAdsCollapsed(AdType adType) { }
        });
        ads.preloadAd(AdType.AdTypeInterstitialAds.getValue());
        idle(3);
        // Exactly one callback: the request fails once and nothing loads.
        assertEquals("[failed]", seen.toString());
        assertFalse(UnityAdSdkInitializer.getInstance().isSdkInitialized("UNITY-"));
        assertFalse(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));

        // 改好 game id 后再次请求: 初始化失败后会重试
        AdsManager.destroy();
        // putString replaces the bad APP_IDS value in the same installed Bundle. The new manager
        // reads it on setup.
        metaData.putString("APP_IDS", "UNITY-1234567");
        ads = AdsManager.getInstance();
        ads.setup(AdsManager.AD_INTERSTITIAL, true);
        ads.preloadAd(AdType.AdTypeInterstitialAds.getValue());
        idle(3);
        assertTrue(UnityAdSdkInitializer.getInstance().isSdkInitialized("UNITY-"));
    }
}
