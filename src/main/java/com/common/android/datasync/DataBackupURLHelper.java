/*
 * Second helper singleton whose backups live in the backup_server_url store; it is separate from
 * the base singleton, so both can exist at once, each with its own cached content, and its destroy
 * clears only this class's instance.
 */
package com.common.android.datasync;

// 中国区 (CDN 类型 1) 用
public class DataBackupURLHelper extends DataBackupHelper {
    private static DataBackupURLHelper instance;

    private DataBackupURLHelper() {
        super("url");
    }

    public static synchronized DataBackupURLHelper getInstance() {
        if (instance == null) {
            instance = new DataBackupURLHelper();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }
}
