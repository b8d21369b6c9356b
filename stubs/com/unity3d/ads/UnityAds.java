// Stand-in for the Unity Ads SDK (not served in this registry): only what this project calls.
// 数字 game id 初始化成功; placement id 为空或未初始化时加载失败.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.core.properties.SdkProperties.InitializationState;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_READY, ALREADY_SHOWING }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static String showingId;
    private static IUnityAdsShowListener showingListener;

    public static boolean isInitialized() {
        return SdkProperties.getCurrentInitializationState() == InitializationState.INITIALIZED_SUCCESSFULLY;
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        boolean ok = context != null && !TextUtils.isEmpty(gameId) && TextUtils.isDigitsOnly(gameId);
        if (!isInitialized()) SdkProperties.setInitializeState(InitializationState.INITIALIZING);
        MAIN.post(() -> {
            if (!isInitialized())
                SdkProperties.setInitializeState(ok ? InitializationState.INITIALIZED_SUCCESSFULLY : InitializationState.INITIALIZED_FAILED);
            if (listener == null) return;
            if (isInitialized()) listener.onInitializationComplete();
            else listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "game id is empty");
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        MAIN.post(() -> {
            if (!isInitialized()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
            } else if (TextUtils.isEmpty(placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "empty placement id");
            } else {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /**
     * Stub displays nothing: it only calls onUnityAdsShowStart, and completion comes solely from
     * finishShowingAd; each successful load permits one show, since show removes the placement
     * from the loaded set.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        MAIN.post(() -> {
            if (showingId != null) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.ALREADY_SHOWING, "an ad is showing");
            } else if (activity == null || !loaded.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement not loaded");
            } else {
                showingId = placementId;
                showingListener = listener;
                listener.onUnityAdsShowStart(placementId);
            }
        });
    }

    // 测试专用: 用户看完 (completed) 或跳过正在显示的广告
    public static boolean finishShowingAd(boolean completed) {
        if (showingId == null) return false;
        String id = showingId;
        IUnityAdsShowListener listener = showingListener;
        showingId = null;
        showingListener = null;
        // Runs on the caller's thread, unlike the other callbacks here, which are posted to the
        // main looper.
        listener.onUnityAdsShowComplete(id, completed ? UnityAdsShowCompletionState.COMPLETED : UnityAdsShowCompletionState.SKIPPED);
        return true;
    }
}
