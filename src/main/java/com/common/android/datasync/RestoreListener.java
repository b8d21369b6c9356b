/*
 * Result of dataManualRestore, posted to the main thread with a failure reason.
 */
package com.common.android.datasync;

public interface RestoreListener {
    void onRestoreSuccess();

    void onRestoreFailed(String reason);
}
