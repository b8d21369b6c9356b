/*
 * Callback reporting either the path of a loaded file or the exception that stopped the load.
 */
package com.common.android.listener;

public interface FileLoadListener {
    void onFileLoadedSuccess(String filePath);

    void onFileLoadFailed(Exception e);
}
