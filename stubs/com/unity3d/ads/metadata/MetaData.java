// Stand-in for the Unity Ads SDK (not served in this registry): only what this project calls.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> stored = new HashMap<>();
    private final Map<String, Object> pending = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        pending.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (stored) {
            stored.putAll(pending);
        }
    }

    public Object get(String key) {
        synchronized (stored) {
            return stored.get(key);
        }
    }
}
