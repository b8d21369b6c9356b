// Stand-in for the Fyber Marketplace (Inneractive) SDK (not served in this registry): only what this
// project calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static Boolean gdprConsent;
    private static String usPrivacyString;

    public static synchronized void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static synchronized void clearGdprConsentData() {
        gdprConsent = null;
    }

    public static synchronized Boolean getGdprConsent() {
        return gdprConsent;
    }

    public static synchronized void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }

    public static synchronized void clearUSPrivacyString() {
        usPrivacyString = null;
    }

    public static synchronized String getUSPrivacyString() {
        return usPrivacyString;
    }
}
