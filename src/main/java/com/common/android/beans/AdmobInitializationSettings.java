package com.common.android.beans;

import java.util.Collections;
import java.util.Map;

/**
 * AdmobCLDResponse 里的 "initializerSettings": "config" 以中介适配器类名为键 (JSON 见 AdmobCLDResponse).
 */
public class AdmobInitializationSettings {
    private Map<String, Object> config;

    public Map<String, Object> getConfig() {
        return config == null ? Collections.emptyMap() : config;
    }
}
