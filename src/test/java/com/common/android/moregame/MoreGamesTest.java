package com.common.android.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.BaseInternalManager;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.utils.AppUtils;
import com.common.android.utils.MD5Util;
import com.common.android.utils.MkSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs MoreGames against a local HTTP server that serves the bytes put in files and counts
 * requests per path in hits.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
    private Application app;
    private HttpServer server;
    private String base;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final AtomicInteger downloaded = new AtomicInteger();
    private final AtomicInteger appeared = new AtomicInteger();
    private final AtomicInteger disappeared = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BaseInternalManager.initAppDirs(app, null);
        AppPlateform.setPlateform(1);
        // An earlier test may leave MkSDK initialized; destroy it first so init starts from
        // scratch.
        if (MkSDK.checkSDKInited()) {
            MkSDK.destroy();
        }
        MkSDK.init(app, app);
        // Port 0 lets the OS pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            byte[] body = files.get(path);
            // Unregistered paths get 404, and -1 tells HttpServer there is no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (MoreGames.getInstance() != null) {
            MoreGames.getInstance().destroy();
        }
        MkSDK.destroy();
        // Glide keeps a static instance; tear it down so the next test builds a new one.
        Glide.tearDown();
    }

    @Test
    public void downloadsIconsShowsScreenAndClickOpensStore() throws Exception {
        files.put("/btn_moregame.png", png());
        files.put("/icon1.png", png());
        files.put("/icon2.png", png());
        // Three apps but only two icon URLs: com.game.three reuses icon1.
        BaseInternalManager.saveLocalValueToFile("more_games", "{\"btn_img\":\"" + base + "/btn_moregame.png\",\"apps\":["
                + app("com.game.one", "/icon1.png", "one") + "," + app("com.game.two", "/icon2.png", "two") + ","
                + app("com.game.three", "/icon1.png", "three") + "]}");
        MoreGames moreGames = startMoreGames(MoreGames.LOAD_REMOTE);

        waitFor(() -> downloaded.get() > 0);
        // Extra wait so a second, unwanted download callback would arrive before the count is
        // checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloaded.get());
        // icon1 is listed twice but fetched once, so downloads happen per URL.
        assertEquals(1, hits.get("/icon1.png").get());
        assertEquals(1, hits.get("/icon2.png").get());
        assertTrue(new File(moreGames.getButtonImagePath()).exists());
        String icon1 = cachedPath(base + "/icon1.png"), icon2 = cachedPath(base + "/icon2.png");
        // Icon paths follow app order and keep the duplicate entry.
        assertEquals(Arrays.asList(icon1, icon2, icon1), moreGames.getIconsPath());
        assertTrue(new File(icon1).exists() && new File(icon2).exists());

        moreGames.show(MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
        assertEquals(1, appeared.get());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreGamesActivityForJNI.class.getName(), screen.getComponent().getClassName());
        ActivityController<MoreGamesActivityForJNI> controller = Robolectric.buildActivity(MoreGamesActivityForJNI.class, screen).setup();
        ViewGroup root = (ViewGroup) controller.get().findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) root.getChildAt(0);
        // The content view's second child holds the icon row, and its first child is the close
        // control clicked below.
        ViewGroup icons = (ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertEquals(3, icons.getChildCount());
        assertNotNull(((ImageView) icons.getChildAt(1)).getDrawable());

        icons.getChildAt(1).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // utm_campaign is the app's icon_name plus "-btn", URL-encoded inside the referrer.
        assertEquals("market://details?id=com.game.two&referrer=utm_source%3Dmoregame%26utm_medium%3Dmoregame%26utm_campaign%3Dtwo-btn",
                store.getDataString());

        content.getChildAt(0).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, disappeared.get());
    }

    @Test
    public void withoutJsonTheBundledFileIsUsed() {
        MoreGames moreGames = startMoreGames(MoreGames.LOAD_REMOTE);
        shadowOf(Looper.getMainLooper()).idle();

        // With no saved JSON the bundled list is used, and the callback fires once the main looper
        // idles, without a network request.
        assertEquals(1, downloaded.get());
        assertEquals(Arrays.asList(cachedPath("https://moregame-cdn.example/bundled1.png"),
                cachedPath("https://moregame-cdn.example/bundled2.png")), moreGames.getIconsPath());
    }

    @Test
    public void emptyButtonImageFallsBackToTheBundledFile() throws Exception {
        files.put("/icon1.png", png());
        // An empty btn_img makes the whole bundled list win, icons included, even though the JSON
        // has an app.
        BaseInternalManager.saveLocalValueToFile("more_games", "{\"btn_img\":\"\",\"apps\":[" + app("com.game.one", "/icon1.png", "one") + "]}");
        MoreGames moreGames = startMoreGames(MoreGames.LOAD_REMOTE);

        waitFor(() -> downloaded.get() > 0);
        assertEquals(Arrays.asList(cachedPath("https://moregame-cdn.example/bundled1.png"),
                cachedPath("https://moregame-cdn.example/bundled2.png")), moreGames.getIconsPath());
    }

    @Test
    public void localLoadMapsUrlsToFilesDirByMd5AndImageSuffix() {
        // LOAD_LOCAL only maps URLs to cache paths. The extension is taken from the URL in lower
        // case, with the query string dropped (btn_a.PNG?v=2 → .png).
        BaseInternalManager.saveLocalValueToFile("more_games", "{\"btn_img\":\"https://cdn.example/btn_a.PNG?v=2\",\"apps\":["
                + "{\"bundle_id\":\"a\",\"icon\":\"https://cdn.example/a.jpeg\"},{\"bundle_id\":\"b\",\"icon\":\"https://cdn.example/b.webp\"},"
                + "{\"bundle_id\":\"c\",\"icon\":\"https://cdn.example/a.jpeg\"},{\"bundle_id\":\"d\",\"icon\":\"icons/d.png\"}]}");
        MoreGames moreGames = startMoreGames(MoreGames.LOAD_LOCAL);
        shadowOf(Looper.getMainLooper()).idle();

        String dir = app.getFilesDir().getAbsolutePath() + File.separator;
        assertEquals(dir + MD5Util.getValueEncodeByMD5("https://cdn.example/btn_a.PNG?v=2") + ".png", moreGames.getButtonImagePath());
        String a = dir + MD5Util.getValueEncodeByMD5("https://cdn.example/a.jpeg") + ".jpeg";
        // .webp gets no suffix, and the relative path icons/d.png is kept as given.
        assertEquals(Arrays.asList(a, dir + MD5Util.getValueEncodeByMD5("https://cdn.example/b.webp"), a, "icons/d.png"),
                moreGames.getIconsPath());
        assertEquals(1, downloaded.get());
        // App c shares a's icon URL, so deduplication leaves three apps, with b still second.
        assertEquals(3, moreGames.moreGameBean.getDeduplicatedApps().size());
        assertEquals("b", moreGames.moreGameBean.getDeduplicatedApps().get(1).bundle_id);
    }

    @Test
    public void pictureCheckNeedsImageBytesMatchingTheSuffix() throws Exception {
        // A file passes only when its bytes are an image matching its suffix: PNG bytes fail under
        // .jpg, and text fails under .png.
        assertTrue(MoreGames.isPicFormatRight(write("a.png", png())));
        assertFalse(MoreGames.isPicFormatRight(write("b.jpg", png())));
        assertFalse(MoreGames.isPicFormatRight(write("c.png", "text".getBytes())));
    }

    private MoreGames startMoreGames(int loadType) {
        MoreGames moreGames = MoreGames.getInstance(app, 32);
        moreGames.setListener(new MoreGameListener() {
            @Override
            public void onMoreGameIconDowloaded() {
                downloaded.incrementAndGet();
            }

            @Override
            public void onMoreGameDidAppeared() {
                appeared.incrementAndGet();
            }

            @Override
            public void onMoreGameDidDisappeared() {
                disappeared.incrementAndGet();
            }
        });
        moreGames.download(loadType);
        return moreGames;
    }

    private String app(String bundleId, String icon, String iconName) {
        return "{\"bundle_id\":\"" + bundleId + "\",\"icon\":\"" + base + icon + "\",\"icon_name\":\"" + iconName + "\"}";
    }

    private String cachedPath(String url) {
        // Mirrors the cache name MoreGames uses: files dir + MD5 of the full URL + the URL's
        // extension.
        return app.getFilesDir().getAbsolutePath() + File.separator + MD5Util.getValueEncodeByMD5(url) + AppUtils.getFileExtFromUrl(url);
    }

    private String write(String name, byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getAbsolutePath();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 8×8 PNG, so format checks see valid image bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 × 50 ms (10 s) and drains the main looper each round so posted callbacks
        // run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
