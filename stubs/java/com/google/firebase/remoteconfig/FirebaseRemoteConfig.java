// Stand-in for Firebase Remote Config (not served here): it serves the values it is given through
// setDefaultsAsync; fetchAndActivate has nothing to fetch and completes at once.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        // Merges into earlier defaults; Firebase replaces them with this map.
        for (Map.Entry<String, Object> entry : defaults.entrySet())
            values.put(entry.getKey(), new FirebaseRemoteConfigValue(String.valueOf(entry.getValue())));
        return new Task<>(null);
    }

    /**
     * Always true, though nothing was fetched or activated.
     */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(true);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(values);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        FirebaseRemoteConfigValue value = values.get(key);
        return value != null ? value : new FirebaseRemoteConfigValue("");
    }
}
