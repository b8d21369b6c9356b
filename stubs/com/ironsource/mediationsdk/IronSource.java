// Stand-in for the IronSource SDK (not served in this registry): only what this project calls.
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    private static Boolean consent;
    private static final Map<String, String> metaData = new HashMap<>();

    public static synchronized void setConsent(boolean value) {
        consent = value;
    }

    public static synchronized Boolean getConsent() {
        return consent;
    }

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static synchronized String getMetaData(String key) {
        return metaData.get(key);
    }
}
