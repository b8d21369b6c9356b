/*
 * Passes GDPR consent to the InMobi mediation adapter. initAdNetworkExtraBundle builds a JSON
 * consent object, hands it to InMobiConsent, then registers an empty extras Bundle for
 * InMobiAdapter with BaseApplication. The three wait and status hooks are empty.
 */
package com.common.android.mkinmobiplugin;

import android.os.Bundle;

import com.common.android.base.AdDFF;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;

import org.json.JSONException;
import org.json.JSONObject;

public class MkInmobiMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {

    public MkInmobiMediationSDKInitUtil() {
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
        JSONObject consentObj = new JSONObject();
        try {
            // When the app is not design-for-family, the object gets true and "1"; otherwise it
            // gets false and "0".
            boolean is_eu_user = !AdDFF.getInstance().isDesignForFamily();
            consentObj.put("gdpr_consent_available", is_eu_user);
            consentObj.put("gdpr", is_eu_user ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put is only printed, so this call still runs with whatever keys were added
        // before the failure.
        InMobiConsent.updateGDPRConsent(consentObj);

        Bundle extra = new Bundle();

        BaseApplication.addNetworkExtraBundle(InMobiAdapter.class, extra);
    }
}
