/*
 * Shared storage and threading helpers for the SDK. String values go either to one private
 * SharedPreferences file or to one file per key in the app files directory; both paths reach the
 * application context through CustomActivityManager and return null or do nothing when it is
 * absent. The files directory is set by initAppDirs or, failing that, on first file access. The
 * singleton owns a cached thread pool and a four-thread scheduled pool, while runOnNewSubThread
 * starts a fresh thread on each call.
 */
package com.common.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BaseInternalManager {
    private static final String TAG = "BaseInternalManager";
    private static final String SP_NAME = "mk_sdk_local_values";
    private static BaseInternalManager instance;

    /**
     * Null until initAppDirs, or the first getValueFile call with an available context, fills it.
     */
    public static File APP_FILES_DIR;

    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(4);

    public static synchronized BaseInternalManager getInstance() {
        if (instance == null) {
            instance = new BaseInternalManager();
        }
        return instance;
    }

    public static void initAppDirs(Context context, Runnable callback) {
        // Set on the caller's thread so the file helpers can use it at once; only the directory
        // creation moves to a background thread.
        APP_FILES_DIR = context.getApplicationContext().getFilesDir();
        getInstance().runOnNewSubThread(() -> {
            if (!APP_FILES_DIR.exists() && !APP_FILES_DIR.mkdirs()) {
                TLog.e(TAG, "initAppDirs: can not create ", APP_FILES_DIR);
            }
            // The callback runs on that background thread after the creation attempt, even if
            // creation failed.
            if (callback != null) {
                callback.run();
            }
        });
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public ScheduledExecutorService getScheduledThreadPool() {
        return scheduledThreadPool;
    }

    public void runOnNewSubThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static String getLocalValueFromSP(String key) {
        SharedPreferences sp = getSP();
        // A missing key and a missing context both read as null.
        return sp == null ? null : sp.getString(key, null);
    }

    public static void saveLocalValueToSP(String key, String value) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static String getLocalValueFromFile(String key) {
        File file = getValueFile(key);
        return file == null || !file.exists() ? null : Utils.readJsonFile(file.getAbsolutePath());
    }

    public static void saveLocalValueToFile(String key, String value) {
        File file = getValueFile(key);
        if (file == null) {
            return;
        }
        // Null removes the key's file, so a later getLocalValueFromFile returns null.
        if (value == null) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            TLog.e(TAG, "saveLocalValueToFile failed: key = ", key, ", ", e.getMessage());
        }
    }

    private static SharedPreferences getSP() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static File getValueFile(String key) {
        if (APP_FILES_DIR == null) {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            if (context == null) {
                return null;
            }
            APP_FILES_DIR = context.getFilesDir();
        }
        // Example: key /12/ad becomes the file _12_ad inside APP_FILES_DIR.
        return new File(APP_FILES_DIR, key.replace(File.separatorChar, '_')); // DFP 广告位 ID 含 "/"
    }
}
