// Stand-in for Firebase Remote Config: it keeps the in-app defaults it is given and the values
// published for the app; a fetch takes the published values (at most once per interval) and
// activate makes the fetched values the ones read, over the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> published = new HashMap<String, String>();

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched = null;
    private long lastFetchMillis = 0;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Test hook: a value published for the app, as the Firebase console publishes it. */
    public static synchronized void publish(String key, String value) {
        published.put(key, value);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Task.forResult(null);
    }

    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (fetched == null || now - lastFetchMillis >= minimumFetchIntervalInSeconds * 1000) {
            synchronized (FirebaseRemoteConfig.class) {
                fetched = new HashMap<String, String>(published);
            }
            lastFetchMillis = now;
        }
        return Task.forResult(null);
    }

    /** True when the fetched values differ from the active ones. */
    public synchronized Task<Boolean> activate() {
        // Compares contents, so a new fetch that equals the active values gives false; the real
        // activate returns true for any fetch not yet activated.
        boolean changed = fetched != null && !fetched.equals(active);
        if (changed) {
            active.clear();
            active.putAll(fetched);
        }
        return Task.forResult(changed);
    }

    private synchronized String value(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public String getString(String key) {
        return value(key);
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, counts here; the real getBoolean also accepts values such as
        // 1, yes or on.
        return Boolean.parseBoolean(value(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
