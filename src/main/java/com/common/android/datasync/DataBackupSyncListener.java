/*
 * Called on the main thread when dataSync finishes, whatever its outcome.
 */
package com.common.android.datasync;

public interface DataBackupSyncListener {
    void onSyncFinished();
}
