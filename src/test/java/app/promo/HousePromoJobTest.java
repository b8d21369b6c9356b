package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.common.android.R;
import com.common.android.ads.AdsManager;
import com.common.android.ads.HouseInterstitialAds;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.MD5Util;
import com.common.android.utils.MkSDK;
import com.google.android.gms.ads.StandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import app.promo.data.PromoAdRegistry;
import app.promo.data.PromoConfig;
import com.common.android.ads.listener.AdsListener;

/**
 * End to end for the house interstitial. A ranked promo list is served for UNIT, assets come from
 * a local HTTP server, creatives are shown by rank, and the next one loads after close.
 */
@RunWith(RobolectricTestRunner.class)
public class HousePromoJobTest {
    private static final String UNIT = "/6499/example/house-1";
    private final List<String> events = new ArrayList<>();

    /**
     * Polls up to 500 × 10 ms (about 5 s wall clock) and advances the main looper 10 ms each pass,
     * so posted delays also elapse. Fails if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A cached asset lives at APP_FILES_DIR / MD5(url) + extension, the same path cacheFile in
     * PromoRulesTest writes.
     */
    private static boolean downloaded(String url) {
        return new File(BaseInternalManager.APP_FILES_DIR, MD5Util.getValueEncodeByMD5(url) + AppUtils.getFileExtFromUrl(url)).exists();
    }

    /**
     * A show must start DfpCustomCrossVideoInterstitialActivity. Its UNIT_ID extra names the
     * chosen creative.
     */
    private static Intent show(Activity host) {
        assertTrue(AdsManager.getInstance().showAd(AdsManager.AD_HOUSE_INTERSITIAL));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DfpCustomCrossVideoInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static PromoConfig creative(Intent intent) {
        return PromoAdRegistry.getInstance().findById(intent.getStringExtra("UNIT_ID")).getConfig();
    }

    @Test
    public void creativesAreDownloadedShownByRankAndRebindAfterClose() throws Exception {
        // Port 0 binds a free port; base is built from the bound one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // .png paths get PNG. Every other path gets four bytes, the ASCII "GIF8".
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? PromoRulesTest.PNG : new byte[]{'G', 'I', 'F', '8'};
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Rank 1 is an image with frequency 1, rank 2 a video with frequency 9999, rank 3 a banner
        // gif and rank 4 a banner2 with icon and gif. The test expects ranks 1 to 3 downloaded on
        // the first load and rank 4 only after the first close.
        String json = "[" + PromoRulesTest.vital(1, 1, "com.other.one", base + "/v1.png") + ","
                + "{\"rank\":2,\"frequency\":9999,\"store_id\":\"com.other.two\",\"type\":\"vitial\",\"video_download_url\":\"" + base + "/v2.mp4\",\"video_click_url\":\"market://details?id=com.other.two&referrer=promo\"},"
                + "{\"rank\":3,\"frequency\":2,\"store_id\":\"com.other.three\",\"type\":\"banner\",\"gif_download_url\":\"" + base + "/b3.gif\"},"
                + "{\"rank\":4,\"frequency\":2,\"store_id\":\"com.other.four\",\"type\":\"banner2\",\"icon_download_url\":\"" + base + "/b4.png\",\"gif_download_url\":\"" + base + "/b4.gif\"}]";
        try {
            Application app = RuntimeEnvironment.getApplication();
            Bundle metaData = new Bundle();
            // The house interstitial slot is set up through manifest meta-data that carries UNIT.
            metaData.putString("Phone House Interstitial", "DFP_CUSTOM_PROMO:" + UNIT + ":10063170");
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
            // The list is served as custom-format text for UNIT and cleared in finally.
            StandIn.serveCustomFormatText(UNIT, json);
            MkSDK.init(app, app);
            BaseInternalManager.initAppDirs(app, null);
            // The game activity exists before any show, so show() has a host to start from.
            ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
            Activity host = game.get();

            AdsManager.getInstance().setup(AdsManager.AD_HOUSE_INTERSITIAL, false);
            HouseInterstitialAds.getInstance().setAdsListener(new AdsListener() {
                public void onAdsLoaded(AdType t) { events.add("loaded"); }
                public void onAdsFailed(AdType t, AdsErrorCode e) { events.add("failed"); }
                public void onAdsClicked(AdType t) { events.add("clicked"); }
                public void onAdsExpanded(AdType t) { events.add("expanded"); }
                public void onAdsCollapsed(AdType t) { events.add("collapsed"); }
            });
            AdsManager.getInstance().preloadAd(AdsManager.AD_HOUSE_INTERSITIAL);
            waitFor(() -> events.contains("loaded"));
            assertTrue(downloaded(base + "/v1.png") && downloaded(base + "/v2.mp4") && downloaded(base + "/b3.gif"));

            Intent intent = show(host);
            PromoConfig first = creative(intent);
            assertEquals(1, first.getRank());
            // The show is counted when it is picked, before the ad activity runs.
            assertEquals("frequency counted", 1, first.getShownCount());
            ActivityController<DfpCustomCrossVideoInterstitialActivity> ad = Robolectric.buildActivity(
                    DfpCustomCrossVideoInterstitialActivity.class, intent);
            // The game pauses before the ad is set up and resumes after close, as when the ad
            // activity covers it.
            game.pause();
            ad.setup();
            // 11 s of looper time lets the close countdown finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            View close = ad.get().findViewById(R.id.imageClose);
            assertEquals(View.VISIBLE, ad.get().findViewById(R.id.staicAdsContainer).getVisibility());
            assertEquals("close shown after the countdown", View.VISIBLE, close.getVisibility());
            close.performClick();
            ad.pause();
            game.resume();
            ad.stop().destroy();
            events.clear();
            // Close reports collapsed and starts a reload, which fetches the rank 4 assets.
            waitFor(() -> events.contains("collapsed") && events.contains("loaded"));
            assertTrue("next creative downloaded", downloaded(base + "/b4.png") && downloaded(base + "/b4.gif"));

            Thread.sleep(2000); // show() ignores calls within 2 s (wall clock) of the last one
            intent = show(host);
            // Rank 1 had frequency 1 and was shown once, so rank 2 comes next.
            assertEquals("rank 1 reached its frequency", 2, creative(intent).getRank());
            game.pause();
            DfpCustomCrossVideoInterstitialActivity video = Robolectric.buildActivity(DfpCustomCrossVideoInterstitialActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, video.findViewById(R.id.videoAdsContainer).getVisibility());
            events.clear();
            video.findViewById(R.id.videoAdsContainer).performClick();
            // The click URL's referrer gains a suffix for this unit: promo becomes promo-house.
            assertEquals("click goes to the store, with the unit's name", "market://details?id=com.other.two&referrer=promo-house", shadowOf(app).getNextStartedActivity().getDataString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The click reports clicked and finishes the ad activity within 1 s of looper time.
            assertTrue(events.contains("clicked") && video.isFinishing());
        } finally {
            // Stops the server, tears down the SDK and clears the served list, so no state leaks
            // into other tests.
            server.stop(0);
            MkSDK.destroy();
            StandIn.serveCustomFormatText(UNIT, null);
        }
    }
}
