// Stand-in for PRDownloader (not served in this registry): only what this project calls.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
