package com.dh.framework.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform SDK's in-memory settings cache, filled by the SDK's init.
 */
public class CacheManager {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    public static String getString(String key) {
        return VALUES.get(key);
    }

    public static void putString(String key, String value) {
        VALUES.put(key, value);
    }
}
