package com.common.android.datasync;

public interface DataBackupSyncListener {
    /** 用户数据同步结束 (之后可读取 getContentValues) */
    void onSyncFinished();
}
