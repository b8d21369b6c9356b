/*
 * Passes consent settings to the Fyber SDK and registers an empty extras Bundle for
 * FyberMediationAdapter through BaseApplication. Only initAdNetworkExtraBundle has a body; the
 * three wait and status hooks are empty.
 */
package com.common.android.mkfyberplugin;

import android.os.Bundle;

import com.common.android.base.AdDFF;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.fyber.FyberMediationAdapter;

public class MkFyberMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {
    public MkFyberMediationSDKInitUtil() {
        super();
    }

    @Override
    public void checkMediationSDKInitializerStatus() {

    }

    @Override
    public void waitingAdMediationSDKInit() {

    }

    @Override
    public void endWaitingAdMediationSDKInit() {

    }

    @Override
    public void initAdNetworkExtraBundle() {
        // Any consent data the SDK already holds is cleared before the new value is set.
        InneractiveAdManager.clearGdprConsentData();

        // Consent is set to true only when the app is not marked design-for-family, and the same
        // flag then picks one of the two fixed privacy strings.
        boolean is_eu_user = !AdDFF.getInstance().isDesignForFamily();

        InneractiveAdManager.setGdprConsent(is_eu_user);

        String us_pirvate = is_eu_user ? "1YNN" : "1YYN";

        InneractiveAdManager.clearUSPrivacyString();

        InneractiveAdManager.setUSPrivacyString(us_pirvate);

        Bundle extra = new Bundle();

        BaseApplication.addNetworkExtraBundle(FyberMediationAdapter.class, extra);
    }
}
