/*
 * Prepares AdColony for mediated ad loading. It registers an AdColony extras bundle with the
 * application and sets the CCPA and GDPR options on the mediation adapter's shared app options
 * from the design-for-family setting. The start and end of the mediation wait are passed on to the
 * AdColony initializer singleton. The status check marks the SDK initialized without checking
 * anything.
 */
package com.common.android.mkadcolonyadapter;

import com.adcolony.sdk.AdColonyAppOptions;
import com.common.android.base.AdDFF;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

/**
 * Des info    Adcolony SDK mediation Init Util
 */
public class MkAdColonyMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {

    @Override
    public void initAdNetworkExtraBundle() {
        BaseApplication.addNetworkExtraBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build());
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // Consent is the inverse of the design-for-family flag. A family app gets false, so both
        // frameworks are marked not required with consent string "0". Any other app gets true and
        // "1".
        boolean bConsent = !AdDFF.getInstance().isDesignForFamily();
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, bConsent);
        appOptions.setPrivacyConsentString(AdColonyAppOptions.CCPA, bConsent ? "1" : "0");
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, bConsent);
        appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, bConsent ? "1" : "0");
    }

    @Override
    public void waitingAdMediationSDKInit() {
        MkAdcolonyAdSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        MkAdcolonyAdSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
    }

    @Override
    public void checkMediationSDKInitializerStatus() {
        setSDKInitializerStatus(MkAdSdkInitializer.STATUS_INITIALIZED);
    }
}
