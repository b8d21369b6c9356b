/*
 * Process-wide service for device queries and UI actions: toasts, alerts, a loading spinner, a
 * rate-us prompt, store links, mail with a picture, and media scanning. UI work is posted through
 * runOnUiThread and run against whichever activity CustomActivityManager reports on top. Activity
 * launches go through the application context with a new-task flag. getInstance returns null until
 * init runs, and destroy dismisses any open spinner or rate dialog before dropping the instance.
 * Network readiness reaches native code only after initNativeEnv.
 */
package com.common.android.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.common.android.R;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.NetworkUtil;
import com.common.android.utils.PlatformCode;
import com.common.android.utils.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.drakeet.support.toast.ToastCompat;

public class SystemFunction {
    private static final String TAG = "SystemFunction";
    /**
     * Shared-preferences key: goToRate stores "yes" here and isRated reads it back.
     */
    private static final String KEY_RATED = "RateUsDone";
    private static SystemFunction instance;

    private final Context context;
    private final int appStoreCode;
    /**
     * Stays false until initNativeEnv, so network-ready notices sent earlier are dropped, not
     * queued.
     */
    private boolean nativeEnvReady = false;
    /**
     * volatile so that a write on one thread is seen by readers on others.
     */
    private volatile boolean networkIsReady = false;
    private boolean needRateUsDlg = false;
    /**
     * Both dialog fields are read and cleared inside runOnUiThread tasks.
     */
    private ProgressDialog loadingView;
    private AlertDialog rateUsDialog;

    private SystemFunction(Context context, int appStoreCode) {
        // Storing the application context keeps the singleton from holding an activity alive.
        this.context = context.getApplicationContext();
        this.appStoreCode = appStoreCode;
    }

    public static synchronized SystemFunction init(Context context, int appStoreCode) {
        // Replaces any earlier instance without calling destroy on it.
        instance = new SystemFunction(context, appStoreCode);
        return instance;
    }

    public static synchronized SystemFunction getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.closeLoadingView();
            instance.dismissRateUs();
        }
        instance = null;
    }

    // Cocos2d-x: 之后经 JNI 通知游戏
    public void initNativeEnv() {
        nativeEnvReady = true;
    }

    public void notifyNetworkReady() {
        TLog.d(TAG, "notifyNetworkReady");
        // Before initNativeEnv, the call is only logged.
        if (nativeEnvReady) {
            nativeNotifyNetworkReady();
        }
    }

    // 由游戏的 native 库实现
    private static native void nativeNotifyNetworkReady();

    public int getAppStoreCode() {
        return appStoreCode;
    }

    public boolean checkNetworkAvailable() {
        return NetworkUtil.isNetworkConnected(context);
    }

    public boolean isNetworkIsReady() {
        return networkIsReady;
    }

    public void setNetworkIsReady(boolean ready) {
        networkIsReady = ready;
    }

    public float densityScale() {
        return context.getResources().getDisplayMetrics().density;
    }

    public boolean isTablet() {
        return AppUtils.isTablet(context);
    }

    public String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public int listAssetFiles(String path) {
        try {
            // A null path lists the asset root. Returns the entry count, 0 when the list comes
            // back null, and -1 when listing fails, so callers can tell an empty folder from an
            // error.
            String[] files = context.getAssets().list(path == null ? "" : path);
            return files == null ? 0 : files.length;
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean isResumedFromInAppActivity() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        // True when the last paused activity differs from the current top one, i.e. the top screen
        // came back after another in-app screen.
        return manager.resumeFromInAppActivity(manager.getTopActivity());
    }

    public void makeToast(final String message) {
        // Posted to the UI thread so this can be called from any thread.
        BaseApplication.runOnUiThread(() -> ToastCompat.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public void popAlertDialog(final String message) {
        withTopActivity(activity -> new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    public void showLoadingView() {
        withTopActivity(activity -> {
            // Reuses a spinner that is already showing, so repeated calls during network retries
            // don't stack dialogs; the spinner is indeterminate and not cancelable.
            if (loadingView == null || !loadingView.isShowing()) {
                loadingView = ProgressDialog.show(activity, null, null, true, false);
            }
        });
    }

    public void closeLoadingView() {
        BaseApplication.runOnUiThread(() -> {
            if (loadingView != null) {
                loadingView.dismiss();
                // Cleared so that the next showLoadingView creates a new dialog.
                loadingView = null;
            }
        });
    }

    public void showNetworkAlertDlg() {
        withTopActivity(activity -> new AlertDialog.Builder(activity)
                .setMessage(R.string.network_alert_dlg_message)
                .setPositiveButton(R.string.network_alert_dlg_settings, (dialog, which) -> goNetworkSetting())
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    public void goNetworkSetting() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public void openUrl(String url) {
        AppUtils.openAppStore(context, url);
    }

    public void go2MarketDetail(String bundleID) {
        if (TextUtils.isEmpty(bundleID)) {
            TLog.w(TAG, "go2MarketDetail: no bundle id");
            return;
        }
        String prefix = "amazon".equals(PlatformCode.getAppStoreNameByCode(appStoreCode))
                ? "amzn://apps/android?p=" : "market://details?id=";
        AppUtils.openAppStore(context, prefix + bundleID);
    }

    public void setNeedRateUsDlg(boolean need) {
        needRateUsDlg = need;
    }

    public boolean isRated() {
        // Only the exact value "yes" counts; any other value, including null, reads as not rated.
        return "yes".equals(BaseInternalManager.getLocalValueFromSP(KEY_RATED));
    }

    public void rateUs() {
        // With the dialog flag set, the user chooses; otherwise the store opens straight away and
        // the app is marked rated.
        if (needRateUsDlg) {
            showRateUsDialog();
        } else {
            goToRate();
        }
    }

    // 没有 Play 应用内评价, 改去商店
    public void launchInAppReview() {
        goToRate();
    }

    public void showRateUsDialog() {
        withTopActivity(activity -> {
            dismissRateUs();
            rateUsDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.rate_us_dlg_title)
                    .setMessage(R.string.rate_us_dlg_message)
                    .setPositiveButton(R.string.rate_us_dlg_rate, (dialog, which) -> goToRate())
                    .setNegativeButton(R.string.rate_us_dlg_later, null)
                    .show();
        });
    }

    public void dismissRateUs() {
        BaseApplication.runOnUiThread(() -> {
            if (rateUsDialog != null) {
                rateUsDialog.dismiss();
                rateUsDialog = null;
            }
        });
    }

    public void doNewsBlast() {
        TLog.w(TAG, "doNewsBlast: no news blast content");
    }

    public void endSession() {
        AnalyticsCenter.getInstace().sendEvent("session", "end");
    }

    public void refreshDCIM(String fileAbsolutePath) {
        if (!TextUtils.isEmpty(fileAbsolutePath)) {
            // Asks the media scanner to index the file so that gallery apps can list it; an empty
            // path is ignored.
            MediaScannerConnection.scanFile(context, new String[]{fileAbsolutePath}, null, null);
        }
    }

    public void sendMailByIntent(String email, String subject) {
        // A null address becomes a bare "mailto:", leaving the recipient to the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(intent);
    }

    public void sendEmailAndFilePic(String email, String subject, String filePath) {
        sendMailWithPicture(email, subject, TextUtils.isEmpty(filePath) ? null : new File(filePath));
    }

    public void sendEmailAndAssetPic(String email, String subject, String assetName) {
        // The asset is copied into the cache directory under its last path segment, e.g.
        // "img/share.png" becomes cache/share.png, overwriting any earlier copy with that name.
        File file = new File(context.getCacheDir(), new File(assetName == null ? "" : assetName).getName());
        // Any failure, including a missing asset, lands in the catch, which logs the error and
        // sends nothing.
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks, writing only the n bytes each read returned.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            TLog.e(TAG, "sendEmailAndAssetPic: can not read asset ", assetName);
            return;
        }
        sendMailWithPicture(email, subject, file);
    }

    private void sendMailWithPicture(String email, String subject, File picture) {
        // A null or missing file stops the send with a log entry.
        if (picture == null || !picture.exists()) {
            TLog.e(TAG, "sendMail: no picture ", picture);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            // The file is sent as a content URI from the package's ".fileprovider" authority; if
            // no such provider covers the file, getUriForFile throws and nothing is sent.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", picture));
        } catch (IllegalArgumentException e) {
            TLog.e(TAG, "sendMail: no FileProvider for ", picture, ": ", e.getMessage());
            return;
        }
        // Grants the receiving mail app read access to that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, subject));
    }

    private void goToRate() {
        // The app is marked rated before the store opens, even if no store app then handles the
        // link.
        BaseInternalManager.saveLocalValueToSP(KEY_RATED, "yes");
        go2MarketDetail(context.getPackageName());
    }

    private void startActivity(Intent intent) {
        // Required because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            TLog.e(TAG, "startActivity failed: ", e.getMessage());
        }
    }

    private interface ActivityTask {
        void run(Activity activity);
    }

    private void withTopActivity(final ActivityTask task) {
        BaseApplication.runOnUiThread(() -> {
            Activity activity = CustomActivityManager.getInstance().getTopActivity();
            // A dialog needs a live activity window; when none is available, the task is logged
            // and dropped.
            if (activity == null || activity.isFinishing()) {
                TLog.w(TAG, "no activity to show the dialog");
                return;
            }
            task.run(activity);
        });
    }
}
