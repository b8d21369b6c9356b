package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.common.android.ads.platform.multiple.promoad.CachedCreativeData;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import app.promo.data.PromoConfig;

/**
 * Promo creative rules: readiness, picking by rank, the 24-hour list cache, download retries and
 * release per key.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoRulesTest {
    /**
     * Image body the local servers send for .png paths.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private Application app;

    /**
     * One "vitial" creative as JSON. Its click URL is the store page of storeId.
     */
    static String vital(int rank, int frequency, String storeId, String imageUrl) {
        return "{\"rank\":" + rank + ",\"frequency\":" + frequency + ",\"store_id\":\"" + storeId
                + "\",\"type\":\"vitial\",\"image_download_url\":\"" + imageUrl + "\",\"image_click_url\":\"market://details?id=" + storeId + "\"}";
    }

    /**
     * Fakes a downloaded asset at the path the SDK checks, MD5(url) + extension. Only the file's
     * existence matters where this is used.
     */
    static void cacheFile(String url) throws Exception {
        File file = new File(BaseInternalManager.APP_FILES_DIR, MD5Util.getValueEncodeByMD5(url) + AppUtils.getFileExtFromUrl(url));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /**
     * The creative list saved under the ad unit id.
     */
    static CachedCreativeData saved(String adUnitId) {
        return new Gson().fromJson(BaseInternalManager.getLocalValueFromFile(adUnitId), CachedCreativeData.class);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CustomActivityManager.getInstance().setApplication(app);
        BaseInternalManager.initAppDirs(app, null);
        // The files dir must exist before cacheFile writes to it.
        BaseInternalManager.APP_FILES_DIR.mkdirs();
    }

    @Test
    public void displayableAndReadyFollowTheFileFrequencyInstallAndLoadLimit() throws Exception {
        // With frequency 2 the creative is ready after 1 show and not after 2. Ready also needs
        // the asset on disk, while displayable does not.
        PromoConfig ad = new Gson().fromJson(vital(1, 2, "com.other.a", "http://h/a.png"), PromoConfig.class);
        assertTrue(ad.isDisplayable());
        assertFalse("asset not downloaded", ad.isReadyToDisplay());
        cacheFile("http://h/a.png");
        assertTrue(ad.isReadyToDisplay());
        ad.incrementShownCount();
        assertTrue(ad.isReadyToDisplay());
        ad.incrementShownCount();
        assertFalse("frequency reached", ad.isReadyToDisplay());
        assertFalse(ad.isDisplayable());

        // Frequency 9999 means no cap: still ready after 20000 shows. Marking it clicked ends
        // that.
        PromoConfig unlimited = new Gson().fromJson(vital(1, 9999, "com.other.b", "http://h/a.png"), PromoConfig.class);
        for (int i = 0; i < 20000; i++) unlimited.incrementShownCount();
        assertTrue(unlimited.isReadyToDisplay());
        unlimited.setClicked(true);
        assertFalse("installed app", unlimited.isReadyToDisplay());
        assertFalse(unlimited.isDisplayable());

        PromoConfig failing = new Gson().fromJson(vital(1, 5, "com.other.c", "http://h/c.png"), PromoConfig.class);
        // Three failed loads keep a creative displayable; the fourth does not.
        for (int i = 0; i < 3; i++) failing.incrementLoadCount();
        assertTrue("three retries allowed", failing.isDisplayable());
        failing.incrementLoadCount();
        assertFalse(failing.isDisplayable());
    }

    @Test
    public void pickTakesAReadyCreativeOfTheBestRank() throws Exception {
        cacheFile("http://h/r2.png");
        cacheFile("http://h/r3.png");
        PromoAdManager manager = new PromoAdManager();
        // Ranks given out of order as 1, 3, 2. Rank 1 has no cached file, so picks go rank 2, then
        // rank 3, then null once each has had its single show.
        manager.setupPreloader("interstitial_", "[" + vital(1, 1, "com.other.r1", "http://h/r1.png") + ","
                + vital(3, 1, "com.other.r3", "http://h/r3.png") + "," + vital(2, 1, "com.other.r2", "http://h/r2.png") + "]", "/1/pick");
        PromoConfig first = manager.pickFromPreCached("test");
        assertEquals("rank 1 is not downloaded", 2, first.getRank());
        first.incrementShownCount();
        PromoConfig second = manager.pickFromPreCached("test");
        assertEquals(3, second.getRank());
        second.incrementShownCount();
        assertNull(manager.pickFromPreCached("test"));

        PromoConfig ready = new Gson().fromJson(vital(1, 1, "com.other.x", "http://h/r2.png"), PromoConfig.class);
        PromoConfig notReady = new Gson().fromJson(vital(1, 1, "com.other.y", "http://h/none.png"), PromoConfig.class);
        // Repeated because the pick is random; the one ready creative must win every time.
        for (int i = 0; i < 10; i++) {
            assertSame(ready, manager.pickRandomAd(new ArrayList<>(Arrays.asList(notReady, ready))));
        }
        assertNull(manager.pickRandomAd(new ArrayList<>(Arrays.asList(notReady))));
    }

    @Test
    public void listIsReusedWithin24HoursAndOnlyNewCreativesAreAdded() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.other.installed";
        // An installed app's creative counts as clicked.
        shadowOf(app.getPackageManager()).installPackage(installed);
        String a = vital(1, 3, "com.other.a", "http://h/a.png");
        String b = vital(2, 3, "com.other.b", "http://h/b.png");
        String id = "/1/cache";

        cacheFile("http://h/a.png");
        PromoAdManager first = new PromoAdManager();
        // Four in, three kept: the host's own package is dropped, and the installed app sits at
        // index 2.
        first.setupPreloader("interstitial_", "[" + a + "," + b + "," + vital(1, 3, app.getPackageName(), "http://h/own.png")
                + "," + vital(1, 3, "com.other.installed", "http://h/i.png") + "]", id);
        CachedCreativeData data = saved(id);
        assertEquals("own package left out", 3, data.cachedDfpCustomPromoList.size());
        assertTrue("installed app counted as clicked", data.cachedDfpCustomPromoList.get(2).isClicked());
        PromoConfig shown = first.pickFromPreCached("test");
        shown.incrementShownCount(); // as AdController.showPromoAd counts a show
        first.onAdConsumed(shown);
        // The save after onAdConsumed is asynchronous. Polls up to 1 s until the shown count
        // reaches the file.
        for (int i = 0; i < 100 && saved(id).cachedDfpCustomPromoList.get(0).getShownCount() == 0; i++) Thread.sleep(10);

        // Same id within 24 h: cached a keeps its uuid and shown count, and the new c is added at
        // index 2.
        new PromoAdManager().setupPreloader("interstitial_", "[" + a + "," + b + "," + vital(3, 3, "com.other.c", "http://h/c.png") + "]", id);
        data = saved(id);
        assertEquals(3, data.cachedDfpCustomPromoList.size());
        PromoConfig kept = data.cachedDfpCustomPromoList.get(0);
        assertEquals("cached creative reused", shown.getUuid(), kept.getUuid());
        assertEquals(1, kept.getShownCount());
        assertEquals("com.other.c", data.cachedDfpCustomPromoList.get(2).getStoreId());

        // Back-dates the save by 25 h (25 × 3600 × 1000 = 90,000,000 ms), past the 24 h limit, so
        // the next setup replaces the list with fresh entries.
        BaseInternalManager.saveLocalValueToSP(id + "_TIME", "" + (System.currentTimeMillis() - 25 * 3600 * 1000L));
        new PromoAdManager().setupPreloader("interstitial_", "[" + a + "]", id);
        data = saved(id);
        assertEquals(1, data.cachedDfpCustomPromoList.size());
        assertNotEquals("expired list replaced", shown.getUuid(), data.cachedDfpCustomPromoList.get(0).getUuid());
        assertEquals(0, data.cachedDfpCustomPromoList.get(0).getShownCount());
    }

    @Test
    public void failedAssetIsRetriedUpToTheLimitThenSkipped() throws Exception {
        // /ok.png returns PNG with 200. Every other path returns 404 with no body (length -1) and
        // counts a miss. /bad.png has its own context, which HttpServer prefers as the longer
        // match.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger misses = new AtomicInteger();
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/ok.png");
            if (!found) misses.incrementAndGet();
            byte[] body = found ? PNG : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/bad.png", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            PromoAdManager manager = new PromoAdManager();
            manager.setupPreloader("interstitial_", "[" + vital(1, 5, "com.other.bad", base + "/gone.png") + ","
                    + vital(2, 5, "com.other.ok", base + "/ok.png") + "]", "/1/retry");
            // Six triggers, but the missing rank 1 asset is asked for only in rounds 1 to 4
            // (min(round, 4)): one try and three retries. After that it is skipped and rank 2
            // becomes the current ad.
            for (int round = 1; round <= 6; round++) {
                manager.setTrigger("interstitial_");
                // About 600 ms per round for the download, idling the main looper for its
                // callbacks.
                for (int i = 0; i < 60; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals("round " + round, Math.min(round, 4), misses.get());
            }
            assertEquals(2, manager.getCurrentAd().getRank());

            // a corrupt image is not kept as cached; a banner2 without its icon is not ready
            ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
            PromoAdManager corrupt = new PromoAdManager();
            // /bad.png answers 200 with three bytes that are not an image. Once invalid data is
            // rejected, the file must be removed and no ad picked.
            corrupt.setupPreloader("interstitial_", "[" + vital(1, 5, "com.other.corrupt", base + "/bad.png") + "]", "/1/corrupt");
            corrupt.setTrigger("interstitial_");
            // Its icon path returns 404. That counts as a load failure but does not dismiss the
            // creative.
            PromoConfig banner2 = new Gson().fromJson("{\"type\":\"banner2\",\"icon_download_url\":\"" + base
                    + "/icon.png\",\"gif_download_url\":\"" + base + "/ok.png\"}", PromoConfig.class);
            manager.handleDownloadResult(banner2);
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(corrupt.getCurrentAd());
            assertFalse(new File(BaseInternalManager.APP_FILES_DIR, MD5Util.getValueEncodeByMD5(base + "/bad.png") + ".png").exists());
            assertTrue("icon failure counted", banner2.getLoadCount() > 0);
            assertFalse(banner2.isDismissed());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void releasingOneKeyKeepsTheOthersAndAListenerJoinsAnEmptyManager() {
        // Releasing /1/a must leave /1/b's creative and its enabled flag intact.
        PromoCreativeManager.getInstance().handleCreative("interstitial_", "/1/a", "[" + vital(1, 1, "com.other.a", "http://h/a.png") + "]", null);
        PromoCreativeManager.getInstance().handleCreative("interstitial_", "/1/b", "[" + vital(1, 1, "com.other.b", "http://h/b.png") + "]", null);
        PromoCreativeManager.getInstance().enableKey("/1/b");
        PromoCreativeManager.release("/1/a");
        assertNull(PromoCreativeManager.getInstance().getCreativeByKey("/1/a"));
        assertNotNull(PromoCreativeManager.getInstance().getCreativeByKey("/1/b"));
        assertTrue(PromoCreativeManager.getInstance().isEnabled("/1/b"));
        PromoCreativeManager.release("/1/b");

        PromoAdManager empty = new PromoAdManager();
        // An empty list; adding a listener afterwards must not throw.
        empty.setupPreloader("interstitial_", "", "/1/empty");
        empty.addListener(new PromoCreativeListener() {
            public String getKey() { return "interstitial_"; }
            public void onReady(PromoConfig ad, String key) { }
            public void onReadyFlagged(PromoConfig ad, String key, boolean flag) { }
        });
    }
}
