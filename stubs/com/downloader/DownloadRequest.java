// Stand-in for PRDownloader (not served in this registry): only what this project calls.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PRDownloader");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Returns nothing and offers no pause, resume or cancel here, while the real PRDownloader
     * start returns an int download id.
     */
    public void start(OnDownloadListener listener) {
        EXECUTOR.execute(() -> {
            try {
                download();
                MAIN.post(listener::onDownloadComplete);
            } catch (IOException | RuntimeException e) {
                MAIN.post(() -> listener.onError(new Error(e.toString())));
            }
        });
    }

    private void download() throws IOException {
        File dir = new File(dirPath);
        dir.mkdirs();
        File tmp = File.createTempFile("." + fileName + "-", ".part", dir);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            if (!tmp.renameTo(new File(dir, fileName))) throw new IOException("Cannot rename to " + fileName);
        } finally {
            tmp.delete();
            if (conn != null) conn.disconnect();
        }
    }
}
