/*
 * Loads a cross-promotion "more games" configuration, caches its images on disk and reports to a
 * Java listener and, in Unity builds, to a Unity object once the images are ready. download reads
 * the stored JSON and builds the expected local paths. In remote mode it queues the button image
 * and one icon per deduplicated app on a thread pool, and onSuccess collects the results until
 * isFinishedIconDownload holds. Any failure goes to exceptionNotify, which replaces the state with
 * the last saved JSON or a bundled asset through parseWithLocal. The singleton must be created
 * with getInstance(ctx) before the no-argument getInstance works, and clickedMoreGameButton and
 * the path getters read whatever state the last load left.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.MD5Util;
import com.common.android.utils.MkSDK;
import com.common.android.utils.PlatformCode;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ImageLoadListener so that its own image tasks report back to this instance. onSuccess
 * fills the result bean and onFail starts the local fallback.
 */
public class MoreGames implements ImageLoadListener {

    /**
     * In LOAD_LOCAL mode the path getters return stored paths without checking the disk, because
     * those values may be bundled names rather than cached files. In LOAD_REMOTE mode a path is
     * returned only when its file exists.
     */
    public static final int LOAD_LOCAL = 1;
    public static final int LOAD_REMOTE = 2;

    public static final String STR_DOMIN = "ServerBaseUrl";
    protected Context mContext;
    protected static MoreGames instance;
    /**
     * Static, so every instance shares it. The two-argument constructor and setPlatform overwrite
     * it.
     */
    protected static int mPlatform = PlatformCode.GOOGLE_PLAY;
    public static final String MORE_GAME_EVENT_SHOW = "moregame_show";
    public static final String MORE_GAME_EVENT_IMPRESSION = "moregame_impression";
    public static final String MORE_GAME_EVENT_CLICK = "moregame_click";
    public static final String MORE_GAME_EVENT_PARAM_SHOW = "show";
    public static final String MORE_GAME_EVENT_PARAM_ICON = "icon";
    public static final String MORE_GAME_EVENT_PARAM_STORE_ID = "store_id";
    /**
     * URL-encoded referrer suffix for the store link. clickedMoreGameButton appends the app's
     * icon_name to it and, when available, a "-" plus a prefix taken from the button image name.
     */
    private static final String extMoreGameUrl1 = "&referrer=utm_source%3Dmoregame%26utm_medium%3Dmoregame%26utm_campaign%3D";
    private static final String extMoreGameUrl2 = "%26utm_campaign%3D";
    public static final String TAG_BTN_IMG="btn_img";
    public static final String TAG_SECONDARY_BTN_IMG="secondary_btn_img";
    public static final String TAG_DEFAULT_APP_ICON="default_app_icon";
    public static final String TAG_APP="app";
    private String extMoreGameUrl = null;
    private String gameObjName;
    private UnityMessageListener unityMessageListener;
    private static final String TAG = "MoreGames";
    /**
     * Starts as remote. Only download and parseWithLocal change it, and parseWithLocal always
     * forces LOAD_LOCAL.
     */
    private int mLoadType = LOAD_REMOTE;

    public static final String TYPE_BMP = "bmp";
    public static final String TYPE_JPG = "jpg";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_PNG = "png";
    public static final String TYPE_UNKNOWN = "unknown";
    /**
     * Shared across instances and emptied only by cleanStringCache.
     */
    protected static StringBuilder Cache_StringBuilder = new StringBuilder();

    protected MoreGameListener listener = null;
    private String testUrl = "http://10.0.18.5:6789/more/android_amazon_magicalpony_paid/?platform=33&top=";
    private String testIosUrl = "https://services.studio.example/more/princessnewmommybaby/en-US/8FB40395-8F2B-48B4-BF25-478B84B0660B/?model=iPhone_Simulator&sysVer=9.0&bundleVer=1.4&bundleID=com.studio.princessnewmommybaby&title=&v=2&top=&landscape=1";

    /**
     * Parsed configuration. download, parseWithLocal and the deprecated init each replace it as a
     * whole.
     */
    protected MoreGameBean moreGameBean = null;
    /**
     * Resolved local paths for the button and icons. download and parseWithLocal swap in a fresh
     * bean, so a callback that arrives later writes into whichever bean is current at that moment.
     */
    protected MoreGamesReultBean moreGamesReultBean = new MoreGamesReultBean();

    protected int downloadFlag;

    /**
     * Reassigned on every parseUrlToFilePath call, so the value set by the constructor is only a
     * starting point.
     */
    private File dirFile = null;

    /**
     * Preference file and key used only by the deprecated init to remember the last fetched JSON.
     */
    private final String MOREGAME_PICTURE_CONFIG = "MOREGAME_PICTURE_CONFIG";
    private final String JSON = "json";
    private SharedPreferences sharedPreferences = null;

    /**
     * Created lazily by downLoadImage. It is shut down and set to null in destroy and after every
     * icon has arrived, so the next downLoadImage call builds a new pool.
     */
    private ExecutorService fixedThreadPool = null;
    /**
     * Key under which the last complete configuration is saved. exceptionNotify reads it back
     * first when it falls back.
     */
    public static final String KEY_LAST_MOREGAME_JSON = "LastMoreGameJson";
    /**
     * Read only by requestMoreGameData, which returns null while it is empty.
     */
    private String mUrl = null;
    private boolean bBackFromGP = false;
    long time = 0;
    /**
     * One list reused for every getIconsPath result, so callers that keep the reference see it
     * change on the next call.
     */
    private ArrayList<String> mIconsPathList = new ArrayList<>();

    /**
     * Does not create the instance. It logs and returns null until getInstance(ctx) or
     * getInstance(ctx, platform) has run.
     */
    public static MoreGames getInstance() {
        if (instance == null) {
            TLog.e(TAG, "MoreGames is not inited");
            return null;
        }
        return instance;
    }

    public void moreGameIconChanged(int index) {

    }

    @Deprecated
    public void refreshIcons() {

    }

    /**
     * Empties the shared builder in place, leaving its capacity allocated.
     */
    @Deprecated
    protected static void cleanStringCache() {
        Cache_StringBuilder.delete(0, Cache_StringBuilder.length());
    }

    /**
     * The first call builds the instance under the class lock. Later calls return that instance
     * and ignore ctx.
     */
    public static MoreGames getInstance(Context ctx) {
        if (instance == null) {
            synchronized (MoreGames.class) {
                if (instance == null) {
                    instance = new MoreGames(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Sets the platform only when it builds a new instance. If an instance already exists, both
     * arguments are ignored.
     */
    public static MoreGames getInstance(Context ctx, int platform) {
        if (instance == null) {
            instance = new MoreGames(ctx, platform);
        }
        return instance;
    }

    /**
     * shutdown lets queued image tasks finish but accepts no new ones. Clearing instance makes the
     * next getInstance(ctx) build a new object, while the static mPlatform keeps its value.
     */
    public void destroy() {
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
        }
        fixedThreadPool = null;
        instance = null;
    }

    /**
     * An Activity is replaced by its application context so that the long-lived singleton keeps no
     * reference to a screen.
     */
    protected MoreGames(Context ctx) {
        if (ctx instanceof Activity) {
            mContext = ctx.getApplicationContext();
        } else {
            mContext = ctx;
        }

        // May be null at this point. parseUrlToFilePath falls back to the context's files
        // directory when it is.
        dirFile = BaseInternalManager.APP_FILES_DIR;
    }

    protected MoreGames(Context ctx, int platform) {
        if (ctx instanceof Activity) {
            mContext = ctx.getApplicationContext();
        } else {
            mContext = ctx;
        }

        dirFile = BaseInternalManager.APP_FILES_DIR;
        mPlatform = platform;
    }

    @Deprecated
    public void init() {
        // Deprecated path. It fetches JSON from mUrl on a plain thread, compares it with the copy
        // held in preferences, parses one of the two and then downloads the images through
        // DownloadThread.
        sharedPreferences = mContext.getSharedPreferences(MOREGAME_PICTURE_CONFIG, Context.MODE_PRIVATE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = requestMoreGameData();

                String historyJson = sharedPreferences.getString(JSON, "");
                // The fetched JSON wins only when it is non-empty and differs from the stored copy
                // or no copy is stored. For example, if the fetch returns null the stored copy is
                // parsed, and if that is empty too, parseJson returns null and downLoadIcon
                // returns at once.
                if (!TextUtils.isEmpty(json) && (!json.equals(historyJson) || TextUtils.isEmpty(historyJson))) {
                    TLog.d(TAG, "new json:", json);
                    sharedPreferences.edit().putString(JSON, json).apply();
                    moreGameBean = parseJson(json);
                } else {
                    TLog.d(TAG, "old json:", historyJson);
                    moreGameBean = parseJson(historyJson);
                }

                downLoadIcon(moreGameBean);
            }
        }).start();
    }

    /**
     * Main entry point. The configuration comes from the local store under "more_games".
     * LOAD_LOCAL resolves the paths synchronously through parseWithLocal. LOAD_REMOTE records the
     * expected paths and queues the downloads, whose callbacks finish the job. An empty store goes
     * straight to the fallback.
     */
    public void download(int loadType) {
        mLoadType = loadType;
        time = System.currentTimeMillis();
        String json = BaseInternalManager.getLocalValueFromFile("more_games");
        if (!TextUtils.isEmpty(json)) {
            moreGameBean = AppUtils.fromJson(json, MoreGameBean.class);
            // A configuration that does not parse ends the call here, without a fallback and
            // without any listener callback.
            if (moreGameBean == null) {
                return;
            }
            // Must run before getDeduplicatedApps is used below and in isFinishedIconDownload,
            // which both rely on the deduplicated list.
            moreGameBean.deDuplicatedApps();
            if (mLoadType == LOAD_LOCAL) {
                parseWithLocal(json);
            } else {
                // A fresh bean means paths from an earlier load never count toward this one's
                // completion check.
                moreGamesReultBean = new MoreGamesReultBean();
                moreGamesReultBean.DownloadedIconsPath.clear();
                moreGamesReultBean.IconsPath.clear();
                // IconsPath is keyed by position in the full apps list, which is what getIconsPath
                // and clickedMoreGameButton index by. Null entries leave a gap at their index.
                for (int i = 0; i < moreGameBean.apps.size(); i++) {
                    AppsBean appsBean = moreGameBean.apps.get(i);
                    if (appsBean == null) {
                        continue;
                    }
                    // HTTP URLs are mapped to their cache file path. Any other value is stored as
                    // given.
                    if (appsBean.icon.startsWith("http")) {
                        moreGamesReultBean.IconsPath.put(i, parseUrlToFilePath(appsBean.icon));
                    } else {
                        moreGamesReultBean.IconsPath.put(i, appsBean.icon);
                    }
                }
                // The button image uses index -1 because onSuccess stores it in its own field, not
                // in an icon map.
                downLoadImage(mContext, moreGameBean.btn_img, TAG_BTN_IMG, -1, this);
                // Icons are queued by index in the deduplicated list. Those indexes become the
                // keys of DownloadedIconsPath, whose size is compared with the deduplicated count.
                for (int i = 0; i < moreGameBean.getDeduplicatedApps().size(); i++) {
                    downLoadImage(mContext, moreGameBean.getDeduplicatedApps().get(i).icon, TAG_APP, i, this);
                }
            }
        } else {
            exceptionNotify();
        }
    }

    /**
     * Gives each URL a stable cache file: the MD5 of the whole URL plus a normalized image suffix,
     * in the app files directory, which is created if missing. An empty URL, or no directory,
     * gives null.
     */
    private String parseUrlToFilePath(String url) {

        // Re-read on every call so that a directory which becomes available after construction is
        // picked up. The context's files directory is used only when it is still null.
        if ((dirFile = BaseInternalManager.APP_FILES_DIR) == null)
            dirFile = mContext.getFilesDir();

        if (TextUtils.isEmpty(url) || dirFile == null) {
            return null;
        }
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        //得到的url作为文件名不管哪特殊符号md5之后就完全正常了所以可以直接作为文件名
        String urlCanTransferToLocalFilePath = MD5Util.getValueEncodeByMD5(url);

        //原文的后缀名有可能在缓存文件名中丢失
        //强制添加后缀名
        String filePath = null;
        // The suffix starts at the last dot anywhere in the URL. For a URL ending in
        // "icon.PNG?v=2" the suffix is ".PNG?v=2", which getExt turns into ".png". A URL whose
        // last dot is in the host name gives an unknown suffix, which maps to "".
        int indexOfDot = url.lastIndexOf('.');
        if (indexOfDot != -1) {
            String suffix = url.substring(indexOfDot);
            suffix = getExt(suffix);
            filePath = dirFile.getAbsolutePath() + File.separator + urlCanTransferToLocalFilePath + suffix;
        } else {
            filePath = dirFile.getAbsolutePath() + File.separator + urlCanTransferToLocalFilePath;
        }
        return filePath;
    }

    /**
     * Prefix matching keeps a recognized extension and drops anything after it, such as a query
     * string. Every other suffix, and null, becomes "", so the file is saved with no extension.
     */
    private String getExt(String fileNameExt) {
        fileNameExt = fileNameExt == null ? "" : fileNameExt;
        fileNameExt = fileNameExt.toLowerCase();
        if (fileNameExt.startsWith(".png")) {
            fileNameExt = ".png";
        } else if (fileNameExt.startsWith(".jpeg")) {
            fileNameExt = ".jpeg";
        } else if (fileNameExt.startsWith(".jpg")) {
            fileNameExt = ".jpg";
        } else {
            fileNameExt = "";
        }
        return fileNameExt;
    }

    /**
     * Runs on a pool of at most 10 threads. A cached file whose content matches its suffix is
     * reported at once. Any other existing file is deleted and fetched again, and the result goes
     * to the listener as onSuccess or onFail.
     */
    private void downLoadImage(final Context context, final String url, final String tag, final int fileIndex, final ImageLoadListener imageLoadListener) {
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(10);
        }
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                TLog.e(TAG, Thread.currentThread().getName());
                String filePath = parseUrlToFilePath(url);
                if (filePath == null) {
                    // 地址为空, 按下载失败处理
                    imageLoadListener.onFail(new FileNotFoundException("empty url"));
                    return;
                }
                final File file = new File(filePath);
                if (file.exists()) {
                    if (isPicFormatRight(file.getAbsolutePath())) {
                        imageLoadListener.onSuccess(tag, fileIndex, file);
                        TLog.e(TAG, "file already exists:", file.getAbsolutePath());
                        return;
                    } else {
                        TLog.e(TAG, "file is alreday existed,maybe not a picture or the suffix is wrong!!");
                        file.delete();
                    }
                }
                try {
                    // submit().get() blocks this worker thread until Glide has the file in its own
                    // cache. The file is then copied to the computed path, so the cache location
                    // does not depend on Glide.
                    File cacheFile = Glide.with(context).asFile().load(url).submit().get();
                    // onSuccess is reported only when the copy returns true. An exception in the
                    // fetch or the copy goes to onFail.
                    if (Utils.copyFile(cacheFile, file)) {
                        if (imageLoadListener != null) {
                            imageLoadListener.onSuccess(tag, fileIndex, file);
                            TLog.e(TAG, "download success:", file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    if (imageLoadListener != null) {
                        TLog.e(TAG, "download failed:", e.getMessage());
                        imageLoadListener.onFail(e);
                    }
                }
            }
        });
    }

    /**
     * Deprecated path that starts one plain thread per image. Results go through downloadCallback,
     * not onSuccess, and the icons are indexed by position in the full apps list.
     */
    @Deprecated
    private void downLoadIcon(MoreGameBean bean) {
        if (bean == null) {
            return;
        }
        if (!TextUtils.isEmpty(bean.btn_img)) {
            DownloadThread downloadThread = new DownloadThread(bean.btn_img, DownloadThread.TAG_BTN_IMG, -1);
            Thread thread = new Thread(downloadThread);
            thread.start();
        }

        for (int i = 0; i < bean.apps.size(); i++) {
            AppsBean appsBean = bean.apps.get(i);
            if (appsBean == null) {
                continue;
            }
            if (!TextUtils.isEmpty(appsBean.icon)) {
                DownloadThread downloadThread = new DownloadThread(appsBean.icon, DownloadThread.TAG_APP, i);
                Thread thread = new Thread(downloadThread);
                thread.start();
            }
        }
    }

    /**
     * Synchronized because every DownloadThread calls it. Completion needs the button path plus
     * one non-empty IconsPath entry per app in the full list. For example, with 3 apps and 2 icons
     * stored, the size check fails and nothing is notified yet.
     */
    @Deprecated
    private void downloadCallback(boolean isSuccess, String localPath, String tag, int index) {
        synchronized (this) {
            TLog.d(TAG, "isSuccess: ", isSuccess, " tag: ", tag, " localPath: ", localPath, " index:", index);
            if (isSuccess && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(localPath)) {
                if (tag.equals(DownloadThread.TAG_BTN_IMG) && index < 0)
                    moreGamesReultBean.buttonImagePath = localPath;
                if (tag.equals(DownloadThread.TAG_DEFAULT_APP_ICON) && index < 0) {
                    moreGamesReultBean.defaultAppIconPath = localPath;
                }
                if (tag.equals(DownloadThread.TAG_SECONDARY_BTN_IMG) && index < 0) {
                    moreGamesReultBean.smallButtonImagePath = localPath;
                }
                if (tag.equals(DownloadThread.TAG_APP) && index >= 0) {
                    if (moreGamesReultBean.IconsPath == null) {
                        moreGamesReultBean.IconsPath = new ConcurrentHashMap<>();
                    }
                    moreGamesReultBean.IconsPath.put(index, localPath);
                }
            }

            boolean isFinishedDownload = true;
            if (TextUtils.isEmpty(moreGamesReultBean.buttonImagePath) ||
                    moreGamesReultBean.IconsPath == null || moreGamesReultBean.IconsPath.size() != moreGameBean.apps.size() ||
                    moreGamesReultBean.IconsPath.isEmpty()) {
                isFinishedDownload = false;
            } else {
                for (Map.Entry<Integer, String> entry : moreGamesReultBean.IconsPath.entrySet()) {
                    if (TextUtils.isEmpty(entry.getValue())) {
                        isFinishedDownload = false;
                        break;
                    }
                }
            }
            if (isFinishedDownload) {
                notifyUpdateUI();
            }
        }
    }

    /**
     * Posts to the UI thread so that listener callbacks and the Unity message run there, whichever
     * worker thread finished the downloads.
     */
    private void notifyUpdateUI() {
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "MoreGameIconDowloaded 下载完成");
                if (listener != null) listener.onMoreGameIconDowloaded();
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDownloadImagesFinished", "icons download finished");
                }
            }
        });
    }

    /**
     * Deprecated downloader for one image. It fetches over HttpsURLConnection with a 5 second
     * connect timeout, decodes the bytes to a Bitmap and re-encodes it by the file's suffix. Each
     * outcome is reported through downloadCallback.
     */
    @Deprecated
    class DownloadThread implements Runnable {

        private String url;
        private String tag;
        private int index;

        /**
         * Same values as the outer class's tag constants, so both download paths store results
         * under the same tags.
         */
        public static final String TAG_APP = "app";
        public static final String TAG_BTN_IMG = "btn_img";
        public static final String TAG_SECONDARY_BTN_IMG = "secondary_btn_img";
        public static final String TAG_DEFAULT_APP_ICON = "default_app_icon";

        public DownloadThread(String url, String tag, int index) {
            this.url = url;
            this.tag = tag;
            this.index = index;
        }

        @Override
        public void run() {
            final File file = new File(parseUrlToFilePath(url));
            if (file.exists()) {
                if (isPicFormatRight(file.getAbsolutePath())) {
                    TLog.i(TAG, "file : ", file.getName(), ", has been downloaded, return.");
                    downloadCallback(true, file.getAbsolutePath(), tag, index);
                    return;
                } else {
                    TLog.e(TAG, "file is alreday existed,maybe not a picture or the suffix is wrong!!");
                    file.delete();
                }
            }
            InputStream inputStream;
            try {
                if (url == null && url.length() <= 0) {
                    downloadCallback(false, null, tag, index);
                    TLog.w(TAG, "run: DownloadThread error url is null");
                    return;
                }
                // The cast means a plain http URL throws ClassCastException. The catch below
                // reports that as a failure.
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                // A response code other than 200 is reported as a failure before any body is read.
                if (urlConnection.getResponseCode() != 200) {
                    downloadCallback(false, null, tag, index);
                    TLog.w(TAG, "run: DownloadThread exception errorCode : ", urlConnection.getResponseCode());
                    return;
                }
                inputStream = urlConnection.getInputStream();
            } catch (Exception e) {
                downloadCallback(false, null, tag, index);
                TLog.w(TAG, "run: DownloadThread Exception : ", e.getMessage());
                e.printStackTrace();
                return;
            }
            // try-with-resources closes the network stream and the file stream even when decoding
            // or saving throws.
            try (InputStream in = inputStream) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                        //针对文件后缀名的差异调整
                        if (file.getName().endsWith("png")) {
                            TLog.d(TAG, file.getName(), ">>pic will be saved as png ");
                            bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                        } else if (file.getName().endsWith("jpg")) {
                            TLog.d(TAG, file.getName(), ">>pic will be saved as jpg ");
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                        }
                        outputStream.flush();
                    }
                    downloadCallback(true, file.getAbsolutePath(), tag, index);
                }
            } catch (Exception e) {
                downloadCallback(false, null, tag, index);
                TLog.w(TAG, "run: DownloadThread save file IOException : ", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the expected cache paths from a parsed configuration without downloading or checking
     * anything. Icon keys are positions in the full apps list.
     */
    @Deprecated
    private MoreGamesReultBean parseToReult(MoreGameBean moreGameBean) {
        MoreGamesReultBean moreGamesReultBean = new MoreGamesReultBean();

        moreGamesReultBean.buttonImagePath = parseUrlToFilePath(moreGameBean.btn_img);
        List<AppsBean> appsBean = moreGameBean.apps;
        if (appsBean != null) {
            for (int i = 0; i < appsBean.size(); i++) {
                moreGamesReultBean.IconsPath.put(i, parseUrlToFilePath(moreGameBean.apps.get(i).icon));
            }
        }
        return moreGamesReultBean;
    }

    /**
     * Synchronized so that concurrent callers fetch one at a time. Lines are joined with no
     * separator. The result is null when mUrl is empty or the response code is not 200. After an
     * exception, whatever was read so far is returned, possibly "".
     */
    @Deprecated
    private synchronized String requestMoreGameData() {
        String json;
        if (!TextUtils.isEmpty(mUrl)) {
            StringBuilder stringBuilder = new StringBuilder();
            if (TextUtils.isEmpty(mUrl)) {
                return null;
            }

            BufferedReader reader = null;

            try {
                TLog.d(TAG, "icon url:", mUrl);
                URL url = new URL(mUrl);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("GET");

                if (200 == urlConnection.getResponseCode()) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String temp = null;
                    while (null != (temp = reader.readLine())) {
                        stringBuilder.append(temp);
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            json = stringBuilder.toString();
        } else {
            return null;
        }
        return json;
    }

    /**
     * Each element needs both bundle_id and icon. The first element that lacks either ends the
     * loop, and the apps parsed before it are returned.
     */
    @Deprecated
    private ArrayList<AppsBean> parseJsonAppBean(JSONArray jsonArray) {
        ArrayList<AppsBean> apps = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonAppsObject = jsonArray.getJSONObject(i);

                AppsBean appsBean = new AppsBean();
                appsBean.bundle_id = jsonAppsObject.getString("bundle_id");
                appsBean.icon = jsonAppsObject.getString("icon");

                apps.add(appsBean);
                TLog.i("parseJson-app----->", "bundle_id: ", appsBean.bundle_id);
                TLog.i("parseJson-app----->", "icon: ", appsBean.icon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * Returns null only for empty input. A parse error returns the bean with just the fields that
     * were set before the error.
     */
    @Deprecated
    private MoreGameBean parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        MoreGameBean bean = new MoreGameBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean.btn_img = jsonObject.getString(TAG_BTN_IMG);

            TLog.i("parseJson------>", "btn_img: ", bean.btn_img);
            JSONArray appsArray = jsonObject.getJSONArray("apps");
            bean.apps = parseJsonAppBean(appsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Deprecated
    public void show(int orientation) {
        show(orientation, null);
    }

    /**
     * index is a position in the full apps list and must be within its bounds. It sends a click
     * event, builds the store link with the referrer suffix, opens the store and then reports the
     * page as shown.
     */
    public void clickedMoreGameButton(int index) {
        if (moreGameBean != null) {
            List<AppsBean> apps = moreGameBean.apps;
            if (apps != null && !apps.isEmpty()) {
                AppsBean app = moreGameBean.apps.get(index);

                sendMoreGameEvent(MORE_GAME_EVENT_CLICK, app);
                extMoreGameUrl = extMoreGameUrl1 + app.icon_name;

                // add more parameters
                String btn_img = moreGameBean.btn_img;
                if (!TextUtils.isEmpty(btn_img)) {
                    // Takes the button image file name after the last "/" and keeps the text
                    // before its first "_". For example, ".../spring_btn.png" adds "-spring" to
                    // the referrer.
                    String substring = btn_img.substring(btn_img.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(substring)) {
                        String[] split = substring.split("_");
                        if (split.length > 0) {
                            extMoreGameUrl += ("-" + split[0]);
                        }
                    }
                }
                TLog.d(TAG, "More game ext = ", extMoreGameUrl);

                if (TextUtils.isEmpty(app.icon_name)) {
                    Log.e(TAG, "icon index = " + index + " icon_name is null");
                }
                // The store link uses the market scheme with the app's bundle_id as the package
                // id, followed by the encoded referrer.
                String url = "market://details?id=" + app.bundle_id + extMoreGameUrl;
                TLog.d(TAG, "Clicked TO Martket, url = ", url);
                AppUtils.openAppStore(mContext, url);

                notifyMoreGamesShowed();
            }
        }
    }

    /**
     * The Unity message is sent only in a Unity build that has a listener set. The Java listener
     * and the analytics event run on every call.
     */
    public void notifyMoreGamesShowed() {
        if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidAppear", "more game appeared");
        }
        if (listener != null) {
            listener.onMoreGameDidAppeared();
        }

        TLog.d(TAG, "show more game web page and send event by analytics");
        AnalyticsCenter.getInstace().sendEvent("cross_promotion", "moregame", null, -1L);
    }

    /**
     * Mirrors notifyMoreGamesShowed without the analytics event.
     */
    public void notifyMoreGamesClosed() {
        if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidDisappear", "more game disappeared");
        }
        if (listener != null) {
            listener.onMoreGameDidDisappeared();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext is normally the application context, not
     * an Activity. "an" carries the orientation, and "or" is always 0.
     */
    @Deprecated
    public void show(int orientation, HashMap<String, String> params) {
        Intent intent = new Intent(mContext, MoreGamesActivityForJNI.class);
        intent.putExtra("or", 0);
        intent.putExtra("an", orientation);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        notifyMoreGamesShowed();
    }

    /**
     * Returns "" when no path is known, or when a remote-mode file is missing from the disk. Local
     * mode returns the stored value unchecked.
     */
    public String getButtonImagePath() {
        String path = moreGamesReultBean.buttonImagePath;
        TLog.d(TAG, "getButtonImagePath is called , value: ", path);
        if (!TextUtils.isEmpty(path)) {
            if (mLoadType == LOAD_LOCAL) {
                return path;
            }
            if (new File(path).exists()) {
                return path;
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Joins getIconsPath with commas for Unity. For example, ["/a.png", "/b.png"] gives
     * "/a.png,/b.png", and an empty list gives "".
     */
    public String getIconsPathForUntiy3D() {
        ArrayList<String> iconsPath = getIconsPath();
        String str = "";
        if (iconsPath != null && !iconsPath.isEmpty()) {
            Iterator<String> iterator = iconsPath.iterator();
            while (iterator.hasNext()) {
                str += (iterator.next() + ",");
            }
            if (str.endsWith(",")) {
                str = str.substring(0, str.lastIndexOf(","));
            }

        }
        return str;
    }

    /**
     * Reads IconsPath keys 0 to size-1 in order, so icon order follows the configuration. Null or
     * empty entries are skipped. In remote mode, files not downloaded yet are also skipped, so the
     * list grows as downloads land.
     */
    public ArrayList<String> getIconsPath() {
        if (mIconsPathList == null) {
            mIconsPathList = new ArrayList<>();
        }
        mIconsPathList.clear(); // 每次按当前结果重建
        if (mIconsPathList.isEmpty() && moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() > 0) {
            for (int i = 0; i < moreGamesReultBean.IconsPath.size(); i++) {
                String path = moreGamesReultBean.IconsPath.get(i);
                if (!TextUtils.isEmpty(path)) {
                    if (mLoadType == LOAD_LOCAL) {
                        mIconsPathList.add(path);
                    } else {
                        if (new File(path).exists()) {
                            mIconsPathList.add(path);
                        }
                    }
                }
            }
        }
        return mIconsPathList;
    }

    /**
     * Name of the Unity object that every Unity message in this class is addressed to.
     */
    public String getGameObjName() {
        return gameObjName;
    }

    public void setGameObjName(String gameObjName) {

        this.gameObjName = gameObjName;
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    /**
     * Uses IconsPath key 0, which is the first app in the full list. Missing values and missing
     * remote files both give "".
     */
    @Deprecated
    public String getFirstAppIconPath() {
        String path = null;
        if (moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() > 0) {
            path = moreGamesReultBean.IconsPath.get(0);
        }
        TLog.d(TAG, "getFirstAppIconPath is called , value: ", path);
        if (!TextUtils.isEmpty(path)) {
            if (mLoadType == LOAD_LOCAL) {
                return path;
            }
            if (new File(path).exists()) {
                return path;
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Only a callback with the default-icon tag sets this path. Otherwise the method returns "".
     */
    @Deprecated
    public String getDefaultAppIconPath() {
        String path = moreGamesReultBean.defaultAppIconPath;
        TLog.d(TAG, "getDefaultAppIconPath is called , value: ", path);
        if (!TextUtils.isEmpty(path)) {
            if (mLoadType == LOAD_LOCAL) {
                return path;
            }
            if (new File(path).exists()) {
                return path;
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Only a callback with the secondary-button tag sets this path. Otherwise the method returns
     * "".
     */
    @Deprecated
    public String getSmallButtonImagePath() {
        String path = moreGamesReultBean.smallButtonImagePath;
        TLog.d(TAG, "getSmallButtonImagePath is called , value: ", path);
        if (!TextUtils.isEmpty(path)) {
            if (mLoadType == LOAD_LOCAL) {
                return path;
            }
            if (new File(path).exists()) {
                return path;
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Draws an opaque black rounded rectangle with corner radius rx, then draws the bitmap with
     * SRC_IN. Only pixels inside the rounded shape keep the image, and the corners stay
     * transparent. On any exception the input bitmap is returned unchanged.
     */
    public Bitmap getRoundRectBitmap(Bitmap bitmap, int rx) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, rx, rx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        } catch (Exception e) {
            e.printStackTrace();
            output = bitmap;
        }
        return output;
    }

    // 因为有可能去重所以不能直接用 apps 的 size
    private boolean isFinishedIconDownload() {
        // Counts entries only and does not check that files exist. parseWithLocal depends on this,
        // because it fills the maps without downloading.
        if (moreGamesReultBean == null || moreGameBean == null) {
            return false;
        }
        if (TextUtils.isEmpty(moreGamesReultBean.buttonImagePath)) {
            return false;
        }
        if (moreGamesReultBean.DownloadedIconsPath == null) {
            return false;
        }
        if (moreGamesReultBean.DownloadedIconsPath.isEmpty()) {
            return false;
        }
        if (moreGamesReultBean.DownloadedIconsPath.size() != moreGameBean.getDeduplicatedApps().size()) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized because every pool thread reports here. For an icon, index is its position in
     * the deduplicated list. Once the set is complete it notifies the UI, saves the current
     * configuration as JSON for later fallbacks and shuts the pool down.
     */
    @Override
    public synchronized void onSuccess(String tag, int index, File file) {
        String path = file.getAbsolutePath();
        if (tag.equals(TAG_BTN_IMG))
            moreGamesReultBean.buttonImagePath = path;
        if (tag.equals(TAG_DEFAULT_APP_ICON)) {
            moreGamesReultBean.defaultAppIconPath = path;
        }
        if (tag.equals(TAG_SECONDARY_BTN_IMG)) {
            moreGamesReultBean.smallButtonImagePath = path;
        }
        if (tag.equals(TAG_APP)) {
            if (moreGamesReultBean.DownloadedIconsPath == null) {
                moreGamesReultBean.DownloadedIconsPath = new ConcurrentHashMap<>();
            }
            moreGamesReultBean.DownloadedIconsPath.put(index, path);
        }

        if (isFinishedIconDownload()) {
            notifyUpdateUI();

            // The saved JSON is what exceptionNotify loads first, so the next failure falls back
            // to this last complete set.
            Gson gson = new GsonBuilder().create();
            String newJson = gson.toJson(moreGameBean);
            TLog.i(TAG, "UPDATE LAST JSON = ", newJson);
            BaseInternalManager.saveLocalValueToFile(KEY_LAST_MOREGAME_JSON, newJson);

            // shutdown does not interrupt the calling worker, so this task still finishes
            // normally. Setting the field to null makes a later download build a new pool.
            if (fixedThreadPool != null) {
                //关闭线程池
                fixedThreadPool.shutdown();
            }
            fixedThreadPool = null;
        }
    }

    /**
     * Falls back to the last saved configuration, or, when none is saved, to a bundled asset. The
     * counter is 1 only while the fallback runs inside the lock, so a nested call on the same
     * thread skips it. Calls from other threads wait for the lock and then run the fallback again.
     */
    private void exceptionNotify() {
        synchronized (this) {
            if (mExceptionIndex == 0) {
                mExceptionIndex++;
                String lastJsonFromFile = BaseInternalManager.getLocalValueFromFile(KEY_LAST_MOREGAME_JSON);
                if (TextUtils.isEmpty(lastJsonFromFile)) {
                    String localMoreGameJsonFileName = null;
                    if (mContext != null) {
                        // Stores other than Google Play look for a store-specific asset. For
                        // example, a store name X gives "moregames-X.json", and Google Play uses
                        // "moregames.json".
                        final int storeCode = PlatformCode.getStoreCode(mContext);
                        if (storeCode != PlatformCode.GOOGLE_PLAY) {
                            // 这里为其他市场的本地 json 优先
                            final String storeName = PlatformCode.getAppStoreName(mContext);
                            localMoreGameJsonFileName = "moregames-" + storeName + ".json";
                        } else {
                            // 这里应该调用默认的本地 json
                            localMoreGameJsonFileName = "moregames.json";
                        }
                    }

                    // With no context there is no asset name, and nothing is loaded.
                    if (!TextUtils.isEmpty(localMoreGameJsonFileName)) {
                        TLog.i(TAG, "localMoreGameJsonFileName:", localMoreGameJsonFileName);
                        parseWithLocal(MkSDK.getInstance().loadLocalJsonFromAssets(localMoreGameJsonFileName));
                    }
                } else {
                    parseWithLocal(lastJsonFromFile);
                }
                mExceptionIndex--;
            }
        }
    }

    /**
     * Every failed image runs the whole fallback, which replaces both beans and switches to
     * LOAD_LOCAL. Downloads that are still running then report into the bean that parseWithLocal
     * created.
     */
    @Override
    public void onFail(Exception e) {
        exceptionNotify();
    }

    /**
     * Resolves every path without downloading. HTTP URLs become cache paths and other values are
     * used as given. Both icon maps are filled before the completion check, so it passes whenever
     * btn_img is non-empty and at least one app is present, and the JSON is then saved as the last
     * one.
     */
    private void parseWithLocal(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        moreGameBean = AppUtils.fromJson(json, MoreGameBean.class);
        if (moreGameBean == null) {
            return;
        }
        moreGameBean.deDuplicatedApps();
        moreGamesReultBean = new MoreGamesReultBean();
        // Set before the maps are filled, so the getters stop checking the disk for paths that may
        // be bundled names.
        mLoadType = LOAD_LOCAL;
        if (moreGameBean.btn_img.startsWith("http")) {
            moreGamesReultBean.buttonImagePath = parseUrlToFilePath(moreGameBean.btn_img);
        } else {
            moreGamesReultBean.buttonImagePath = moreGameBean.btn_img;
        }

        moreGamesReultBean.IconsPath.clear();
        moreGamesReultBean.DownloadedIconsPath.clear();
        for (int i = 0; i < moreGameBean.apps.size(); i++) {
            AppsBean appsBean = moreGameBean.apps.get(i);
            if (appsBean.icon.startsWith("http")) {
                moreGamesReultBean.IconsPath.put(i, parseUrlToFilePath(appsBean.icon));
            } else {
                moreGamesReultBean.IconsPath.put(i, appsBean.icon);
            }
        }
        // Keys follow the deduplicated list, matching the count that isFinishedIconDownload
        // compares against. For example, 4 apps with 3 distinct give 3 entries here and 4 in
        // IconsPath.
        for (int i = 0; i < moreGameBean.getDeduplicatedApps().size(); i++) {
            AppsBean appsBean = moreGameBean.getDeduplicatedApps().get(i);
            if (appsBean.icon.startsWith("http")) {
                moreGamesReultBean.DownloadedIconsPath.put(i, parseUrlToFilePath(appsBean.icon));
            } else {
                moreGamesReultBean.DownloadedIconsPath.put(i, appsBean.icon);
            }
        }
        if (isFinishedIconDownload()) {
            notifyUpdateUI();
            TLog.i(TAG, "UPDATE LAST JSON = ", json);
            BaseInternalManager.saveLocalValueToFile(KEY_LAST_MOREGAME_JSON, json);
        }
    }

    public void setBackFromGP(boolean result) {
        bBackFromGP = result;
    }

    public boolean isBackFromGP() {
        return bBackFromGP;
    }

    public void setListener(MoreGameListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the first 4 bytes as an 8-character hex string and looks for each type's signature
     * anywhere in it. For example, bytes 89 50 4E 47 give "89504E47", which is png. The stream is
     * always closed, and a read error gives unknown.
     */
    public static String getPicType(FileInputStream fileInputStream) {
        byte[] b = new byte[4];
        try {
            fileInputStream.read(b, 0, b.length);
            String type = bytesToHexString(b).toUpperCase();
            if (type.contains("FFD8FF")) {
                return TYPE_JPG;
            } else if (type.contains("89504E47")) {
                return TYPE_PNG;
            } else if (type.contains("47494638")) {
                return TYPE_GIF;
            } else if (type.contains("424D")) {
                return TYPE_BMP;
            } else {
                return TYPE_UNKNOWN;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TYPE_UNKNOWN;
    }

    /**
     * The & 0xFF removes sign extension so that each byte maps to 0 to 255, and single digits get
     * a leading zero. For example, byte -1 gives "ff" and 0x0A gives "0a". A null or empty array
     * returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Re-entry counter used only by exceptionNotify, always read and written under this instance's
     * lock.
     */
    private Integer mExceptionIndex = 0;

    /**
     * True when the file's signature type matches the end of the path. For example, PNG bytes in
     * "x.png" pass. A missing file or an unknown signature returns false, which makes the
     * downloaders delete the file and fetch it again.
     */
    public static boolean isPicFormatRight(String picPath) {
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(picPath));
            String type = getPicType(fileInputStream);
            if (type != null && !type.equals(TYPE_UNKNOWN)) {
                return picPath.endsWith(type);
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Listens for the display and dismiss actions on the context held by this instance, with a new
     * receiver on each call.
     */
    @Deprecated
    private void registerMoreGamesActionReceiver() {
        MoreGameActionBroadcastReceiver moreGameActionBroadcastReceiver = new MoreGameActionBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(MoreGameActionBroadcastReceiver.ACTION_MOREAPPS_DISMISS);
        intentFilter.addAction(MoreGameActionBroadcastReceiver.ACTION_MOREAPPS_DISPLAY);
        if (mContext != null) {
            mContext.registerReceiver(moreGameActionBroadcastReceiver, intentFilter);
        }
    }

    @Deprecated
    private class MoreGameActionBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION_MOREAPPS_DISMISS = "com.chartboost.MORE_APPS.DISMISS";
        public static final String ACTION_MOREAPPS_DISPLAY = "com.chartboost.MORE_APPS.DISPLAY";

        /**
         * The display action repeats what notifyMoreGamesShowed does, including the analytics
         * event, and the dismiss action repeats notifyMoreGamesClosed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_MOREAPPS_DISMISS.equals(intent.getAction())) {
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidDisappear", "more game disappeared");
                }
                if (listener != null) {
                    listener.onMoreGameDidDisappeared();
                }
            } else if (ACTION_MOREAPPS_DISPLAY.equals(intent.getAction())) {
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidAppear", "more game appeared");
                }

                if (listener != null) {
                    listener.onMoreGameDidAppeared();
                }

                TLog.d(TAG, "show more game web page and send event by analytics");
                AnalyticsCenter.getInstace().sendEvent("cross_promotion", "moregame", null, -1L);
            }
        }
    }

    /**
     * The icon and store id are attached only for impression and click events. Any other event,
     * such as show, is sent with an empty map.
     */
    private void sendMoreGameEvent(String eventName, AppsBean bean) {

        HashMap<String, String> hashMap = new HashMap<>();
        if (MORE_GAME_EVENT_IMPRESSION.equals(eventName) || MORE_GAME_EVENT_CLICK.equals(eventName)) {
            hashMap.put(MORE_GAME_EVENT_PARAM_ICON, bean.icon_name);
            hashMap.put(MORE_GAME_EVENT_PARAM_STORE_ID, bean.bundle_id);
        }

        AnalyticsManager.getInstance().sendEventByMap(eventName, hashMap);
    }

    /**
     * Reads the static platform code, which is shared by all instances.
     */
    public static int getPlatform() {
        return mPlatform;
    }

    public static void setPlatform(int platform) {
        mPlatform = platform;
    }
}
