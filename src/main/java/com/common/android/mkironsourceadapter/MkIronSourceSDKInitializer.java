/*
 * Singleton initializer with no plugin of its own. When mediation init begins, it records an
 * initializing status under its SDK name in the inherited status map. When mediation init ends, it
 * reports success under that same name. Its lifecycle hooks do nothing.
 */
package com.common.android.mkironsourceadapter;

import com.common.android.base.MkAdSdkInitializer;

// 没有 IronSource 插件, 只经 AdMob 中介初始化
public class MkIronSourceSDKInitializer extends MkAdSdkInitializer {
    private static MkIronSourceSDKInitializer instance;

    public static synchronized MkIronSourceSDKInitializer getInstance() {
        if (instance == null) {
            instance = new MkIronSourceSDKInitializer();
        }
        return instance;
    }

    @Override
    public String getSDKName() {
        // The trailing dash is part of the key, and both the status entry and the success report
        // use this exact string.
        return "IRONSOURCE-";
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        initializationStatus.put(getSDKName(), STATUS_INITIALIZING);
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        doSDKInitializeSuccess(getSDKName());
    }

    @Override
    public void onPreCreated() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
