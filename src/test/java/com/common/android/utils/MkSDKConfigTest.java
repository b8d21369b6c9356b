package com.common.android.utils;

import static com.common.android.utils.MkSDKTestSupport.app;
import static com.common.android.utils.MkSDKTestSupport.gameActivity;
import static com.common.android.utils.MkSDKTestSupport.metaData;
import static com.common.android.utils.MkSDKTestSupport.packageInfo;
import static com.common.android.utils.MkSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.base.BaseInternalManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Which config the start uses: remote (Firebase, or the CDN in China), else cached. */
@RunWith(RobolectricTestRunner.class)
public class MkSDKConfigTest {
    /**
     * Cached ads config; each test checks whether it or a remote config ends up in AdsManager.
     */
    private static final String CACHED = "{\"PHONE_INTERSTITIAL_IDS\":\"ADMOB:cached-interstitial\"}";
    private HttpServer server;
    private String requestedPath;

    @After
    public void tearDown() {
        MkSDK.destroy();
        // The Firebase server values are static; clear them so later tests start with none.
        FirebaseRemoteConfig.setServerValues(Map.of());
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void firebaseValuesReachTheSdkAndAreCachedForTheNextStart() throws Exception {
        Activity activity = gameActivity();
        BaseInternalManager.saveLocalValueToFile("remote_config", CACHED);
        FirebaseRemoteConfig.setServerValues(Map.of("disable_subscription", "0,1",
                "remote_config", "{\"PHONE_INTERSTITIAL_IDS\":\"ADMOB:firebase-interstitial\"}"));
        assertEquals("ADMOB:firebase-interstitial", startAndGetInterstitialIds(activity));
        // "0,1" disables subscription for 1; polled because the value is applied after the start
        // returns.
        assertTrue(waitFor(() -> InternalInterfaceManager.getInstance().isRemoteDisableSubscription(1)));

        // 下次启动取不到远程配置：使用缓存
        FirebaseRemoteConfig.setServerValues(Map.of());
        activity = gameActivity();
        // The Firebase config from the first start was cached over CACHED, so it survives a start
        // without Firebase values.
        assertEquals("ADMOB:firebase-interstitial", startAndGetInterstitialIds(activity));
        assertTrue(InternalInterfaceManager.getInstance().isRemoteDisableSubscription(1));
    }

    @Test
    public void remoteConfigWinsAndIsCached() throws Exception {
        Activity activity = gameActivity();
        BaseInternalManager.saveLocalValueToFile("remote_config", CACHED);
        serveChinaRemoteConfig(200, "{\"remote_config\":{\"PHONE_INTERSTITIAL_IDS\":\"ADMOB:remote-interstitial\"},"
                + "\"enable_ads_event\":\"1\",\"common_key3\":\"key-3\"}");

        assertEquals("ADMOB:remote-interstitial", startAndGetInterstitialIds(activity));
        // Request path is /gp/<package name>/<versionName>.json; versionName is set to 1.0 when
        // the server is set up.
        assertEquals("/gp/" + app().getPackageName() + "/1.0.json", requestedPath);
        assertTrue(BaseInternalManager.getLocalValueFromFile("remote_config").contains("ADMOB:remote-interstitial"));
        assertEquals("1", BaseInternalManager.getLocalValueFromSP("enable_ads_event"));
        assertEquals("key-3", InternalInterfaceManager.getInstance().getCommonKeyValueByIndex(3));
    }

    @Test
    public void remoteWithoutAdsConfigOrFailingUsesCached() throws Exception {
        Activity activity = gameActivity();
        BaseInternalManager.saveLocalValueToFile("remote_config", CACHED);
        // A remote response without remote_config leaves the cached ads config in use.
        serveChinaRemoteConfig(200, "{\"enable_ads_event\":\"0\"}");
        assertEquals("ADMOB:cached-interstitial", startAndGetInterstitialIds(activity));

        // Destroy the SDK and free the server so the second start runs fresh against a new server.
        MkSDK.destroy();
        server.stop(0);
        activity = gameActivity();
        serveChinaRemoteConfig(404, "");
        assertEquals("ADMOB:cached-interstitial", startAndGetInterstitialIds(activity));
    }

    /** A device in China: the remote config comes from the CDN, here a local server. */
    private void serveChinaRemoteConfig(int status, String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestedPath = exchange.getRequestURI().getPath();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // With these settings the start treats the device as in China and fetches from
        // RemoteConfigCdnUrl.
        metaData().putString("RemoteConfigCdnUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        metaData().putString("Need_Real_CN_Check", "true");
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("cn");
        packageInfo().versionName = "1.0";
    }

    private String startAndGetInterstitialIds(Activity activity) throws Exception {
        new MkSDK.Builder(activity).setApplication(app()).needIAP(false).build();
        MkSDK.getInstance().preProcess(activity);
        // Network ready is the point by which the remote or cached config has been applied.
        assertTrue(waitFor(() -> InternalInterfaceManager.getInstance().isNetworkIsReady()));
        return AdsManager.getInstance().getRemoteConfig().getPhoneInterstitialIds();
    }
}
