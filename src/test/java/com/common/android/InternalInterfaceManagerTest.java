package com.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.MkSDK;
import com.common.android.view.InnerWebViewActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InternalInterfaceManagerTest {
    /**
     * Messages can arrive from worker threads while waitForUnity iterates, hence a copy-on-write
     * list.
     */
    private final List<String> unity = new CopyOnWriteArrayList<>();
    private Application app;
    private Activity activity;
    private InternalInterfaceManager iim;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        new MkSDK.Builder(app).setApplication(app).appPlatform(4).needAds(false).needIAP(false)
                .needAnalytics(false).needDataSync(false).build();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        iim = InternalInterfaceManager.getInstance();
        iim.setGameObjectName("Game");
        iim.setUnityMessageListener((go, method, msg) -> unity.add(go + "." + method + ":" + msg));
    }

    @After
    public void tearDown() {
        // MkSDK is a singleton; destroying it lets the next setUp build a fresh one.
        MkSDK.destroy();
        // The platform is kept statically, so it is put back to 1 rather than left at 4 or
        // whatever a test set.
        AppPlateform.setPlateform(1);
        // The audio source and store version code are static shadow state and would leak into
        // later tests.
        ShadowAudioRecord.clearSource();
        AppUpdateManager.setStoreVersionCode(0);
    }

    /**
     * Polls 500 times with a 10 ms sleep, about 5 seconds. Each round idles the main looper so
     * posted callbacks run, then returns the text after the first message with the prefix.
     */
    private String waitForUnity(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String m : unity) if (m.startsWith(prefix)) return m.substring(prefix.length());
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + unity);
    }

    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void appUpdateCheckReachesUnityAndAndroidListener() throws Exception {
        // Installed versionCode is 7. With no store version the answer is false; store version 8
        // is newer, so the answer becomes true.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        iim.checkAppVersion();
        assertEquals("false", waitForUnity("Game.OnNeedUpgradeVersion:")); // 商店中没有版本
        unity.clear();
        AppUpdateManager.setStoreVersionCode(8);
        iim.checkAppVersion();
        assertEquals("true", waitForUnity("Game.OnNeedUpgradeVersion:"));

        // With platform 1 the answer goes to the listener set below. A store version equal to the
        // installed one means no upgrade.
        AppPlateform.setPlateform(1);
        AppUpdateManager.setStoreVersionCode(7); // 与已安装的相同
        // A one-element array lets the lambda hand its answer out.
        Boolean[] answer = new Boolean[1];
        iim.setAppUpdateListener(needUpgrade -> answer[0] = needUpgrade);
        iim.checkAppVersion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, answer[0]);
    }

    @Test
    public void notificationSettingIsOpenedWhenOffAndStatusSavedOnReturn() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(iim.getUserNotificationStatus());

        iim.enableNotification();
        ShadowActivity.IntentForResult settings = nextForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(app.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(InternalInterfaceManager.REQ_CODE_APP_NOTIFICATION, settings.requestCode);

        shadowOf(nm).setNotificationsEnabled(true); // the user switched them on
        // The result code is not what counts. Status is re-read from NotificationManager on
        // return, so RESULT_CANCELED still saves "on".
        iim.handleActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(iim.getUserNotificationStatus());

        iim.enableNotification(); // already on: no settings page
        assertNull(nextForResult());
    }

    @Test
    public void shareImageAndVideoToPackageAndReportSuccess() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        Uri media = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // The bytes written to the image row with id 1 land in saved, so the test can compare them
        // with the input.
        shadowOf(app.getContentResolver()).registerOutputStream(media, saved);
        iim.shareImageTo(0, new byte[]{1, 2, 3}, "com.example.chat", "my drawing");
        assertArrayEquals(new byte[]{1, 2, 3}, saved.toByteArray());
        ShadowActivity.IntentForResult share = nextForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("image/png", share.intent.getType());
        assertEquals("com.example.chat", share.intent.getPackage());
        assertEquals("my drawing", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(media, share.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        iim.handleActivityResult(share.requestCode, Activity.RESULT_OK, null);
        // share_type echoes the first argument given to shareImageTo.
        assertEquals("{\"share_type\":\"0\"}", waitForUnity("Game.OnShareSuccessed:"));

        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2"), new ByteArrayOutputStream());
        iim.shareVideoTo(1, new byte[]{9}, null, "clip"); // no package: system chooser
        Intent chooser = nextForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        iim.shareVideoTo(1, new byte[0], "com.example.chat", "empty"); // nothing to share
        assertNull(nextForResult());
    }

    @Test
    public void openUrlInAppShowsPageAndSkipsEmptyUrl() {
        iim.openUrlInAPP("");
        assertNull(shadowOf(app).getNextStartedActivity());

        iim.openUrlInAPP("http://127.0.0.1/privacy.html");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(InnerWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page is built from the started intent. Its WebView is the first child of the content
        // view.
        InnerWebViewActivity web = Robolectric.buildActivity(InnerWebViewActivity.class, page).setup().get();
        assertEquals("http://127.0.0.1/privacy.html",
                shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void rateMailAndToastHelpersGoThroughSystemFunction() {
        assertFalse(iim.isRated());
        iim.rateUsInApp();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // rateUsInApp marks the app as rated once the store page is opened.
        assertTrue(iim.isRated());
        iim.sendMailByIntent("help@studio.example", "Hi");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:help@studio.example", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        iim.makeToast("saved");
        // The toast is posted to the main looper; idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailWithFileOrAssetPictureOpensChooserWithReadableUri() throws Exception {
        File shot = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        iim.sendEmailAndFilePic("help@studio.example", "Hi", shot.getAbsolutePath());
        assertEquals(3, attachedBytes().length);
        iim.sendEmailAndAssetPic("help@studio.example", "Hi", "moregames.json");
        // The asset comes from the test assets folder; it is compared by length only.
        assertEquals(new File("src/test/assets/moregames.json").length(), attachedBytes().length);
    }

    private byte[] attachedBytes() throws Exception {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI, not a file path, lets the receiving app read the attachment through the
        // resolver.
        assertEquals("content", uri.getScheme());
        return app.getContentResolver().openInputStream(uri).readAllBytes(); // Robolectric fails to close it
    }

    @Test
    public void rateUsAsksFirstOnlyWhenBuiltWithTheDialog() {
        // Built without the rate dialog, rateUs goes straight to the store page.
        iim.rateUs();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        MkSDK.destroy();
        new MkSDK.Builder(app).setApplication(app).needRateUsDialog(true).needAds(false).needIAP(false)
                .needAnalytics(false).needDataSync(false).build();
        Robolectric.buildActivity(Activity.class).setup();
        iim.rateUs();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // With the dialog, nothing is started until the user answers it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A provider answering the album query with one file path. */
    public static class Album extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedImageIsSavedAndItsPathSentOrEmptyWhenCancelledOrUnreadable() throws Exception {
        iim.selectImageFromAlbum();
        ShadowActivity.IntentForResult pick = nextForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(InternalInterfaceManager.REQ_CODE_SELECT_PIC, pick.requestCode);

        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 PNG, so decoding the picked file succeeds.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Album.path = photo.getAbsolutePath();
        // The authority matches the picked URI below, so the query reaches Album.
        Robolectric.setupContentProvider(Album.class, "test.album");
        Intent picked = new Intent().setData(Uri.parse("content://test.album/1"));
        iim.handleActivityResult(pick.requestCode, Activity.RESULT_OK, picked);
        String path = new JSONObject(waitForUnity("Game.OnPickImageFinished:")).getString("path");
        // The picked image is saved as a non-empty copy named selected.png, and that path is sent.
        assertTrue(path, path.endsWith("/selected.png") && new File(path).length() > 0);
        // -1000 is the id of the waiting overlay.
        assertNull(activity.findViewById(-1000)); // the waiting overlay is gone

        unity.clear();
        iim.handleActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("{\"path\":\"\"}", waitForUnity("Game.OnPickImageFinished:"));

        unity.clear();
        // an item the album can no longer find
        iim.handleActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gone/1")));
        assertEquals("{\"path\":\"\"}", waitForUnity("Game.OnPickImageFinished:"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(-1000)); // 失败时遮罩也要去掉
    }

    @Test
    public void microphoneBlowIsDetectedOnceAndStopEndsRecording() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // An array so the source, read on the recording thread, sees the change made below.
        byte[] level = {5};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                // Every sample is set to the level. 5 is answered as a blow, 0 as silence.
                Arrays.fill(data, offset, offset + size, level[0]);
                return size;
            }
        });
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from the recording thread; the old handler is put back further down.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        iim.startToCheckMicrophone();
        JSONObject blowed = new JSONObject(waitForUnity("Game.MicrophoneStatusInfo:"));
        assertEquals("BLOWED", blowed.getString("status"));
        // Gives the recorder time to send anything more; a single message shows it stopped.
        Thread.sleep(200);
        assertEquals(1, unity.size()); // recording stopped after the blow

        unity.clear();
        level[0] = 0; // silence: keeps listening
        iim.startToCheckMicrophone();
        while (reads.get() < 10) Thread.sleep(10);
        iim.stopCheckingMicrophone();
        int stoppedAt = reads.get();
        Thread.sleep(200);
        assertTrue(reads.get() <= stoppedAt + 1); // 最多还有一次正在进行的读取
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(List.of(), died); // 停止时读取线程不能崩溃

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        iim.startToCheckMicrophone();
        android.app.Fragment asker = activity.getFragmentManager().findFragmentByTag("PermissionHelper");
        // Answers the permission fragment directly with a denial for RECORD_AUDIO.
        asker.onRequestPermissionsResult(171, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"status\":\"FAILED\",\"value\":-1,\"msg\":\"PermissionDenied\"}",
                waitForUnity("Game.MicrophoneStatusInfo:"));
    }

    @Test
    public void subscriptionFlagsAndCommonKeysComeFromSavedConfig() {
        assertFalse(iim.isRemoteDisableSubscription(0)); // nothing saved yet
        // Flags are comma-separated and indexed by subscription; 1 means disabled. Any index
        // outside 0..2 gives false.
        BaseInternalManager.saveLocalValueToSP("disable_subscription", "0,1,0");
        assertFalse(iim.isRemoteDisableSubscription(0));
        assertTrue(iim.isRemoteDisableSubscription(1));
        assertFalse(iim.isRemoteDisableSubscription(3)); // out of range
        assertFalse(iim.isRemoteDisableSubscription(-1));

        // The main key is stored as "common_key" and the others carry their index as a suffix.
        BaseInternalManager.saveLocalValueToFile("common_key", "{\"k\":0}");
        BaseInternalManager.saveLocalValueToFile("common_key3", "{\"k\":3}");
        assertEquals("{\"k\":0}", iim.getCommonKeyValue());
        assertEquals("{\"k\":3}", iim.getCommonKeyValueByIndex(3));
        assertEquals("{\"k\":0}", iim.getCommonKeyValueByIndex(11)); // out of range: the main key
        // Index 4 is in range, but nothing was saved there, so the result is null.
        assertNull(iim.getCommonKeyValueByIndex(4));
    }

    @Test
    public void isCNOnlyWhenAskedForAndInChina() {
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        TimeZone zone = TimeZone.getDefault();
        try {
            // isCN needs three things: the Shanghai zone, automatic time zone on, and
            // Need_Real_CN_Check set to "true".
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
            assertFalse(iim.isCN()); // check not asked for
            self.applicationInfo.metaData = new Bundle();
            self.applicationInfo.metaData.putString("Need_Real_CN_Check", "true");
            assertTrue(iim.isCN());
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            assertFalse(iim.isCN());
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void unityExceptionIsRecordedWithItsStackUnlessEmptyOrDisabled() {
        // Count before recording, to check that exactly one exception is added.
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        iim.recordUnityException("NullReferenceException", "no player",
                "Game.Player:Jump () (at Assets/Scripts/Player.cs:42)\nGame.Input:Update ()");
        List<Throwable> now = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        assertEquals(recorded.size() + 1, now.size());
        Throwable e = now.get(now.size() - 1);
        // The message is the type and the message joined by a colon.
        assertEquals("NullReferenceException:no player", e.getMessage());
        assertEquals(new StackTraceElement("Game.Player", "Jump", "Assets/Scripts/Player.cs", 42), e.getStackTrace()[0]);
        assertEquals(-1, e.getStackTrace()[1].getLineNumber());

        // An empty stack is not recorded, and neither is anything once Crashlytics is switched
        // off.
        iim.recordUnityException("E", "empty", "");
        MkSDK.getInstance().setNeedCrashlytics(false);
        iim.recordUnityException("E", "disabled", "Game.A:B () (at A.cs:1)");
        assertEquals(now.size(), FirebaseCrashlytics.getInstance().getRecordedExceptions().size());
    }
}
