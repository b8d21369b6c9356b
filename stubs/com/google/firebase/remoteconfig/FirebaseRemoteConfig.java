// Stand-in for Firebase Remote Config (not served in this registry): only what this project calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> server = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    // 测试专用
    public static void setServerValues(Map<String, String> values) {
        server.clear();
        server.putAll(values);
    }

    /**
     * Settings are ignored in this stub.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Stub fails only when no server values are set and otherwise always reports true, even when
     * nothing new was activated.
     */
    public Task<Boolean> fetchAndActivate() {
        if (server.isEmpty()) return Tasks.forException(new Exception("Remote Config fetch failed: no values on the server"));
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return server.getOrDefault(key, DEFAULT_VALUE_FOR_STRING);
    }

    public long getLong(String key) {
        String value = server.get(key);
        // A non-numeric value throws NumberFormatException here, whereas the real getLong returns
        // the default 0.
        return value == null ? DEFAULT_VALUE_FOR_LONG : Long.parseLong(value);
    }
}
