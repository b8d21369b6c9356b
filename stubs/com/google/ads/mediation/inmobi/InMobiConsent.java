// Stand-in for the InMobi AdMob mediation adapter (not served in this registry): only what this
// project calls.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    private static JSONObject consentObj;

    public static synchronized void updateGDPRConsent(JSONObject consent) {
        consentObj = consent;
    }

    public static synchronized JSONObject getConsentObj() {
        return consentObj;
    }
}
