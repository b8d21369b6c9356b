/*
 * Static helpers shared across the library: reading manifest meta-data, screen-size checks, dp
 * conversion, Gson JSON conversion, URL file-name parsing, opening store links, and tracking which
 * contexts may host banner ads. The banner registry holds contexts weakly, so an entry disappears
 * once its context is garbage collected. The main activity always counts as registered.
 */
package com.common.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final Gson gson = new Gson();
    /**
     * Weak keys let registered activities be collected without unregistering, and the synchronized
     * wrapper guards concurrent add, remove and contains.
     */
    private static final Set<Context> adContexts = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Context, Boolean>()));

    public static Bundle getApplicationMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e(TAG, "getApplicationMetaData: ", e.getMessage());
        }
        // Returns an empty bundle rather than null, so callers can read keys without null checks.
        return new Bundle();
    }

    // 数字、true 等会被解析成其它类型, 一律转回字符串
    public static String getStringMetaData(Context context, String key) {
        Object value = getApplicationMetaData(context).get(key);
        // A meta-data value of 5 comes back as "5", and a missing key gives null.
        return value == null ? null : String.valueOf(value);
    }

    public static boolean isDebug() {
        return Utils.isDebug(CustomActivityManager.getInstance().getApplicationContext());
    }

    // 为 true 时不用正式的广告位 ID
    public static boolean isTestAds(Context context) {
        // A missing key reads as false, and a null context also gives false.
        return context != null && getApplicationMetaData(context).getBoolean("TestAds");
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge screen layouts count as tablets.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int[] getAdjustBannerSize4Tablet(Context context) {
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        // Screens 728dp or wider get a 728x90 banner and narrower ones 468x60; e.g. 800dp gives
        // {728, 90} and 600dp gives {468, 60}.
        return widthDp >= 728 ? new int[]{728, 90} : new int[]{468, 60};
    }

    public static float convertDpToPixel(float dp) {
        // Uses the system display density, so no context is needed; e.g. 96dp at density 2.0 gives
        // 192px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static String getString(int resId) {
        // Needs CustomActivityManager to hold an application, since the context comes from there.
        return CustomActivityManager.getInstance().getApplicationContext().getString(resId);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            // Malformed JSON yields null instead of throwing.
            TLog.e(TAG, "fromJson failed: ", e.getMessage());
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileExtFromUrl(String url) {
        String name = getFileNameFromUrl(url);
        int dot = name.lastIndexOf('.');
        // The result includes the dot and is lower-cased: "B.PNG" gives ".png", and a name with no
        // dot gives "".
        return dot < 0 ? "" : name.substring(dot).toLowerCase();
    }

    public static void openAppStore(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            TLog.w(TAG, "openAppStore: no url");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TLog.e(TAG, "openAppStore: no activity for ", url);
        }
    }

    public static void registerContextForBanner(Context context) {
        if (context != null) {
            adContexts.add(context);
        }
    }

    public static void unRegisterContextForBanner(Context context) {
        adContexts.remove(context);
    }

    public static boolean isContextRegisteredForBanner(Context context) {
        // The main activity counts as registered without ever being added.
        return context != null && (context == CustomActivityManager.getInstance().getMainActivity() || adContexts.contains(context));
    }

    public static boolean isContextRegisteredForRect(Context context) {
        // Rectangle ads share the banner registry.
        return isContextRegisteredForBanner(context);
    }
}
