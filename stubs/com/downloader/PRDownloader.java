// Stand-in for PRDownloader (not served in this registry): only what this project calls.
// A small working replacement: PRDownloader.download(url, dirPath, fileName).build().start(listener)
// fetches the URL over HTTP (HttpURLConnection) on a background thread into a temp file in dirPath,
// renames it to fileName on success (an HTTP status >= 400 is an error; no partial file is left),
// and calls the listener back on the main looper.
package com.downloader;

public class PRDownloader {
    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
