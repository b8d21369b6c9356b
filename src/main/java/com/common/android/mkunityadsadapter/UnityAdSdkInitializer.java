/*
 * Keeps one process-wide UnityAds initialization and fans its outcome out to listeners. init
 * caches each listener and answers at once when the SDK is already initialized or initializing.
 * Otherwise it calls UnityAds.initialize a single time, guarded by the static sdkInited flag.
 * startWaitingAdMediationSDKInit sets that flag so init will not start Unity itself while
 * mediation does. endWaitingAdMediationSDKInit then either reports success or clears the flag so
 * the next init starts Unity.
 */
package com.common.android.mkunityadsadapter;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

public class UnityAdSdkInitializer extends MkAdSdkInitializer {
    private final static String TAG = "UnityAdSdkInitializer";

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private static volatile UnityAdSdkInitializer instance;

    /**
     * Static, so it outlives destory. True means a UnityAds.initialize call is already owned,
     * whether by init or by the mediation waiting window.
     */
    protected static boolean sdkInited;

    public static UnityAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (UnityAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new UnityAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onPreCreated() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        sdkInited = true;
    }

    /**
     * Called after the mediation wait. If Unity came up meanwhile, success is recorded; otherwise
     * the flag is cleared so a later init starts Unity itself.
     */
    @Override
    public void endWaitingAdMediationSDKInit() {
        if (UnityAds.isInitialized()) {
            TLog.d(TAG, "doSDKInitializeSuccess FROM endWaitingAdMediationSDKInit");
            getInstance().doSDKInitializeSuccess(this.getSDKName());
        } else {
            sdkInited = false;
        }
    }

    public void init(Context context, final String appId, final SDKInitializeListener sdkInitializeListener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("UnityAds SDK need app id to initialize");
        }

        TLog.d(TAG, "CALL---------UNITY-------", sdkInitializeListener == null ? "listener is null" : sdkInitializeListener.toString());
        // The listener is cached before any early return, so it stays registered even when it is
        // answered directly below.
        cacheSDKInitializeListeners(sdkInitializeListener);

        if (isSdkInitialized(getSDKName())) {
            if (sdkInitializeListener != null) {
                sdkInitializeListener.onSDKInitSuccess();
            }
            return;
        }

        if (isSdkInitializing(getSDKName())) {
            if (sdkInitializeListener != null) {
                sdkInitializeListener.onSDKInitializing();
            }
            return;
        }

        // Unity may already be up with no status recorded here; the listener gets success directly
        // and no status is written.
        if (UnityAds.isInitialized()) {
            if (sdkInitializeListener != null) {
                sdkInitializeListener.onSDKInitSuccess();
            }
            return;
        }

        if (!sdkInited) {
            sdkInited = true;
            // Status goes to initializing before the SdkProperties check, so if Unity is already
            // initializing elsewhere this returns without its own initialization callback.
            initializationStatus.put(getSDKName(), STATUS_INITIALIZING);
            TLog.d("UnityAds", "SdkProperties.getCurrentInitializationState() ==", SdkProperties.getCurrentInitializationState().ordinal());
            if (SdkProperties.getCurrentInitializationState() == SdkProperties.InitializationState.INITIALIZING) {
                return;
            }

            UnityAds.initialize(context, appId, false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    TLog.d(TAG, "doSDKInitializeSuccess FROM onInitializationComplete");
                    getInstance().doSDKInitializeSuccess(getInstance().getSDKName());
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    sdkInited = false; // 下次 init 时重试
                    getInstance().doSDKInitializeFail(getInstance().getSDKName(), unityAdsInitializationError.toString());
                }
            });
        }
    }

    @Override
    public String getSDKName() {
        return "UNITY-";
    }

    public static final int UnityAdsReady = 1;            // 已经有广告加载成功，可以显示
    public static final int UnityAdsNotReady = 2;
    public static final int UnityAdsStartOrShow = 3;      // 开始播放广告
    public static final int UnityAdsClick = 4;            // 广告点击
    public static final int UnityAdsPlacementStateChanged = 5;  // 广告状态改变
    public static final int UnityAdsFinish = 6;           // 广告展示结束
    public static final int UnityBannerHide = 7;
}
