/*
 * Keeps one user-data string locally and syncs it with a per-user backup store, keyed by the id
 * from AuthHelper. The string is cached in a volatile field and mirrored to the SDK
 * SharedPreferences under UserDataContent, with setContent writing both. dataSync and
 * dataManualRestore do their storage work on a fresh background thread, then post the listener
 * callback to the main thread, so listeners must be registered before the result arrives.
 * updateContent clears the synced flag until the next successful sync.
 */
package com.common.android.datasync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.android.auth.AuthHelper;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

public class DataBackupHelper {
    private static final String TAG = "DataBackupHelper";
    private static final String KEY_LOCAL_CONTENT = "UserDataContent";
    private static DataBackupHelper instance;

    private final BackupServer server;
    private volatile String contentValues;
    private volatile boolean synced = false;
    private DataBackupSyncListener syncListener;
    private RestoreListener restoreListener;

    /**
     * Subclasses pick a server name, which selects a separate backup file, while the local
     * UserDataContent entry is shared by every helper.
     */
    protected DataBackupHelper(String serverName) {
        server = new BackupServer(serverName);
    }

    public static synchronized DataBackupHelper getInstance() {
        if (instance == null) {
            instance = new DataBackupHelper("firebase");
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public String getUserID() {
        return AuthHelper.getInstance().getUserId();
    }

    public String getCurrentAccount() {
        return getUserID();
    }

    public boolean isAccountLoggedin() {
        return !TextUtils.isEmpty(getUserID());
    }

    public void goAccountSetting() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            TLog.e(TAG, "goAccountSetting: ", e.getMessage());
        }
    }

    public String getContentValues() {
        // Loaded lazily; if the stored value is also null, the read repeats on each call.
        if (contentValues == null) {
            contentValues = BaseInternalManager.getLocalValueFromSP(KEY_LOCAL_CONTENT);
        }
        return contentValues;
    }

    public void updateContent(String content) {
        setContent(content);
        synced = false;
    }

    public boolean isSynced() {
        return synced;
    }

    public void dataSync() {
        final String userId = getUserID();
        // Without a signed-in id nothing runs and no callback fires.
        if (TextUtils.isEmpty(userId)) {
            TLog.w(TAG, "dataSync: not signed in");
            return;
        }
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            String local = getContentValues();
            // Local content wins. With none, the remote copy is pulled in, and synced becomes true
            // even when the remote is empty. With local content, synced mirrors the upload result.
            if (TextUtils.isEmpty(local)) {
                String remote = server.download(userId);
                if (!TextUtils.isEmpty(remote)) {
                    setContent(remote);
                }
                synced = true;
            } else {
                synced = server.upload(userId, local);
            }
            TLog.d(TAG, "dataSync: user = ", userId, ", synced = ", synced);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (syncListener != null) {
                    syncListener.onSyncFinished();
                }
            });
        });
    }

    public void dataManualRestore(final String userId) {
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            final String remote = TextUtils.isEmpty(userId) ? null : server.download(userId);
            if (!TextUtils.isEmpty(remote)) {
                setContent(remote);
                // A backup from another id still replaces local content but counts as synced only
                // when that id is the current one; restoring u2 while signed in as u1 sets synced
                // to false.
                synced = userId.equals(getUserID());
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (restoreListener == null) {
                    return;
                }
                // An empty or null userId, or no stored backup, ends in onRestoreFailed.
                if (TextUtils.isEmpty(remote)) {
                    restoreListener.onRestoreFailed("No backup found for user " + userId);
                } else {
                    restoreListener.onRestoreSuccess();
                }
            });
        });
    }

    public void setSyncListener(DataBackupSyncListener listener) {
        syncListener = listener;
    }

    public RestoreListener getRestoreListener() {
        return restoreListener;
    }

    public void setRestoreListener(RestoreListener listener) {
        restoreListener = listener;
    }

    private void setContent(String content) {
        contentValues = content;
        BaseInternalManager.saveLocalValueToSP(KEY_LOCAL_CONTENT, content);
    }
}
