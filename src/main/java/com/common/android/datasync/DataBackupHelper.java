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

/**
 * 用户数据备份: 游戏的用户数据 (一个字符串, 通常是 JSON) 保存在本地, 并按登录用户的 id 同步到备份服务器;
 * 本地没有数据时从服务器取回. 也可以按指定的用户 id 手动恢复.
 */
public class DataBackupHelper {
    private static final String TAG = "DataBackupHelper";
    private static final String KEY_LOCAL_CONTENT = "UserDataContent";
    private static DataBackupHelper instance;

    private final BackupServer server;
    private volatile String contentValues;
    private volatile boolean synced = false;
    private DataBackupSyncListener syncListener;
    private RestoreListener restoreListener;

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

    /**
     * 本地有数据时上传到服务器, 否则取回服务器上的备份; 结束后通知 syncListener (主线程).
     */
    public void dataSync() {
        final String userId = getUserID();
        if (TextUtils.isEmpty(userId)) {
            TLog.w(TAG, "dataSync: not signed in");
            return;
        }
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            String local = getContentValues();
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

    /**
     * 用指定用户 id 在服务器上的备份替换本地数据; 结果通知 restoreListener (主线程).
     */
    public void dataManualRestore(final String userId) {
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            final String remote = TextUtils.isEmpty(userId) ? null : server.download(userId);
            if (!TextUtils.isEmpty(remote)) {
                setContent(remote);
                synced = userId.equals(getUserID());
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (restoreListener == null) {
                    return;
                }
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
