package com.common.android.listener;

/**
 * 文件下载/加载结果.
 */
public interface FileLoadListener {
    void onFileLoadedSuccess(String filePath);

    void onFileLoadFailed(Exception e);
}
