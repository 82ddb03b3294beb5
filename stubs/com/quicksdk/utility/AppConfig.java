package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private final Map<String, String> values = new HashMap<String, String>();
    private boolean debugMode;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Returns the value the host set for the key, or null when it set none. */
    public String getConfigValue(String key) {
        return values.get(key);
    }

    /** The host's own call: sets a config value (null removes it). */
    public void setConfigValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
