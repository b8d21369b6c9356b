package com.common.android.beans;

// JSON: {"initializerSettings": {"config": {"<中介适配器类名>": {...}}}}
public class AdmobCLDResponse {
    /**
     * Gson leaves this null when the JSON has no initializerSettings.
     */
    private AdmobInitializationSettings initializerSettings;

    public AdmobInitializationSettings getInitializerSettings() {
        return initializerSettings;
    }
}
