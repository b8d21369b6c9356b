/*
 * Singleton front end that the game layer calls for device, store, notification, backup, sharing,
 * image-picking and microphone services, mostly by forwarding to helper singletons such as
 * SystemFunction, NetworkUtil, DataBackupHelper and DataBackupURLHelper after null checks. Results
 * that arrive later go back either through the UnityMessageListener to the object named by
 * gameObjectName or to the Android-side listener interfaces, chosen by
 * AppPlateform.getPlateform(). Backup and account calls go to DataBackupURLHelper when NetworkUtil
 * reports CDN type 1 and to DataBackupHelper otherwise. Notification, image-pick, share and update
 * flows finish only when the host routes activity results into handleActivityResult or
 * onActivityResult, and destroy tears down the helpers, stops microphone sampling and drops the
 * instance so the next getInstance builds a new one.
 */
package com.common.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.auth.AuthHelper;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.beans.BlowingBean;
import com.common.android.datasync.DataBackupHelper;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.datasync.DataBackupURLHelper;
import com.common.android.datasync.RestoreListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.InternalUnityMsgListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.permission.PermissionHelper;
import com.common.android.permission.PermissionListener;
import com.common.android.system.SystemFunction;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;
import com.common.android.utils.PlatformCode;
import com.common.android.utils.TLog;
import com.common.android.utils.UnityStackTrace;
import com.common.android.utils.Utils;
import com.common.android.utils.ZoneUtil;
import com.common.android.view.InnerWebViewActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import overlay.OverlayManager;
import share.InAppShareUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalInterfaceManager {
    /**
     * Shared instance, set by either getInstance overload and cleared by destroy.
     */
    private static InternalInterfaceManager instance;
    /**
     * Target object name sent with every sendMessage call; it stays null until setGameObjectName,
     * and handleActivityResult skips the share callback while it is null.
     */
    private String gameObjectName;
    /**
     * Only the deprecated constructor sets this, turning an Activity into its application context;
     * the no-arg constructor leaves it null, and isAllowedToCheckNetwork and
     * setAllowedToCheckNetwork pass this field to NetworkUtil.getInstance.
     */
    private Context context;
    private NetworkCheckListener networkCheckListener;
    private DataSyncListener dataSyncListener;
    private AppUpdateListener appUpdateListener;
    private UnityMessageListener unityMessageListener;
    private InternalUnityMsgListener internalUnityMsgListener;
    /**
     * Starts true; it is only stored by setAllowedUserDataSync and read by isAllowedUserDataSync.
     */
    private boolean allowedUserDataSync = true;
    private String subAppsJson = null;
    private String remoteDisableSubs = null;
    private String moreGameJson = null;
    private ExecutorService executorService = null;
    private ScheduledExecutorService scheduledExecutorService = null;
    private boolean checkFlag = false;
    /**
     * Replaced with a fresh list by each queryInstalledPackages call; getPackages hands out this
     * same list object.
     */
    private List<String> packages = new ArrayList<String>();
    private boolean launchBillingFlow = false;
    private int defaultLevel = 100;
    /**
     * The sampling thread compares its own recorder with this field on every loop pass, so
     * clearing it in stopCheckingMicrophone or replacing it with a new recorder ends the old loop.
     */
    private volatile AudioRecord audioRecord;
    private long lastCheckTime = -1;
    /**
     * Loop flag for the sampling thread; stopCheckingMicrophone clears it and startBlowDetection
     * sets it.
     */
    private volatile boolean isRecording = false;
    /**
     * Starts at defaultLevel (100) and is replaced by AudioRecord.getMinBufferSize when a recorder
     * is created; the sampling thread sizes its byte buffer and reads from it.
     */
    private int bufferSize = defaultLevel;

    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Request code for the gallery pick; handleActivityResult routes it to handleImagePickResult.
     */
    public static final int REQ_CODE_SELECT_PIC = 162;
    /**
     * Request code for the notification settings screen; on return handleActivityResult stores the
     * current system notification state.
     */
    public static final int REQ_CODE_APP_NOTIFICATION = 163;

    private boolean inAppFlowFlag = false;
    private MediaRecorder mediaRecorder = null;
    /**
     * Milliseconds counted by the sampling loop, 10 per pass, to space out "OK" status messages;
     * startBlowDetection does not reset it.
     */
    private int elapsedTime = 0;
    /**
     * Net count of passes judged as blowing; each non-blowing pass lowers it, never below 0, and
     * reaching 3 reports "BLOWED".
     */
    private int blowCount = 0;

    public void inAppMsgTriggerEvent(String s) {
    }

    /**
     * Stores the notification toggle under "Toggle" in the "NotificationStatus" preferences, where
     * getUserNotificationStatus reads it back; apply writes asynchronously.
     */
    private void saveNotificationStatus(boolean status) {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences shp = ctx.getSharedPreferences("NotificationStatus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putBoolean("Toggle", status);
        editor.apply();
    }

    /**
     * When handed an Activity it keeps the application context instead, so the singleton does not
     * hold on to that Activity.
     */
    @Deprecated
    private InternalInterfaceManager(Context context) {
        if (context instanceof Activity)
            this.context = context.getApplicationContext();
        else
            this.context = context;
    }

    /**
     * Used by getInstance(); leaves context null, so members that need a context fetch it from
     * CustomActivityManager.
     */
    private InternalInterfaceManager() {
    }

    @Deprecated
    public static String getVersion() {
        return "InternalSDK:test-internal_sdk-android-lib-v1.0.10.1";
    }

    /**
     * Creates the update manager once and then reuses it; it is a no-op with no application
     * context, which is why checkAppVersion checks appUpdateManager for null afterwards.
     */
    private void initAppUpdateManager() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return;
        if (appUpdateManager != null)
            return;

        appUpdateManager = AppUpdateManagerFactory.create(ctx);
    }

    /**
     * Overwrites the key in the "Local" preferences with an empty string rather than removing it,
     * so readers see "" and not a missing key.
     */
    public static void cleanLocalValuce(String localKey) {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sp = ctx.getSharedPreferences("Local", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(localKey, "");
        editor.apply();
    }

    /**
     * Tears down the helper singletons, then stops microphone sampling and drops the instance; the
     * next getInstance call builds a fresh manager with default field values.
     */
    public static void destroy() {
        SystemFunction.destroy();
        NetworkUtil.destroy();
        DataBackupURLHelper.destroy();
        DataBackupHelper.destroy();
        OverlayManager.destroy();
        AuthHelper.destroy();
        if (MoreGames.getInstance() != null)
            MoreGames.getInstance().destroy();
        if (SSCIAPHelper.getInstance() != null)
            SSCIAPHelper.getInstance().destory();

        // Stopping the microphone before clearing instance lets a running sampling thread see
        // isRecording false, leave its loop and release its AudioRecord.
        InternalInterfaceManager mgr = instance;
        if (mgr != null)
            mgr.stopCheckingMicrophone();
        instance = null;
    }

    /**
     * Unsynchronized lazy creation; the context argument matters only on the call that creates the
     * instance, and later calls ignore it.
     */
    @Deprecated
    public static InternalInterfaceManager getInstance(Context context) {
        if (instance == null)
            instance = new InternalInterfaceManager(context);
        return instance;
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the second
     * null check stops two racing callers from both constructing one.
     */
    public static InternalInterfaceManager getInstance() {
        if (instance == null) {
            synchronized (InternalInterfaceManager.class) {
                if (instance == null) {
                    instance = new InternalInterfaceManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reads an application meta-data entry as a string; a missing package, an absent meta-data
     * bundle or a missing key all end up returning null, since any exception is swallowed.
     */
    public static String getMetaData(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object object = appInfo.metaData.get(key);
            if (object != null)
                return object.toString();
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Returns false at once for a null or empty id or when no application context is available;
     * otherwise one of the two lookups below decides.
     */
    public boolean checkAppInstalled(String bundleID) {
        boolean result = false;
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (bundleID == null || bundleID.isEmpty() || ctx == null) return false;
        long nowTimeMillis = System.currentTimeMillis();
        PackageManager packageManager = ctx.getPackageManager();
        int sdkVer = Build.VERSION.SDK_INT;
        // From Android 11 on, the installed application list is scanned for an exact package name
        // match, returning on the first hit and logging the time taken.
        if (sdkVer >= Build.VERSION_CODES.R) { //android 11+
            List<ApplicationInfo> appList = packageManager.getInstalledApplications(0);
            for (ApplicationInfo info : appList) {
                String packageName = info.packageName;
                Log.d("InternalManager", "1.Android 11+, checkAppInstalled: 遍历 ResolveInfo list, matched package name:" + packageName);
                if (bundleID.equals(packageName)) {
                    TLog.i("InternalManager", "1.Android 11+, checkAppInstalled:", bundleID, " is installed! 耗时：", (System.currentTimeMillis() - nowTimeMillis), "ms");
                    return true;
                }
            }

        } else {
            // Before Android 11, getPackageInfo throws for an unknown package; the catch leaves
            // result false, so reaching the return means the package was not found.
            try {
                PackageInfo info = packageManager.getPackageInfo(bundleID, 0);
                if (info != null) result = true;
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Asks Google Play whether a newer build is available and reports true or false through
     * notifyAppUpgradeStatus; the answer arrives asynchronously, and only a success listener is
     * attached, so a failed query reports nothing.
     */
    public void checkAppVersion() {
        initAppUpdateManager();
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return;
        if (appUpdateManager == null) return;
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                TLog.d("InternalManager", "------getAppUpdateInfo-------UpdateAvailability.UPDATE_AVAILABLE");
                notifyAppUpgradeStatus(true);

            } else {
                TLog.d("InternalManager", "------getAppUpdateInfo-------UpdateAvailability.UPDATE_NOT_AVAILABLE");
                notifyAppUpgradeStatus(false);
            }

            TLog.d("InternalManager", "------getAppUpdateInfo-------appUpdateInfo.updateAvailability() =" + appUpdateInfo.updateAvailability());
            // In debug builds the raw availability code is also shown as a toast, posted through
            // BaseApplication.runOnUiThread.
            if (AppUtils.isDebug()) {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastCompat.makeText(ctx, "appUpdateInfo.updateAvailability() = " + appUpdateInfo.updateAvailability(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }


    /**
     * When NetworkUtil has no instance nothing is forwarded, so the listener is never called.
     */
    public void checkCDN(NetworkUtil.CDNCheckListener l) {
        if (NetworkUtil.getInstance() != null)
            NetworkUtil.getInstance().checkCDN(l);
    }

    /**
     * Consumes the ignore-resume flag: the first call after it is set clears it, tells MoreGames
     * that its page was closed and returns true so the caller skips its resume logic; later calls
     * return false.
     */
    public boolean checkIsIgnoreResume() {


        boolean flag = CustomActivityManager.getInstance().isIgnoreResume();
        if (flag) {
            CustomActivityManager.getInstance().setWillIgnoreResumeFlag(false);
            if (MoreGames.getInstance() != null) {
                MoreGames.getInstance().notifyMoreGamesClosed();
                TLog.d("InternalManager", "Maybe clicked more game btn,Back From GP,return resume-logic");
            }
            return true;
        }
        return false;
    }

    /**
     * Falls back to false when SystemFunction has no instance.
     */
    public boolean checkNetworkAvailable() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().checkNetworkAvailable();
        return false;
    }

    public void closeLoadingView() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().closeLoadingView();
    }

    /**
     * Starts a manual restore for the given user on the backend chosen by CDN type; success and
     * failure arrive asynchronously as OnRestoreUserDataSuccessfully or OnRestoreUserDataFailed
     * (with the error text).
     */
    public void dataManualRestore(String userId) {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            // A default listener is installed only if none is set yet, so one registered earlier
            // through setDataRestoreListener takes precedence.
            if (DataBackupURLHelper.getInstance().getRestoreListener() == null) {
                DataBackupURLHelper.getInstance().setRestoreListener(new RestoreListener() {

                    @Override
                    public void onRestoreSuccess() {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataSuccessfully", "");
                        }

                    }

                    @Override
                    public void onRestoreFailed(String s) {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataFailed", s);
                        }
                    }
                });
            }
            DataBackupURLHelper.getInstance().dataManualRestore(userId);
        } else {
            // Same as the CDN type 1 branch, but against DataBackupHelper.
            if (DataBackupHelper.getInstance().getRestoreListener() == null) {
                DataBackupHelper.getInstance().setRestoreListener(new RestoreListener() {

                    @Override
                    public void onRestoreSuccess() {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataSuccessfully", "");
                        }

                    }

                    @Override
                    public void onRestoreFailed(String s) {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataFailed", s);
                        }
                    }
                });
            }
            DataBackupHelper.getInstance().dataManualRestore(userId);
        }

    }

    /**
     * Returns 0 rather than a real scale when SystemFunction has no instance, so callers should
     * not divide by the result blindly.
     */
    public float densityScale() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().densityScale();
        return 0;
    }

    /**
     * Only opens the app's notification settings; the user's choice is read back in
     * handleActivityResult under REQ_CODE_APP_NOTIFICATION.
     */
    public void disableNotificaton() {
        goNotificationSetting();
    }

    public void dissmissRateUs() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().dismissRateUs();
    }

    public void doNewsBlast() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().doNewsBlast();
    }

    /**
     * Opens the settings screen only while system notifications are off; if they are already on,
     * nothing happens.
     */
    public void enableNotification() {
        if (!isSystemNotificationAvailable()) {
            goNotificationSetting();
        }
    }

    public void endSession() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().endSession();
    }

    /**
     * Account name from the backup helper chosen by CDN type: DataBackupURLHelper for type 1,
     * DataBackupHelper otherwise.
     */
    public String getAccount() {
        if (NetworkUtil.getInstance().getCDNType() == 1)
            return DataBackupURLHelper.getInstance().getCurrentAccount();

        return DataBackupHelper.getInstance().getCurrentAccount();
    }

    /**
     * Returns the installed versionName of this app, or null when there is no context or the
     * package lookup fails.
     */
    public String getAppCurrentVersion() {

        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return null;

        final String packageName = ctx.getApplicationInfo().packageName;
        PackageInfo pinfo;
        try {
            pinfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            if (pinfo != null) return pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the path of the icon that saveAppIcon writes, or an empty string when there is no
     * context, no external files directory or no file written yet.
     */
    public String getAppIconPath() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();

        if (ctx == null) return "";
        String ret = "";

        try {
            String filePath = ctx.getExternalFilesDir("AppIcon").getAbsolutePath();
            File file = new File(filePath, "appicon.png");
            if (file.exists()) {
                ret = file.getAbsolutePath();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the app's label from the package manager, or an empty string when there is no
     * context or the lookup fails.
     */
    public String getAppName() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return "";
        final String packageName = ctx.getApplicationInfo().packageName;
        PackageManager pm = ctx.getPackageManager();
        String label = "";
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Defaults to PlatformCode.GOOGLE_PLAY when SystemFunction has no instance; getAppStoreName
     * and getAppStoreShortName likewise fall back to "gp".
     */
    public int getAppStoreCode() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().getAppStoreCode();
        return PlatformCode.GOOGLE_PLAY;
    }

    public String getAppStoreName() {
        if (SystemFunction.getInstance() != null)
            return PlatformCode.getAppStoreNameByCode(SystemFunction.getInstance().getAppStoreCode());
        return "gp";
    }

    public String getAppStoreShortName() {
        if (SystemFunction.getInstance() != null)
            return PlatformCode.getAppStoreShortNameByCode(SystemFunction.getInstance().getAppStoreCode());
        return "gp";
    }

    public AppUpdateListener getAppUpdateListener() {
        return appUpdateListener;
    }

    public String getCommonKeyValue() {
        return BaseInternalManager.getLocalValueFromFile("common_key");
    }

    /**
     * Indexes 1 to 10 read a numbered key, others read the plain one; for example 3 reads
     * "common_key3", while 0 or 11 read "common_key".
     */
    public String getCommonKeyValueByIndex(int valueIndex) {
        if (valueIndex > 0 && valueIndex <= 10)
            return BaseInternalManager.getLocalValueFromFile("common_key" + valueIndex);
        return BaseInternalManager.getLocalValueFromFile("common_key");
    }


    /**
     * A ContactUsURL meta-data entry on the top activity overrides the built-in address; with no
     * top activity or an empty entry the default is returned.
     */
    public String getContactUsUrl() {
        String contactUsURL = getTopActivityMetaData("ContactUsURL");
        if (!TextUtils.isEmpty(contactUsURL))
            return contactUsURL;
        return "https://www.studio.example/contact-us-cn";
    }

    public String getCountryCode() { // 获取国家码
        return ZoneUtil.getCountryCode();
    }

    /**
     * Free space on external storage in whole megabytes; the Long variants of StatFs are used from
     * API 18 on and the int variants before that.
     */
    public int getFreeSpace() {
        File sdcardFile = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(sdcardFile.getPath());

        long blockSize = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getBlockSizeLong() : statFs.getBlockSize();

        long availCount = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getAvailableBlocksLong() : statFs.getAvailableBlocks();
        // Bytes divided by 1024 twice; for example 4096-byte blocks times 262144 free blocks is
        // 1073741824 bytes, which gives 1024.
        long result = blockSize * availCount / 1024 / 1024;
        int val = (int) (result);

        TLog.e("FreeSpace", "Available MB : ", val);
        return val;
    }

    public String getGameObjectName() {
        return gameObjectName;
    }

    public String getMainAppDynamicUrls() {
        return BaseInternalManager.getLocalValueFromFile("main_app_urls");
    }

    public String getMoreGameJson() {
        return this.moreGameJson;
    }

    public NetworkCheckListener getNetworkCheckLister() {
        return networkCheckListener;
    }

    public List<String> getPackages() {
        return packages;
    }

    /**
     * Downloads the given store page and pulls the "Current Version" text out of its HTML; this
     * blocks the calling thread for up to the connect and read timeouts and returns null when the
     * URL cannot be opened or a pattern does not match.
     */
    public String getPlayStoreAppVersion(String playUrl) {

        StringBuilder sb = new StringBuilder();
        URLConnection connection = null;
        try {
            connection = new URL(playUrl).openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (connection == null) {
            return null;
        }

        // Ten-second limits on both connecting and reading; a timeout is caught below and leaves
        // the buffer with whatever was read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(false);
        connection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;

            // Lines are joined with no separator, so the whole page becomes one string for the
            // patterns below.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String bigLine = sb.toString();
        // First stage: group 1 holds the markup that follows the "Current Version" label up to the
        // next closing span.
        String regex = "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";

        String regexRet = extractByRegex(regex, bigLine);
        if (regexRet == null) return null;
        else {
            // Second stage narrows that fragment to the text between the quote and bracket ending
            // the marked opening tag and the next tag start; extractByRegex returns null if this
            // part is absent.
            String regex2 = "htlgb\">([^<]*)</s";
            regexRet = extractByRegex(regex2, regexRet);
        }

        return regexRet;
    }

    /**
     * Same override order as getContactUsUrl, using the PrivacyURL meta-data key.
     */
    public String getPrivacyUrl() {
        String privacyURL = getTopActivityMetaData("PrivacyURL");
        if (!TextUtils.isEmpty(privacyURL))
            return privacyURL;
        return "https://www.studio.example/privacy-policy-of-china";
    }

    public String getSdCardPath() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().getSdCardPath();
        return null;
    }

    public String getSubAppsJson() {
        return this.subAppsJson;
    }

    /**
     * Same override order as getContactUsUrl, using the TermOfUseURL meta-data key.
     */
    public String getTermOfUseUrl() {
        String termOfUse = getTopActivityMetaData("TermOfUseURL");
        if (!TextUtils.isEmpty(termOfUse))
            return termOfUse;
        return "https://www.studio.example/terms-of-use-cn";
    }

    public UnityMessageListener getUnityMessageListener() {
        return this.unityMessageListener;
    }

    public String getUserData() {
        if (NetworkUtil.getInstance().getCDNType() == 1)
            return DataBackupURLHelper.getInstance().getContentValues();

        return DataBackupHelper.getInstance().getContentValues();
    }

    public String getUserId() {
        if (NetworkUtil.getInstance().getCDNType() == 1)
            return DataBackupURLHelper.getInstance().getUserID();

        return DataBackupHelper.getInstance().getUserID();
    }


    /**
     * Returns the stored toggle if one was saved, otherwise the current system notification state,
     * so before any save the two agree.
     */
    public boolean getUserNotificationStatus() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences shp = ctx.getSharedPreferences("NotificationStatus", Context.MODE_PRIVATE);
        boolean flag = isSystemNotificationAvailable();
        return shp.getBoolean("Toggle", flag);
    }


    /**
     * Opens this app's own store page, using its package name as the bundle id.
     */
    public void go2MarketDetail() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return;

        if (SystemFunction.getInstance() != null) {
            final String bundleID = ctx.getApplicationInfo().packageName;
            SystemFunction.getInstance().go2MarketDetail(bundleID);
        }
    }

    public void goAddAccountSetting() {
        if (NetworkUtil.getInstance().getCDNType() == 1)
            DataBackupURLHelper.getInstance().goAccountSetting();
        else
            DataBackupHelper.getInstance().goAccountSetting();
    }

    public void goNetworkSetting() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().goNetworkSetting();
    }

    /**
     * Opens the notification settings for this app, picking the intent form by Android version,
     * and starts it for a result from the top activity so the outcome comes back with
     * REQ_CODE_APP_NOTIFICATION.
     */
    public void goNotificationSetting() {
        final Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) return;

        Intent intent = new Intent();
        int sdkVer = Build.VERSION.SDK_INT;
        // Android 8.0 and later accept the official action with EXTRA_APP_PACKAGE.
        if (sdkVer > Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getApplicationInfo().packageName);
        } else if (sdkVer >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getApplicationInfo().packageName);
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

        } else {
            // Older versions fall back to the general app details screen for this package.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getApplicationInfo().packageName));
        }

        try{
            // With no top activity nothing is started, and any launch failure is only logged.
            Activity act = CustomActivityManager.getInstance().getTopActivity();
            if(act != null)
                act.startActivityForResult(intent,REQ_CODE_APP_NOTIFICATION);
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Single entry point for activity results from share, image pick and notification settings;
     * other request codes are ignored here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        // Any result code of a share is reported as OnShareSuccessed with share_type "0"; it is
        // sent only when both the listener and gameObjectName are set.
        if (requestCode == InAppShareUtils.REQ_CODE_SHARE) {
            if (getUnityMessageListener() != null && gameObjectName != null) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("share_type", String.valueOf(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String shareInfo = jsonObj.toString();
                getUnityMessageListener().sendMessage(gameObjectName, "OnShareSuccessed", shareInfo);
            }
        } else if (requestCode == REQ_CODE_SELECT_PIC) {
            handleImagePickResult(context, requestCode, resultCode, data);
        } else if (requestCode == REQ_CODE_APP_NOTIFICATION) {

            // Reads the system state after the settings screen closes, so the stored toggle
            // follows what the user chose there.
            saveNotificationStatus(isSystemNotificationAvailable());
        }
    }

    public boolean isAccountLoggedin() {
        if (NetworkUtil.getInstance().getCDNType() == 1)
            return DataBackupURLHelper.getInstance().isAccountLoggedin();

        return DataBackupHelper.getInstance().isAccountLoggedin();
    }

    public boolean isAllowedToCheckNetwork() {
        return NetworkUtil.getInstance(context).isAllowedToCheckNetwork();
    }


    public boolean isAllowedUserDataSync() {
        return allowedUserDataSync;
    }


    /**
     * Returns false unless the Need_Real_CN_Check meta-data is "true" (any case); then it uses the
     * device time zone when automatic time zone is on, and the country code otherwise.
     */
    public boolean isCN() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx != null) {
            String need_real_cn_check = AppUtils.getStringMetaData(ctx, "Need_Real_CN_Check");
            boolean needCheck = !TextUtils.isEmpty(need_real_cn_check) && "true".equalsIgnoreCase(need_real_cn_check);
            if (!needCheck) {
                return false;
            }

            boolean isAutoTimeZoneSuported = ZoneUtil.isAutoTimeZone(ctx);
            if (isAutoTimeZoneSuported) { //设备支持`通过运营商网络自动设置时区`
                String timeZoneID = TimeZone.getDefault().getID();

                TLog.i("InternalManager", "isCN: 当前设备支持【通过运营商网络自动设置时区】-->>timeZoneID=" + timeZoneID);
                // Any of these zone ids counts as China; for example "Asia/Urumqi" gives true,
                // while "Asia/Hong_Kong" gives false.
                if ("Asia/Shanghai".equals(timeZoneID) || "Asia/Chongqing".equals(timeZoneID)
                        || "Asia/Chungking".equals(timeZoneID) || "Asia/Harbin".equals(timeZoneID)
                        || "Asia/Beijing".equals(timeZoneID) || "Asia/Urumqi".equals(timeZoneID)
                        || "PRC".equals(timeZoneID) || "CTT".equals(timeZoneID)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Without an automatic time zone, only a country code of exactly "CN" gives true.
                TLog.i("InternalManager", "isCN:当前设备不支持【通过运营商网络自动设置时区】-->>getCountryCode()=" + this.getCountryCode());
                return this.getCountryCode().equals("CN");
            }
        } else {
            // Without a context the meta-data check is skipped and the country code alone decides.
            TLog.i("InternalManager", "isCN:context == null,运行异常-->>getCountryCode()=" + this.getCountryCode());
            return this.getCountryCode().equals("CN");
        }
    }


    public boolean isDebug() {
        return Utils.isDebug(CustomActivityManager.getInstance().getApplicationContext());
    }

    public boolean isLaunchBillingFlow() {
        return launchBillingFlow;
    }


    public boolean isNetworkIsReady() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isNetworkIsReady();

        return false;
    }


    public boolean isRated() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isRated();
        return false;
    }

    /**
     * Reads a comma-separated flag list from preferences on every call and returns true only when
     * the entry at subIdx is exactly "1"; for example with "0,1,0", index 1 gives true and index 0
     * gives false.
     */
    public boolean isRemoteDisableSubscription(int subIdx) {

        // The stored preference value overwrites the field here, so a value set through
        // setRemoteDisableSubs is replaced before it is used.
        remoteDisableSubs = BaseInternalManager.getLocalValueFromSP("disable_subscription");

        if (TextUtils.isEmpty(remoteDisableSubs)) return false;

        String[] remoteSubConfig = remoteDisableSubs.split(",");
        // Rejects negative indexes and indexes past the end; with "0,1,0", index 3 fails because 3
        // >= 3. Index 0 is not checked here, which the length test below covers.
        if ((subIdx > 0 && subIdx >= remoteSubConfig.length) || subIdx < 0) { // not available config
            Log.e("InternalManager", "<<<Can not find the Specified subscription location, are you sure you have been pass an available Index =  " + subIdx + " >>>");
            return false;
        }

        // Needed for index 0 because split drops trailing empty parts: ",," splits into an empty
        // array, and reading element 0 would throw.
        if (remoteSubConfig.length > 0) {
            String value = remoteSubConfig[subIdx];
            TLog.d("InternalManager", "Check subscription index config: pos=", subIdx, ",value = ", value);
            return "1".equals(value);
        }
        return false;
    }

    public boolean isResumedFromInAppActivity() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isResumedFromInAppActivity();
        return false;
    }

    /**
     * Reports true when there is no application context, so callers treat notifications as enabled
     * in that case.
     */
    public boolean isSystemNotificationAvailable() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return true;

        boolean isEnabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled();
        TLog.i("TAG", "Sys notification status = ", isEnabled);
        return isEnabled;
    }

    public boolean isTablet() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isTablet();
        return false;
    }

    public boolean isUserDataSynced() {
        if (NetworkUtil.getInstance().getCDNType() == 1)
            return DataBackupURLHelper.getInstance().isSynced();

        return DataBackupHelper.getInstance().isSynced();
    }


    /**
     * Returns -1 when SystemFunction has no instance.
     */
    public int listAssetFiles(String path) {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().listAssetFiles(path);
        return -1;
    }

    public void makeToast(final String message) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().makeToast(message);
    }

    /**
     * On Unity the synced data is sent as OnUserDataIsReady; on Android only onDataSyncReady is
     * called, without the data, and other platforms get nothing.
     */
    public void notifyDataSync(String userData) {
        int ap = AppPlateform.getPlateform();
        switch (ap) {
            case AppPlateform.UNITY3D:
                if (getUnityMessageListener() != null) {
                    getUnityMessageListener().sendMessage(getGameObjectName(), "OnUserDataIsReady", userData);
                }
                break;
            case AppPlateform.ANDROID:
                if (dataSyncListener != null)
                    dataSyncListener.onDataSyncReady();
                break;
            default:
                break;
        }
    }

    /**
     * Only a true status is forwarded, to the Unity listener, the Android NetworkCheckListener or
     * SystemFunction for Cocos2d-x depending on the platform; false is dropped everywhere.
     */
    public void notifyNetworkStatus(boolean status) {
        int ap = AppPlateform.getPlateform();
        switch (ap) {
            case AppPlateform.UNITY3D:
                if (status) {
                    if (getUnityMessageListener() != null) {
                        getUnityMessageListener().sendMessage(getGameObjectName(), "OnNetworkIsReady", "");
                    }
                }
                break;
            case AppPlateform.ANDROID:
                if (status && getNetworkCheckLister() != null)
                    getNetworkCheckLister().onNetworkReady();
                break;
            case AppPlateform.COCOS2DX:
                if (status) {
                    if (SystemFunction.getInstance() != null)
                        SystemFunction.getInstance().notifyNetworkReady();
                }
                break;
            default:
                break;
        }
    }

    /**
     * For request code 123 a cancel is ignored, RESULT_OK stores "WillLaunchFromInAppUpdate" as
     * "true" in preferences, and any other result runs checkAppVersion again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                BaseInternalManager.saveLocalValueToSP("WillLaunchFromInAppUpdate", "true");
            } else {
                checkAppVersion();
            }
        }
    }

    public void openUrl(String url) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().openUrl(url);
        }
    }

    /**
     * Opens the URL in InnerWebViewActivity; FLAG_ACTIVITY_NEW_TASK is required because the launch
     * uses the application context, not an activity.
     */
    public void openUrlInAPP(String url) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (TextUtils.isEmpty(url) || context == null) return;

        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(InnerWebViewActivity.KEY_URL, url);
        i.setClass(context, InnerWebViewActivity.class);
        try {
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void popAlertDialog(String message) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().popAlertDialog(message);
    }


    /**
     * Rebuilds getPackages with the names of installed non-system packages and then calls the
     * listener on the same thread; with no context it returns without touching the old list or
     * calling the listener.
     */
    public void queryInstalledPackages(PackageQueryListener packageQueryListener) {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return;

        long start = System.currentTimeMillis();
        packages = new ArrayList<String>();
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo pi = installedPackages.get(i);
            // Packages with FLAG_SYSTEM are skipped, and the contains check keeps each name once.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packages.contains(pi.packageName))
                packages.add(pi.packageName);
        }
        if (packageQueryListener != null)
            packageQueryListener.onPackagesLoaded();

        long end = System.currentTimeMillis();
    }

    public void rateUs() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().rateUs();
    }

    /**
     * On Google Play from Android 5.0 on, the in-app review flow is used; older versions and other
     * stores get the rate-us dialog.
     */
    public void rateUsInApp() {
        if (SystemFunction.getInstance() != null) {
            if (SystemFunction.getInstance().getAppStoreCode() == PlatformCode.GOOGLE_PLAY) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    SystemFunction.getInstance().launchInAppReview();
                else
                    SystemFunction.getInstance().showRateUsDialog();
            } else {
                SystemFunction.getInstance().showRateUsDialog();
            }
        }
    }

    /**
     * Sends a Unity exception to Firebase Crashlytics as a non-fatal Exception whose message is
     * "name:reason" and whose stack is rebuilt from the parsed trace text; nothing is sent when
     * Crashlytics is off for MkSDK.
     */
    public void recordUnityException(String exceptionName, String reason, String stackTraces) {
        if (!MkSDK.getInstance().isNeedCrashlytics()) {
            TLog.w("InternalManager", "MkSDK: Crashlytics is disabled, return");
            return;
        }

        String exceptionInfo = exceptionName + ":" + reason;
        Exception exception = new Exception(exceptionInfo);
        List<Map<String, String>> stackTraceList = UnityStackTrace.parseStackTraceString(stackTraces);
        // An unparsable or empty trace sends nothing at all, rather than an exception with no
        // frames.
        if (stackTraceList.isEmpty()) return;
        StackTraceElement[] stackTraceElements = new StackTraceElement[stackTraceList.size()];
        for (int i = 0; i < stackTraceList.size(); i++) {
            Map<String, String> val = stackTraceList.get(i);
            String classInfo = val.get("class");
            String file = val.get("file");
            // Each parsed frame needs "class", "file", "line" and "method" entries; a non-numeric
            // line value throws NumberFormatException out of this method.
            int line = Integer.parseInt(val.get("line"));
            String method = val.get("method");
            stackTraceElements[i] = new StackTraceElement(classInfo, method, file, line);
        }

        exception.setStackTrace(stackTraceElements);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public void refreshDCIM(String fileAbsolutePath) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().refreshDCIM(fileAbsolutePath);
        return;
    }


    public void removeInstallStateUpdateListener() {
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Renders the app icon to appicon.png in the app's external "AppIcon" folder on a background
     * thread, which getAppIconPath then reports; any failure is only logged.
     */
    public void saveAppIcon() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return;

        final String packageName = ctx.getApplicationInfo().packageName;

        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            PackageManager pm = ctx.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                Drawable iconDrawable = info.loadIcon(pm);

                String filePath = ctx.getExternalFilesDir("AppIcon").getAbsolutePath();

                Bitmap bitmap = this.drawableToBitmap(iconDrawable);
                if (bitmap != null) {
                    File fileFolder = new File(filePath);
                    if (!fileFolder.exists()) {
                        fileFolder.mkdirs();
                    }
                    File file = new File(filePath, "appicon.png");
                    // An existing file is deleted first so the new PNG replaces it completely.
                    if (file.exists()) file.delete();

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        TLog.d("InternalManager", "AppIcon was saved successfully!!!!!!");
                    } catch (IOException e) {
                        Log.e("InternalManager", "AppIcon Error:" + e.getMessage());
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Starts the gallery picker from the top activity; the chosen image is handled by
     * handleImagePickResult once the result reaches handleActivityResult.
     */
    public void selectImageFromAlbum() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQ_CODE_SELECT_PIC);
        }
    }

    public void sendEmailAndAssetPic(String email, String subject, String assetName) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendEmailAndAssetPic(email, subject, assetName);
        }
    }

    public void sendEmailAndFilePic(String email, String subject, String filePath) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendEmailAndFilePic(email, subject, filePath);
        }
    }

    public void sendMailByIntent(String email, String subject) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendMailByIntent(email, subject);
        }
    }

    /**
     * Passes the field context, which only the deprecated constructor sets, to
     * NetworkUtil.getInstance.
     */
    public void setAllowedToCheckNetwork(boolean enable) {
        NetworkUtil.getInstance(this.context).setAllowedToCheckNetwork(enable);
    }

    public void setAllowedUserDataSync(boolean allow) {
        this.allowedUserDataSync = allow;
    }

    public void setAppUpdateListener(AppUpdateListener l) {
        this.appUpdateListener = l;
    }

    /**
     * The listener goes to whichever helper the CDN type selects at the time of this call.
     */
    public void setDataBackupSyncListener(DataBackupSyncListener l) {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            DataBackupURLHelper.getInstance().setSyncListener(l);
        } else {
            DataBackupHelper.getInstance().setSyncListener(l);
        }

    }

    /**
     * Same routing as setDataBackupSyncListener; a listener set here stops dataManualRestore from
     * installing its default one.
     */
    public void setDataRestoreListener(RestoreListener l) {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            DataBackupURLHelper.getInstance().setRestoreListener(l);
        } else {
            DataBackupHelper.getInstance().setRestoreListener(l);
        }

    }

    public void setDataSyncListener(DataSyncListener l) {
        this.dataSyncListener = l;
    }

    public void setGameObjectName(String goName) {
        this.gameObjectName = goName;
    }

    public void setLaunchBillingFlow(boolean launchBillingFlow) {
        this.launchBillingFlow = launchBillingFlow;
    }

    public void setMoreGameJson(String moreGameJson) {
        this.moreGameJson = moreGameJson;
    }

    public void setNeedRateUsDlg(boolean needDlg) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().setNeedRateUsDlg(needDlg);
        }
    }

    public void setNetworkCheckLister(NetworkCheckListener l) {
        this.networkCheckListener = l;
    }

    public void setNetworkIsReady(boolean ready) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().setNetworkIsReady(ready);
        }
    }

    @Deprecated
    public void setRemoteDisableSubs(String remoteDisableSubs) {
        this.remoteDisableSubs = remoteDisableSubs;
    }

    public void setSubAppsJson(String subAppsJson) {
        this.subAppsJson = subAppsJson;
    }

    public void setUnityMessageListener(UnityMessageListener l) {
        this.unityMessageListener = l;
    }

    /**
     * The image is handed to InAppShareUtils from the top activity; a share result later reaches
     * handleActivityResult under InAppShareUtils.REQ_CODE_SHARE.
     */
    public void shareImageTo(int type, byte[] image, String packageName, String tips) {
        Activity act = CustomActivityManager.getInstance().getTopActivity();
        if (act != null) {
            InAppShareUtils.getInstance(act).shareImage(type, image, packageName, tips);
        }
    }

    public void shareVideoTo(int type, byte[] videoDatas, String packageName, String tips) {
        Activity act = CustomActivityManager.getInstance().getTopActivity();
        if (act != null)
            InAppShareUtils.getInstance(act).shareVideo(type, videoDatas, packageName, tips);
    }

    public void showLoadingView() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().showLoadingView();
    }

    /**
     * Shows the more-games page with the bounce animation, passing that enum's ordinal.
     */
    public void showMoreGame() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) return;

        if (MoreGames.getInstance(ctx) != null) {
            MoreGames.getInstance(ctx).show(MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
        }
    }

    public void showNetworkAlertDlg() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().showNetworkAlertDlg();
    }

    /**
     * Shows a non-cancelable privacy consent dialog on the UI thread and logs privacy_popup and
     * privacy_click events to Firebase; OK only proceeds once the agree box is ticked, while
     * Cancel always closes the dialog.
     */
    public void showPrivacyDialog(View.OnClickListener negativeCallback, View.OnClickListener positiveCallback) {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) return;

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder ownBuilder = new AlertDialog.Builder(activity, R.style.StackedAlertDialogStyle);
                LayoutInflater inflater = LayoutInflater.from(activity);
                View dialogView = inflater.inflate(R.layout.dlg_layout_privacy, null);
                TextView title = dialogView.findViewById(R.id.dialog_title);
                TextView content = dialogView.findViewById(R.id.dialog_content);
                TextView btnOK = dialogView.findViewById(R.id.btnOK);
                TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
                TextView privacy = dialogView.findViewById(R.id.dialog_privacy);
                TextView term_of_use = dialogView.findViewById(R.id.dialog_term_of_use);
                CheckBox agreePrivacy = dialogView.findViewById(R.id.check_agree_privacy);


                // The app name fills the format slot in the content text, and line breaks are
                // stripped so it shows as one paragraph.
                String contentStr = String.format(AppUtils.getString(R.string.privacy_dlg_content), getAppName()).replace("\n", "");

                // The link texts are formatted with an empty argument and also stripped of line
                // breaks.
                String privacyUrl = String.format(AppUtils.getString(R.string.privacy_dlg_url), "").replace("\n", "");

                title.setText(String.format(AppUtils.getString(R.string.privacy_dlg_title), getAppName()));
                content.setText(contentStr);
                privacy.setText(privacyUrl);
                privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // UnderLine
                String termofuseUrl = String.format(AppUtils.getString(R.string.termofuse_dlg_url), "").replace("\n", "");
                term_of_use.setText(termofuseUrl);
                term_of_use.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // UnderLine

                ownBuilder.setView(dialogView);
                // Not cancelable, so back or an outside tap cannot dismiss it; only the two
                // buttons close it.
                ownBuilder.setCancelable(false);


                AlertDialog dialog = ownBuilder.create();//获取dialog


                dialog.show();//显示dialog
                AnalyticsCenter.getInstace().sendEvent2Firebase("privacy_popup", new Bundle());


                // Cancel records the "exit" choice before dismissing and passes the Cancel view to
                // the negative callback.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("choice", "exit");
                        AnalyticsCenter.getInstace().sendEvent2Firebase("privacy_click", bundle);
                        dialog.dismiss();
                        if (negativeCallback != null) {
                            negativeCallback.onClick(btnCancel);
                        }

                    }
                });

                // With the box unticked a tap does nothing; once ticked, the dialog closes, the
                // positive callback runs and the "agree" choice is recorded.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (agreePrivacy.isChecked()) {
                            dialog.dismiss();
                            if (positiveCallback != null) {
                                positiveCallback.onClick(btnOK);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putCharSequence("choice", "agree");
                            AnalyticsCenter.getInstace().sendEvent2Firebase("privacy_click", bundle);

                        }
                    }
                });

                // Both links open in the in-app web view, using the meta-data override or the
                // built-in address.
                privacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrlInAPP(getPrivacyUrl());
                    }
                });

                term_of_use.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrlInAPP(getTermOfUseUrl());
                    }
                });

            }
        });
    }

    /**
     * Asks for RECORD_AUDIO and starts blow detection once it is granted; with no top activity it
     * reports FAILED with 0, and a denial reports FAILED with -1.
     */
    public void startToCheckMicrophone() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            Log.e("InternalManager", "Activity is null, exception!");
            sendMicrophoneStatus(new BlowingBean("FAILED", 0, "Activity is null, exception!"));
            return;
        }
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        PermissionHelper.getInstance().requestPermission(activity, new PermissionListener() {

            @Override
            public void onPermissionDenied() {
                BlowingBean bean = new BlowingBean("FAILED", -1, "PermissionDenied");
                sendMicrophoneStatus(bean);
            }

            @Override
            public void onPermissionGranted(String... permissions) {
                startBlowDetection();
            }
        }, permissions);
    }

    /**
     * Routed to the backup helper chosen by CDN type, as is userDataSync below.
     */
    public void updateUserData(String userDatas) {
        if (NetworkUtil.getInstance().getCDNType() == 1)
            DataBackupURLHelper.getInstance().updateContent(userDatas);
        else
            DataBackupHelper.getInstance().updateContent(userDatas);
    }

    public void userDataSync() {
        if (NetworkUtil.getInstance().getCDNType() == 1)
            DataBackupURLHelper.getInstance().dataSync();
        else
            DataBackupHelper.getInstance().dataSync();
    }

    /***********************************************************************************************/
    /******************************************* private start ************************************/
    /*********************************************************************************************/

    private String getTopActivityMetaData(String key) {
        // An empty string when there is no top activity lets the URL getters fall back to their
        // built-in addresses.
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null)
            return AppUtils.getStringMetaData(activity, key);
        return "";
    }

    /**
     * A BitmapDrawable already holds a bitmap and is returned as is; any other drawable, such as
     * an adaptive icon, is drawn into a new ARGB_8888 bitmap of its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * On RESULT_OK, covers the screen with an overlay and copies the chosen image on a background
     * thread; any other result reports an empty path right away. Both paths send
     * OnPickImageFinished with a JSON "path" field.
     */
    private void handleImagePickResult(final Context context, int requestCode, int resultCode, final Intent data) {

        if (requestCode == REQ_CODE_SELECT_PIC) {
            if (resultCode == Activity.RESULT_OK) {

                Activity actTop = CustomActivityManager.getInstance().getTopActivity();
                // The overlay stays up until the finally block in the worker thread hides it.
                if (actTop != null)
                    OverlayManager.getInstance().show(actTop, -1000, 153);

                Thread waitThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String imagePath = "";
                        try {
                            // The file path comes from the MediaStore DATA column for the picked
                            // URI.
                            Uri selectedImgURI = data.getData();
                            String[] pathParam = {MediaStore.Images.Media.DATA};
                            Cursor cursor = context.getContentResolver().query(selectedImgURI, pathParam, null, null, null);
                            String filePath;
                            try {
                                cursor.moveToFirst();
                                filePath = cursor.getString(cursor.getColumnIndex(pathParam[0]));
                            } finally {
                                cursor.close();
                            }
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // First decode reads only the dimensions, so the real decode can be
                            // scaled down.
                            options.inJustDecodeBounds = true;

                            BitmapFactory.decodeFile(filePath, options);

                            int imageWidth = options.outWidth;
                            float imageHeight = options.outHeight;
                            float reqLength = 2048;
                            // Sample size is the smaller of the rounded height and width ratios to
                            // 2048; a 4096 by 3072 image gives min(round(1.5), round(2.0)) = 2 and
                            // decodes at 2048 by 1536, while a 1000 by 800 image gives 0, which
                            // BitmapFactory treats as 1.
                            int ssize = Math.min(Math.round(imageHeight / reqLength), Math.round(imageWidth / reqLength));

                            options.inJustDecodeBounds = false;
                            options.inSampleSize = ssize;

                            Bitmap bmpImg = BitmapFactory.decodeFile(filePath, options);

                            if (bmpImg != null) {

                                File pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                // Returning here still hides the overlay through the finally
                                // block, but the result message below is not sent.
                                if (pictureDir == null) return;

                                if (!pictureDir.exists()) {
                                    pictureDir.mkdirs();
                                }

                                // The copy always goes to selected.png, so each pick replaces the
                                // previous one.
                                File resultFile = new File(pictureDir.getAbsolutePath() + "/selected.png");
                                if (resultFile.exists()) {
                                    resultFile.delete();
                                } else {
                                    resultFile.createNewFile();
                                }
                                FileOutputStream out = new FileOutputStream(resultFile);

                                bmpImg.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                                // imagePath is set only after a successful write, so a decode or
                                // write failure sends an empty path below.
                                imagePath = resultFile.getAbsolutePath();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // 成功或失败都要去掉等待遮罩
                            BaseApplication.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OverlayManager.getInstance().hide();
                                }
                            });
                        }

                        // Runs after the overlay hide has been posted; imagePath is empty if
                        // anything above failed.
                        if (getUnityMessageListener() != null) {
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("path", imagePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String shareInfo = jsonObj.toString();
                            TLog.d("UnityInternalManager", "Selected pic = ", shareInfo);
                            getUnityMessageListener().sendMessage(getGameObjectName(), "OnPickImageFinished", shareInfo);
                        }

                    }
                });
                waitThread.start();
            } else {
                // A cancelled pick still sends OnPickImageFinished, with an empty path.
                if (getUnityMessageListener() != null) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("path", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String shareInfo = jsonObj.toString();
                    TLog.d("UnityInternalManager", "Selected pic = ", shareInfo);
                    getUnityMessageListener().sendMessage(getGameObjectName(), "OnPickImageFinished", shareInfo);
                }
            }
        }
    }

    /**
     * Returns capture group 1 of the first match, or null when there is no match or the pattern
     * does not compile.
     */
    private String extractByRegex(String regexFormat, String sourceString) {
        try {
            Pattern p = Pattern.compile(regexFormat);
            if (p == null) return null;
            Matcher m = p.matcher(sourceString);
            if (m != null && m.find()) {
                return m.group(1);
            }

        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Unity gets OnNeedUpgradeVersion with "true" or "false"; Android gets onUpdateChecked; other
     * platforms get nothing.
     */
    private void notifyAppUpgradeStatus(boolean isAvailable) {
        int ap = AppPlateform.getPlateform();
        switch (ap) {
            case AppPlateform.UNITY3D:
                if (getUnityMessageListener() != null) {
                    String upgradeStatus = isAvailable ? "true" : "false";
                    getUnityMessageListener().sendMessage(getGameObjectName(), "OnNeedUpgradeVersion", upgradeStatus);
                }
                break;
            case AppPlateform.ANDROID:
                if (getAppUpdateListener() != null) {
                    getAppUpdateListener().onUpdateChecked(isAvailable);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Creates an 8 kHz mono 16-bit recorder and samples it on a background thread until a blow is
     * found or stopCheckingMicrophone runs; a call while a recorder exists does nothing.
     */
    private void startBlowDetection() {


        if (audioRecord == null) {
            bufferSize = AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            isRecording = true;
            // The thread keeps its own reference, so it can tell when the field has been cleared
            // or replaced and still stop and release the recorder it started.
            final AudioRecord record = audioRecord;
            BaseInternalManager.getInstance().runOnNewSubThread(new Runnable() {
                @Override
                public void run() {

                    record.startRecording();

                    byte[] buffer = new byte[bufferSize];
                    // Exits when the flag drops or the shared field no longer points at this
                    // recorder, so an older thread ends when a newer recorder replaces it.
                    while (isRecording && record == audioRecord) {
                        //r是实际读取的数据长度，一般而言r会小于buffersize
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reads up to bufferSize bytes; an error or empty read skips the pass
                        // without changing the counters.
                        int r = record.read(buffer, 0, bufferSize);
                        if (r <= 0) continue; // 读取出错或没有数据
                        int v = 0;
                        //将 buffer 内容取出，进行平方和运算
                        for (int i = 0; i < r; i++) {
                            // Level is the mean square of the signed bytes read; for example 4
                            // bytes each of value 50 give 4 × 2500 / 4 = 2500.
                            v += buffer[i] * buffer[i];
                        }
                        //平方和除以数据总长度，得到音量大小。
                        int value = v / r;

                        TLog.d("Blowing", "value = ", value);
                        // Each pass adds a fixed 10 ms, matching the sleep and ignoring the time
                        // spent reading.
                        elapsedTime += 10;
                        // Above Android 8.0 a level from 1 to 99 counts as blowing; any other
                        // level lowers the count and, once 1000 ms have been counted, sends an
                        // "OK" status with the level and restarts the timer.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                            if (value < 100 && value > 0)
                                blowCount++;
                            else {
                                blowCount--;
                                if (blowCount < 0)
                                    blowCount = 0;

                                if (elapsedTime >= 1000) {
                                    elapsedTime = 0;
                                    BlowingBean bean = new BlowingBean("OK", value, "");
                                    sendMicrophoneStatus(bean);
                                }
                            }
                        } else {
                            // Up to Android 8.0 a level above 3500 counts as blowing; the else
                            // branch lowers the count and sends "OK" as above.
                            if (value > 3500) // 大于阈值3500算是吹气
                                blowCount++;
                            else {
                                blowCount--;
                                if (blowCount < 0)
                                    blowCount = 0;

                                if (elapsedTime >= 1000) {
                                    elapsedTime = 0;
                                    BlowingBean bean = new BlowingBean("OK", value, "");
                                    sendMicrophoneStatus(bean);
                                }
                            }
                        }
                        // For example three blowing passes in a row take the count from 0 to 3,
                        // while blow, quiet, blow leaves it at 1.
                        if (blowCount >= 3) // 连续三次声音大于阈值才判断为吹气
                        {
                            blowCount = 0;
                            BlowingBean bean = new BlowingBean("BLOWED", value, "");
                            sendMicrophoneStatus(bean);
                            // Stopping clears the flag and the field, so this same loop exits on
                            // its next check and releases the recorder.
                            stopCheckingMicrophone();
                        }
                    }
                    // 读取线程自己停止并释放它的录音
                    record.stop();
                    record.release();
                }
            });

        }

    }

    /**
     * Serializes the bean with Gson and sends it as MicrophoneStatusInfo; nothing is sent without
     * a Unity listener.
     */
    private void sendMicrophoneStatus(BlowingBean bean) {
        if (bean == null) {
            return;
        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(bean);
        if (getUnityMessageListener() != null && !TextUtils.isEmpty(jsonString))
            getUnityMessageListener().sendMessage(getGameObjectName(), "MicrophoneStatusInfo", jsonString);
    }


    /**
     * Does not touch the recorder itself; the sampling thread sees the cleared flag or field and
     * stops and releases it, so a new start can create a fresh recorder straight away.
     */
    public synchronized void stopCheckingMicrophone() {
        isRecording = false;
        audioRecord = null;
    }

    /***********************************************************************************************/
    /******************************************* private end **********************************/
    /*********************************************************************************************/

    public interface PackageQueryListener {
        /**
         * Called synchronously at the end of queryInstalledPackages, once getPackages returns the
         * refreshed list.
         */
        void onPackagesLoaded();
    }

    public interface NetworkCheckListener {
        /**
         * Called from notifyNetworkStatus only on the Android platform and only when the status is
         * true.
         */
        void onNetworkReady();
    }

    public interface DataSyncListener {
        /**
         * Called from notifyDataSync on the Android platform; the data itself is not passed, so
         * implementations read it with getUserData.
         */
        void onDataSyncReady();
    }


    public interface AppUpdateListener {
        /**
         * Called from notifyAppUpgradeStatus on the Android platform after each successful update
         * check.
         */
        void onUpdateChecked(boolean needUpgrade);
    }

}
