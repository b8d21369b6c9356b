package com.common.android.base.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * For each alias, creates the init util named by the manifest meta-data
 * "<alias>InitializerClassName". It then polls the util on the main thread until it reports
 * initialized or 10 checks have run.
 */
public class MkMediationSDKsMonitor {
    private static final String TAG = "MkMediationSDKsMonitor";
    private static final long CHECK_INTERVAL_MS = 1000;
    private static final int MAX_CHECKS = 10;

    private static MkMediationSDKsMonitor instance;

    final Map<String, MkBaseMediationSDKInitUtil> initUtils = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized MkMediationSDKsMonitor getInstance() {
        if (instance == null) {
            instance = new MkMediationSDKsMonitor();
        }
        return instance;
    }

    public void setup(List<String> adSdkAliasList) {
        for (String alias : adSdkAliasList) {
            initSpecifiedAdsSDK(alias);
        }
    }

    public void initSpecifiedAdsSDK(String alias) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // Skips when there is no app context, the alias is empty or the alias is already
        // registered, so repeated setup calls start each util once.
        if (context == null || TextUtils.isEmpty(alias) || initUtils.containsKey(alias)) {
            return;
        }
        String className = AppUtils.getStringMetaData(context, alias + "InitializerClassName");
        if (TextUtils.isEmpty(className)) {
            TLog.w(TAG, "No mediation init util for ", alias);
            return;
        }
        try {
            MkBaseMediationSDKInitUtil util = (MkBaseMediationSDKInitUtil) Class.forName(className).newInstance();
            util.setKey(alias);
            // Registered before the main-thread work runs, so a second call for the same alias in
            // between is ignored.
            initUtils.put(alias, util);
            TLog.d(TAG, "Start mediation init util ", className, " for ", util.getKey());
            BaseApplication.runOnUiThread(() -> {
                util.initAdNetworkExtraBundle();
                util.waitingAdMediationSDKInit();
                checkStatus(util, 1);
            });
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            // The alias stays unregistered, so a later call for it tries again.
            TLog.e(TAG, "Can not create mediation init util ", className, ": ", e);
        }
    }

    /**
     * The first check runs right after waiting starts (count 1), then every 1 s: at most 10
     * checks, about 9 s. A FAILED status does not end the polling early.
     * endWaitingAdMediationSDKInit is called in both outcomes.
     */
    private void checkStatus(MkBaseMediationSDKInitUtil util, int count) {
        util.checkMediationSDKInitializerStatus();
        if (util.getSDKInitializerStatus() == MkAdSdkInitializer.STATUS_INITIALIZED || count >= MAX_CHECKS) {
            TLog.d(TAG, util.getKey(), " end waiting, status = ", util.getSDKInitializerStatus());
            util.endWaitingAdMediationSDKInit();
        } else {
            handler.postDelayed(() -> checkStatus(util, count + 1), CHECK_INTERVAL_MS);
        }
    }
}
