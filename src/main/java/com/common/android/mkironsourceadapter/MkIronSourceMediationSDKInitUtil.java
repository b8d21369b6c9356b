/*
 * Plugs ironSource into the shared mediation-init flow. The status check reports initialized at
 * once, and the start and end of waiting are forwarded to the MkIronSourceSDKInitializer
 * singleton. The extras step pushes consent and do_not_sell metadata to IronSource, then registers
 * an empty Bundle for IronSourceAdapter.
 */
package com.common.android.mkironsourceadapter;

import android.os.Bundle;

import com.common.android.base.AdDFF;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.ironsource.adapters.ironsource.IronSourceAdapter;
import com.ironsource.mediationsdk.IronSource;

public class MkIronSourceMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {
    public MkIronSourceMediationSDKInitUtil() {
        super();
    }

    @Override
    public void checkMediationSDKInitializerStatus() {
        setSDKInitializerStatus(MkAdSdkInitializer.STATUS_INITIALIZED);
    }

    @Override
    public void waitingAdMediationSDKInit() {
        MkIronSourceSDKInitializer.getInstance().startWaitingAdMediationSDKInit();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        MkIronSourceSDKInitializer.getInstance().endWaitingAdMediationSDKInit();
    }

    @Override
    public void initAdNetworkExtraBundle() {
        boolean is_cn_user = !AdDFF.getInstance().isDesignForFamily();

        // Both privacy values come from the negated family flag: a family app gets consent false
        // and do_not_sell "true", and any other app gets consent true and "false".
        IronSource.setConsent(is_cn_user);
        IronSource.setMetaData("do_not_sell", !is_cn_user ? "true" : "false");

        Bundle extra = new Bundle();

        BaseApplication.addNetworkExtraBundle(IronSourceAdapter.class, extra);
    }
}
