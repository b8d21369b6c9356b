/*
 * Plugs Unity Ads into the shared mediation-init flow. The status check marks the SDK initialized
 * only once UnityAds reports so, and the start and end of waiting go to the UnityAdSdkInitializer
 * singleton. The extras step writes Unity consent metadata, then registers an empty Bundle for
 * UnityAdapter.
 */
package com.common.android.mkunityadsadapter;

import android.content.Context;
import android.os.Bundle;

import com.common.android.base.AdDFF;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.CustomActivityManager;
import com.google.ads.mediation.unity.UnityAdapter;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class MkUnityAdsMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {
    public MkUnityAdsMediationSDKInitUtil() {
        super();
    }

    @Override
    public void checkMediationSDKInitializerStatus() {
        // If Unity is not yet initialized, the status is left as it was rather than set to a
        // failure value.
        if (UnityAds.isInitialized()) {
            setSDKInitializerStatus(MkAdSdkInitializer.STATUS_INITIALIZED);
        }
    }

    @Override
    public void waitingAdMediationSDKInit() {
        UnityAdSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        UnityAdSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
    }

    @Override
    public void initAdNetworkExtraBundle() {
        boolean is_eu_user = !AdDFF.getInstance().isDesignForFamily();

        Context context = CustomActivityManager.getInstance().getApplicationContext();

        // gdpr.consent and privacy.consent both get the negated family flag, each in its own
        // MetaData that is committed before the next one is built.
        MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("gdpr.consent", is_eu_user);
        gdprMetaData.commit();

        MetaData ccpaMetaData = new MetaData(context);
        ccpaMetaData.set("privacy.consent", is_eu_user);
        ccpaMetaData.commit();

        Bundle extra = new Bundle();

        BaseApplication.addNetworkExtraBundle(UnityAdapter.class, extra);
    }
}
