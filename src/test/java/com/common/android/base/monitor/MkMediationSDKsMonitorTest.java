package com.common.android.base.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.MkSDK;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandIn;
import com.jirbo.adcolony.AdColonyAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** Mediation init (job 6): AdMob's CLD config names the adapters; exactly their init utils start, and their extras ride on the next AdMob request. */
@RunWith(RobolectricTestRunner.class)
public class MkMediationSDKsMonitorTest {

    @Test
    public void cldAdaptersStartTheirInitUtilsWhoseExtrasGoOnTheNextRequest() throws Exception {
        StringBuilder query = new StringBuilder();
        // Port 0 lets the system pick a free port, which is read back when the CLD URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getconfig/pubsetting", exchange -> {
            // The raw query is kept so the test can check how the URL template was filled.
            query.append(exchange.getRequestURI().getRawQuery());
            // Only the Unity and AdColony adapters are named. Vungle, Fyber and IronSource have
            // init utils in meta-data but must not start.
            byte[] body = ("{\"initializerSettings\":{\"config\":{"
                    + "\"com.google.ads.mediation.unity.UnityMediationAdapter\":{\"gameId\":\"1234567\"},"
                    + "\"com.google.ads.mediation.adcolony.AdColonyMediationAdapter\":{}}}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Bundle metaData = new Bundle();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
            metaData.putString("ADMOB_APP_ID", "ca-app-pub-1234567890123456~1234567890");
            // %1$s, %2$s and %3$d take the client, app code and mode. The app id
            // "ca-app-pub-1234567890123456~1234567890" splits at "~" into client
            // "ca-app-pub-1234567890123456" and admob_appcc "1234567890", with cld_mode=1.
            metaData.putString("ADMOB_CLD_URL", "http://127.0.0.1:" + server.getAddress().getPort()
                    + "/getconfig/pubsetting?client=%1$s&admob_appcc=%2$s&cld_mode=%3$d");
            metaData.putString("UNITY-InitializerClassName", "com.common.android.mkunityadsadapter.MkUnityAdsMediationSDKInitUtil");
            metaData.putString("ADCOLONY-InitializerClassName", "com.common.android.mkadcolonyadapter.MkAdColonyMediationSDKInitUtil");
            metaData.putString("VUNGLE-InitializerClassName", "com.common.android.mkvungleplugin.MkVungleMediationSDKInitUtil");
            metaData.putString("FYBER-InitializerClassName", "com.common.android.mkfyberplugin.MkFyberMediationSDKInitUtil");
            metaData.putString("IRON_SOURCE-InitializerClassName", "com.common.android.mkironsourceadapter.MkIronSourceMediationSDKInitUtil");
            metaData.putString("Phone Rewarded", "ADMOB:ca-app-pub-1/2");
            try { MkSDK.getInstance(); } catch (RuntimeException e) { new MkSDK.Builder(app).setApplication(app).build(); }
            AdsManager.destroy();
            // The monitor and the extras map are static and keep entries from earlier tests, so
            // both start empty here.
            MkMediationSDKsMonitor.getInstance().initUtils.clear();
            BaseApplication.getAdNetworkExtraBundles().clear();
            Robolectric.buildActivity(Activity.class).setup();

            AdsManager.getInstance().init3rdPartyAdsSDKsForGMA();
            // Waits up to 100 × 50 ms = 5 s for both init utils. The looper runs each round
            // because results are posted to the main thread.
            for (int i = 0; i < 100 && MkMediationSDKsMonitor.getInstance().initUtils.size() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("client=ca-app-pub-1234567890123456&admob_appcc=1234567890&cld_mode=1", query.toString());
            assertEquals(new HashSet<>(Arrays.asList("UNITY-", "ADCOLONY-")), MkMediationSDKsMonitor.getInstance().initUtils.keySet());
            // Extras are keyed by the AdMob adapter class each started init util belongs to.
            assertEquals(new HashSet<>(Arrays.asList(UnityAdapter.class, AdColonyAdapter.class)), BaseApplication.getAdNetworkExtraBundles().keySet());

            AdsManager.getInstance().setup(AdsManager.AD_REWARDED, true);
            AdsManager.getInstance().preloadAd(AdType.AdTypeRewardedAds.getValue());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The last AdRequest comes from the rewarded preload above, made after the extras were
            // registered.
            AdRequest request = StandIn.getLastAdRequest();
            assertNotNull(request.getNetworkExtrasBundle(UnityAdapter.class));
            assertNotNull(request.getNetworkExtrasBundle(AdColonyAdapter.class));
            // Vungle has an init util class in meta-data but is absent from the CLD config, so its
            // extras are absent from the request.
            assertNull(request.getNetworkExtrasBundle(com.vungle.mediation.VungleAdapter.class));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound. 0 means no
            // wait.
            server.stop(0);
        }
    }
}
