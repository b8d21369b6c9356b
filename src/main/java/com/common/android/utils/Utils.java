/*
 * Static helpers that check for the Google Play services package, copy a file, read flags from
 * application meta-data, test whether an image file decodes to a non-empty size, and read a file
 * as UTF-8 text. I/O failures are logged through TLog and returned as false or null.
 */
package com.common.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Utils {
    private static final String TAG = "Utils";

    public static boolean checkPlayServices(Context context) {
        try {
            // Reaching the return means getPackageInfo found the package, because it throws
            // NameNotFoundException otherwise.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.w(TAG, "Google Play services is not installed");
            return false;
        }
    }

    public static boolean copyFile(File src, File dest) {
        // Returning before any stream opens leaves an existing dest untouched when src is missing.
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            // A failure partway through can leave a partly written dest behind.
            TLog.e(TAG, "copyFile failed: ", e.getMessage());
            return false;
        }
    }

    public static boolean isDebug(Context context) {
        return context != null && AppUtils.getApplicationMetaData(context).getBoolean("DebugMode");
    }

    // 调试模式下不发广告事件
    public static boolean isDisableAdsEventToastInDebugMode() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        return context != null && AppUtils.getApplicationMetaData(context).getBoolean("DisableAdsEventToastInDebugMode");
    }

    public static boolean isValidBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the size without loading pixels. A file that cannot be
        // decoded leaves width or height non-positive, which gives false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static String readJsonFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Collecting all bytes before a single UTF-8 decode keeps multi-byte characters whole
            // even when a read splits them. Any IOException gives null.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            TLog.e(TAG, "readJsonFile failed: ", e.getMessage());
            return null;
        }
    }
}
