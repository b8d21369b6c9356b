/*
 * Lazily created singleton that tracks Vungle SDK startup through the base class's status map and
 * cached listeners. init answers at once if the SDK is already initialized. Otherwise it caches
 * the listener and reports progress if startup is under way. If neither holds, it marks the SDK as
 * initializing and starts a background thread that waits two seconds and then posts to the UI
 * thread. The static sdkInited flag lets that start happen only once, and destory() does not reset
 * it.
 */
package com.common.android.mkvungleplugin;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;

public class MkVungleSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkVungleSdkInitializer";

    private static MkVungleSdkInitializer instance = null;

    /**
     * The second null check, made under the class lock, stops two threads that both saw null from
     * each creating an instance.
     */
    public static MkVungleSdkInitializer getInstance(){//单例
        if(instance == null){
            synchronized (MkVungleSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkVungleSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the reference, so the next getInstance builds a new object while the static
     * sdkInited keeps its value.
     */
    public static void destory(){//单例
        instance = null;
    }

//SDK init
    protected static boolean sdkInited = false;
    /**
     * Per-instance guard, so the body of onPreCreated runs once for each instance.
     */
    boolean bPreCreated = false;

    public void init(Context context, String appId, SDKInitializeListener listener){
        // An empty id is rejected with a wrapped Throwable before any status is consulted.
        if(TextUtils.isEmpty(appId)) {
            throw new RuntimeException(new Throwable("Vungle sdk initialized failed, app id is necessary!!"));
        }

        // 检测是否初始化成功，如果成功,将sdk初始化成功的回调返回
        if (isSdkInitialized(getSDKName())){
            if (null != listener){
                listener.onSDKInitSuccess();
            }
            return;
        }

        // sdk未初始化,添加监听,并判断是否初始化中,如果初始化中,返回初始化中的回调
        cacheSDKInitializeListeners(listener);
        if (isSdkInitializing(getSDKName())){
            if (null != listener){
                listener.onSDKInitializing();
            }
            return;
        }

        // Once this flag is set, here or in startWaitingAdMediationSDKInit, a call that finds the
        // SDK neither initialized nor initializing only caches its listener and returns without
        // any callback.
        if (!sdkInited) {
            sdkInited = true;
            // The status is set before the thread starts, so callers arriving during the wait take
            // the initializing branch above.
            initializationStatus.put(getSDKName(), STATUS_INITIALIZING);

            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                try {
                    // 延时后切回主线程
                    Thread.sleep(2000);
                    BaseApplication.runOnUiThread(() -> {
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait is reported as an init failure for this SDK name.
                    doSDKInitializeFail(getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public void startWaitingAdMediationSDKInit(){
        // Setting the flag here stops init from starting its own background work on any later
        // call.
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void onPreCreated(){
        if (bPreCreated)return;
        bPreCreated = true;
    }

    @Override
    public void onResume(){}

    @Override
    public void onPause(){}

    @Override
    public void endWaitingAdMediationSDKInit(){}

    @Override
    public String getSDKName() {
        return "VUNGLE-";
    }

}
