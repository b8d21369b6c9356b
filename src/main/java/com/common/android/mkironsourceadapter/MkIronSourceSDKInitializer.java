package com.common.android.mkironsourceadapter;

import com.common.android.base.MkAdSdkInitializer;

/**
 * IronSource SDK 初始化器: 只经 AdMob 中介初始化 (没有 IronSource 插件),
 * 等待中介初始化时记为初始化中, 结束等待时记为已初始化.
 */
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
