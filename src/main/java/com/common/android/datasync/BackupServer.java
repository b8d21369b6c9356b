// Stands in for the user-data backup server (not part of this build): it keeps each user's backup under the
// user id in a SharedPreferences file of its own, one file per server, and is unreachable while the SDK has
// no Application. Calls block like network calls; the helpers make them off the main thread.
package com.common.android.datasync;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.utils.CustomActivityManager;

class BackupServer {
    private final String name;

    BackupServer(String name) {
        this.name = name;
    }

    /** 用户的备份, 没有备份或服务器不可达时为 null */
    String download(String userId) {
        SharedPreferences sp = store();
        return sp == null ? null : sp.getString(userId, null);
    }

    /** 上传成功时返回 true */
    boolean upload(String userId, String content) {
        SharedPreferences sp = store();
        return sp != null && sp.edit().putString(userId, content).commit();
    }

    private SharedPreferences store() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences("backup_server_" + name, Context.MODE_PRIVATE);
    }
}
