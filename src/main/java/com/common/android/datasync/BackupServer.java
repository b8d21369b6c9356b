// 代替用户数据备份服务器 (本工程没有)
package com.common.android.datasync;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.utils.CustomActivityManager;

/**
 * Keeps one content string per user id in a SharedPreferences file named backup_server_ plus the
 * server name, for example backup_server_firebase.
 */
class BackupServer {
    private final String name;

    BackupServer(String name) {
        this.name = name;
    }

    String download(String userId) {
        SharedPreferences sp = store();
        return sp == null ? null : sp.getString(userId, null);
    }

    boolean upload(String userId, String content) {
        SharedPreferences sp = store();
        // commit writes synchronously and reports its outcome, so callers learn whether the save
        // succeeded; with no context the result is false.
        return sp != null && sp.edit().putString(userId, content).commit();
    }

    private SharedPreferences store() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences("backup_server_" + name, Context.MODE_PRIVATE);
    }
}
