// Stand-in for the Vungle SDK (not served in this registry): only what this project calls.
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean gdprOptIn;
    private static String gdprMessageVersion;
    private static Boolean ccpaOptIn;

    public static synchronized void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprOptIn = optIn;
        gdprMessageVersion = consentMessageVersion;
    }

    public static synchronized void setCCPAStatus(boolean optIn) {
        ccpaOptIn = optIn;
    }

    public static synchronized Boolean getGDPRStatus() {
        return gdprOptIn;
    }

    public static synchronized String getGDPRMessageVersion() {
        return gdprMessageVersion;
    }

    public static synchronized Boolean getCCPAStatus() {
        return ccpaOptIn;
    }
}
