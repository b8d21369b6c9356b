package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.android.R;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdPluginsTest;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CheckDoubleClickOrCall;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.MkSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.promo.data.PromoAdItem;
import app.promo.data.PromoAdRegistry;
import app.promo.data.PromoConfig;

/** The ads jobs as a game drives them through AdsManager, with ad units in the manifest meta-data. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Each entry is the Unity method name directly followed by its message.
     */
    private final List<String> unity = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final Bundle metaData = new Bundle();
    private AdsManager ads;
    private Activity activity;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Units are "PLATFORM:id" entries, comma-separated and tried in order; the first one is
        // refused.
        metaData.putString("Phone Interstitial", "ADMOB:refused-id, ADMOB:ca-app-pub-1/2");
        metaData.putString("Phone Rewarded", "ADMOB:ca-app-pub-1/3");
        metaData.putString("Phone Banner", "ADMOB:ca-app-pub-1/4");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // MkSDK is built only when getInstance throws, since an earlier test may already have
        // built it.
        try {
            MkSDK.getInstance();
        } catch (RuntimeException notStarted) {
            new MkSDK.Builder(app).setApplication(app).build();
        }
        // Reset and rebound so the manager tracks this test's activity.
        CustomActivityManager.destroy();
        CustomActivityManager.getInstance().setApplication(app);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        allowShowNow();
        // A static flag that a previous test may have left set.
        BaseApplication.isFullScreenAdShowing = false;
        ads = AdsManager.getInstance();
        ads.setUnityMsgLister((obj, method, msg) -> unity.add(method + msg));
    }

    @After
    public void tearDown() {
        AdsManager.destroy();
    }

    private static void allowShowNow() throws Exception { // the 2-second rule is kept in a static
        // Zeroing lastCallTime lets the next show pass the two-second check at once.
        Field last = CheckDoubleClickOrCall.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    private static void idle(long ms) {
        // Advances the main looper clock, so delayed retries and reloads run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A game's listener that also hands each call on to AdsManager (which talks to Unity). */
    private AdsListener gameListener() {
        // Records the method name and last argument, then forwards the call to ads so AdsManager
        // still messages Unity. AdsManager must therefore have every ExtendedAdsListener method.
        return (AdsListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ExtendedAdsListener.class}, (p, m, a) -> {
            events.add(m.getName() + " " + a[a.length - 1]);
            return m.invoke(ads, a);
        });
    }

    @Test
    public void interstitialLoadsPastRefusedUnitShowsClosesAndReloads() throws Exception {
        ads.setup(AdsManager.AD_INTERSTITIAL, true);
        InterstitialAds.getInstance().setAdsListener(gameListener());
        ads.preloadAd(AdType.AdTypeInterstitialAds.getValue());
        idle(2000);
        assertEquals("onAdsFailed NETWORK_NO_FILL", events.get(0)); // the refused unit, then the next one loads
        assertEquals("onAdsLoaded AdTypeInterstitialAds", events.get(1));

        assertTrue(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));
        idle(0);
        assertTrue(BaseApplication.isFullScreenAdShowing);
        StandIn.getShowingAd().dismiss();
        idle(500);
        // ad_id names the unit that loaded, not the refused one; the JSON encoder escapes the
        // slash.
        assertEquals("[OnAdsExpanded{\"ad_type\":\"4\",\"ad_id\":\"ca-app-pub-1\\/2\"}, OnAdsCollapsed{\"ad_type\":\"4\"}]", unity.toString());
        assertEquals("onAdsLoaded AdTypeInterstitialAds", events.get(events.size() - 1)); // reloaded after close
        assertFalse(ads.showAd(AdType.AdTypeInterstitialAds.getValue())); // within two seconds
        allowShowNow();
        assertTrue(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));
    }

    @Test
    public void rewardedCompletedIsRewardedAndClosedEarlyIsSkipped() throws Exception {
        ads.setup(AdsManager.AD_REWARDED, true);
        ads.preloadAd(AdType.AdTypeRewardedAds.getValue());
        idle(1000);
        assertTrue(ads.showAd(AdType.AdTypeRewardedAds.getValue()));
        idle(0);
        StandIn.getShowingAd().earnReward();
        StandIn.getShowingAd().dismiss();
        idle(500);
        allowShowNow();
        assertTrue(ads.showAd(AdType.AdTypeRewardedAds.getValue()));
        idle(0);
        StandIn.getShowingAd().dismiss();
        idle(500);
        List<String> rewards = new ArrayList<>();
        for (String m : unity) {
            if (m.startsWith("OnRewarded")) {
                // The value sits 12 chars past the start of "isskipped": 9 letters plus the quote,
                // colon and quote. A completed reward gives 0, an early close gives 1.
                rewards.add(m.substring(m.indexOf("isskipped") + 12, m.indexOf("isskipped") + 13));
            }
        }
        assertEquals("[0, 1]", rewards.toString());
    }

    @Test
    public void bannerShowsMovesReportsSizeAndIsRemoved() {
        ads.setup(AdsManager.AD_BANNER, true);
        ads.showAd(AdType.AdTypeBannerAds.getValue());
        idle(100);
        assertTrue(ads.isBannerShowing());
        FrameLayout content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) BannerAds.getInstance().mBanner.getView().getLayoutParams();
        assertSame(content, BannerAds.getInstance().mBanner.getView().getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);

        ads.setBannerPosition(AdType.AdTypeBannerAds.getValue(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ads.setBannerPositionXY(10, 20);
        idle(100);
        lp = (FrameLayout.LayoutParams) BannerAds.getInstance().mBanner.getView().getLayoutParams();
        // Setting an x,y position switches the gravity to TOP|LEFT, with the margins as offsets.
        assertEquals(Gravity.TOP | Gravity.LEFT, lp.gravity);
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        float density = activity.getResources().getDisplayMetrics().density;
        // The banner is 320x50 dp, converted with the screen density and rounded.
        assertEquals(Math.round(320 * density), ads.getAdBannerWidth(AdType.AdTypeBannerAds.getValue()));
        assertEquals(Math.round(50 * density), ads.getAdBannerHeight(AdType.AdTypeBannerAds.getValue()));

        ads.removeAd(AdType.AdTypeBannerAds.getValue());
        idle(0);
        assertFalse(ads.isBannerShowing());
        assertEquals(0, content.getChildCount());
        assertEquals("[OnAdsExpanded{\"ad_type\":\"1\"}, OnAdsCollapsed{\"ad_type\":\"1\"}]", unity.toString());
    }

    @Test
    public void pluginBannerUnitsShowMoveAndGo() throws Exception {
        // Plugin class names are keyed by their unit prefix.
        metaData.putString("UNITY-", "com.common.android.mkunityadsadapter.MkUnityAdsPlugin");
        metaData.putString("ADCOLONY-", "com.common.android.mkadcolonyadapter.MkAdColonyPlugin");
        // APP_IDS, 横幅广告位, 显示的插件横幅; 第一轮 Unity 初始化失败, 加载下一个 (AdColony)
        String[][] rounds = {{"UNITY-x,ADCOLONY-app1", "UNITY:banner, ADCOLONY:zone1", "AdColonyAdView"},
                {"UNITY-1234567", "UNITY:banner", "BannerView"}};
        for (String[] round : rounds) {
            AdsManager.destroy();
            // Each round starts from fresh manager and plugin state, so the first round's failed
            // init does not carry over.
            MkAdPluginsTest.resetPluginSdks();
            metaData.putString("APP_IDS", round[0]);
            metaData.putString("Phone Banner", round[1]);
            ads = AdsManager.getInstance();
            ads.setup(AdsManager.AD_BANNER, true);
            ads.showAd(AdType.AdTypeBannerAds.getValue());
            for (int i = 0; i < 50 && !ads.isBannerShowing(); i++) { // AdColony 在子线程里等 2 秒再初始化
                idle(100);
                Thread.sleep(100);
            }
            ViewGroup banner = (ViewGroup) BannerAds.getInstance().mBanner.getView();
            assertSame(activity.findViewById(android.R.id.content), banner.getParent());
            // The plugin's own view is the first child of the banner container.
            assertEquals(round[2], banner.getChildAt(0).getClass().getSimpleName());
            ads.setBannerPositionXY(10, 20);
            idle(0);
            assertEquals(20, ((FrameLayout.LayoutParams) banner.getLayoutParams()).topMargin);
            ads.removeAd(AdType.AdTypeBannerAds.getValue());
            idle(0);
            assertNull(banner.getParent());
        }
    }

    @Test
    public void shownBannerStopsRefreshingWhileItsActivityIsPaused() throws Exception {
        // Registering the activity lets the banner follow its pause and resume.
        AdsManager.registerContextForBanner(activity);
        ads.setup(AdsManager.AD_BANNER, true);
        ads.setRefreshInterval(AdType.AdTypeBannerAds.getValue(), 50);
        ads.showAd(AdType.AdTypeBannerAds.getValue());
        idle(100);
        assertTrue(ads.isBannerShowing());
        controller.pause();
        Thread.sleep(200);
        idle(0);
        AdRequest last = StandIn.getLastAdRequest();
        Thread.sleep(200);
        idle(0);
        // While the activity is paused, no new request is made.
        assertSame(last, StandIn.getLastAdRequest());
        controller.resume();
        Thread.sleep(500);
        idle(0);
        // After resume, refreshing requests again.
        assertNotSame(last, StandIn.getLastAdRequest());
    }

    @Test
    public void interruptStopsRequestsAndShowsUntilRecovery() {
        ads.setup(AdsManager.AD_INTERSTITIAL, true);
        ads.preloadAd(AdType.AdTypeInterstitialAds.getValue());
        idle(2000);
        ads.interruptAds();
        AdRequest last = StandIn.getLastAdRequest();
        ads.preloadAd(AdType.AdTypeInterstitialAds.getValue()); // would re-request the refused unit
        idle(2000);
        // While interrupted, preloading makes no request and showing returns false.
        assertSame(last, StandIn.getLastAdRequest());
        assertFalse(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));

        ads.recoveryAds();
        idle(0);
        // Recovery requests again, so showing works.
        assertNotSame(last, StandIn.getLastAdRequest());
        assertTrue(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));
    }

    @Test
    public void admobNativeShowsServedAdReportsClickAndReloadsOnClose() throws Exception {
        metaData.putString("Phone Interstitial", "ADMOB_NATIVE:ca-app-pub-1/5, ADMOB_NATIVE:ca-app-pub-1/6");
        // The arguments are headline, body and call to action, as texts() reads them back.
        StandIn.serveNativeAd("ca-app-pub-1/5", "Tiles", "Match three", "Install", null);
        StandIn.serveNativeAd("ca-app-pub-1/6", "Racer", "Drive fast", "Play", null);
        ads.setup(AdsManager.AD_INTERSTITIAL, true);
        ads.preloadAd(AdType.AdTypeInterstitialAds.getValue());
        idle(2000);

        ActivityController<AdmobNativeInterstitialActivity> screen = showNative();
        assertEquals("Tiles Match three Install", texts(screen.get()));
        screen.get().findViewById(R.id.ad_call_to_action).performClick();
        StandIn.serveNativeAd("ca-app-pub-1/5", null, null, null, null); // its reload gets no fill
        AdRequest last = StandIn.getLastAdRequest();
        screen.get().findViewById(R.id.ad_close).performClick();
        screen.pause().stop().destroy();
        CustomActivityManager.getInstance().onActivityResumed(activity); // the game is in front again
        idle(500);
        assertNotSame(last, StandIn.getLastAdRequest()); // reloaded after close
        assertEquals("[OnAdsExpanded{\"ad_type\":\"4\",\"ad_id\":\"ca-app-pub-1\\/5\"}, OnAdsClicked{\"ad_type\":\"4\"}, OnAdsCollapsed{\"ad_type\":\"4\"}]",
                unity.toString());

        allowShowNow();
        // The first unit's reload got no fill, so this show uses the second unit.
        assertEquals("Racer Drive fast Play", texts(showNative().get()));
    }

    @Test
    public void housePromoWithoutJsonFailsAndScreenPlaysVideoWithoutExtension() throws Exception {
        String unit = "/6499/example/empty-1";
        metaData.putString("Phone House Interstitial", "DFP_CUSTOM_PROMO:" + unit + ":10063170");
        StandIn.serveCustomFormatText(unit, ""); // 自定义格式广告里没有 JSON
        ads.setup(AdsManager.AD_HOUSE_INTERSITIAL, true);
        HouseInterstitialAds.getInstance().setAdsListener(gameListener());
        ads.preloadAd(AdsManager.AD_HOUSE_INTERSITIAL);
        for (int i = 0; i < 100 && events.isEmpty(); i++) { // 在子线程里请求
            Thread.sleep(20);
            idle(100);
        }
        // Cleared so later requests for the unit are not served the empty text.
        StandIn.serveCustomFormatText(unit, null);
        assertEquals("[onAdsFailed NETWORK_NO_FILL]", events.toString());

        // 下载地址没有扩展名: 缓存文件名就是地址的 MD5
        String url = "http://127.0.0.1/promo/video";
        BaseInternalManager.initAppDirs(activity, null);
        // An empty file under the cached name stands for an already downloaded video.
        new File(BaseInternalManager.APP_FILES_DIR, MD5Util.getValueEncodeByMD5(url)).createNewFile();
        PromoAdItem item = new PromoAdItem("no-ext", null, AppUtils.fromJson("{\"type\":\"vitial\",\"video_download_url\":\"" + url + "\"}", PromoConfig.class));
        item.setLabel(unit);
        PromoAdRegistry.getInstance().addItem(item);
        // The UNIT_ID extra must match the registered item name.
        Activity screen = Robolectric.buildActivity(DfpCustomCrossVideoInterstitialActivity.class, new Intent().putExtra("UNIT_ID", "no-ext")).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoAdsContainer).getVisibility());
    }

    private ActivityController<AdmobNativeInterstitialActivity> showNative() {
        assertTrue(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));
        idle(0);
        return Robolectric.buildActivity(AdmobNativeInterstitialActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private static String texts(Activity screen) {
        return ((TextView) screen.findViewById(R.id.ad_headline)).getText() + " " + ((TextView) screen.findViewById(R.id.ad_body)).getText()
                + " " + ((TextView) screen.findViewById(R.id.ad_call_to_action)).getText();
    }
}
