package com.common.android.base;

import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Status and fail reason are static and keyed by SDK name, so all instances share them. Waiting
 * listeners belong to each instance. An unknown name reads as 0, which matches no STATUS constant.
 */
public abstract class MkAdSdkInitializer {
    private static final String TAG = "MkAdSdkInitializer";

    public static final int STATUS_INITIALIZING = 1;
    public static final int STATUS_INITIALIZED = 2;
    public static final int STATUS_FAILED = 3;

    protected static final Map<String, Integer> initializationStatus = new ConcurrentHashMap<>();
    private static final Map<String, String> failReasons = new ConcurrentHashMap<>();

    private final List<SDKInitializeListener> waitingListeners = new ArrayList<>();

    public abstract String getSDKName();

    public abstract void startWaitingAdMediationSDKInit();

    public abstract void endWaitingAdMediationSDKInit();

    public abstract void onPreCreated();

    public abstract void onResume();

    public abstract void onPause();

    private static int getStatus(String sdkName) {
        Integer status = initializationStatus.get(sdkName);
        return status == null ? 0 : status;
    }

    public boolean isSdkInitialized(String sdkName) {
        return getStatus(sdkName) == STATUS_INITIALIZED;
    }

    public boolean isSdkInitializing(String sdkName) {
        return getStatus(sdkName) == STATUS_INITIALIZING;
    }

    /**
     * A null listener is ignored. If the SDK is already initialized, the listener is dropped
     * without a callback. If it failed, the listener is told at once with the stored reason.
     * Otherwise it is queued once; an equal listener is not added twice.
     */
    protected void cacheSDKInitializeListeners(SDKInitializeListener listener) {
        if (listener == null) {
            return;
        }
        // 在锁里查状态: 初始化结束时先改状态, 再在锁里取走等待的监听器
        synchronized (waitingListeners) {
            if (isSdkInitialized(getSDKName())) {
                return;
            }
            if (getStatus(getSDKName()) == STATUS_FAILED) {
                listener.onSDKInitFailed(failReasons.get(getSDKName()));
                return;
            }
            if (!waitingListeners.contains(listener)) {
                waitingListeners.add(listener);
            }
        }
    }

    /**
     * Copies and clears the list under the lock, so callbacks run outside it and each waiting
     * listener is called only once.
     */
    private List<SDKInitializeListener> takeWaitingListeners() {
        synchronized (waitingListeners) {
            List<SDKInitializeListener> listeners = new ArrayList<>(waitingListeners);
            waitingListeners.clear();
            return listeners;
        }
    }

    public void doSDKInitializeSuccess(String sdkName) {
        TLog.d(TAG, sdkName, " SDK initialized");
        initializationStatus.put(sdkName, STATUS_INITIALIZED);
        for (SDKInitializeListener listener : takeWaitingListeners()) {
            listener.onSDKInitSuccess();
        }
    }

    public void doSDKInitializeFail(String sdkName, String error) {
        TLog.e(TAG, sdkName, " SDK failed to initialize: ", error);
        // The reason is stored before the status, so a late listener that sees FAILED also finds a
        // reason. String.valueOf stores a null error as "null", while queued listeners get the raw
        // value.
        failReasons.put(sdkName, String.valueOf(error));
        initializationStatus.put(sdkName, STATUS_FAILED);
        for (SDKInitializeListener listener : takeWaitingListeners()) {
            listener.onSDKInitFailed(error);
        }
    }
}
