/*
 * Wraps an optional config map; getConfig gives an empty immutable map instead of null when none
 * was set.
 */
package com.common.android.beans;

import java.util.Collections;
import java.util.Map;

public class AdmobInitializationSettings {
    private Map<String, Object> config;

    public Map<String, Object> getConfig() {
        return config == null ? Collections.emptyMap() : config;
    }
}
