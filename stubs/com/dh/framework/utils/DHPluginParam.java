package com.dh.framework.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform SDK's parameter builder: the pairs put, as JSON text.
 */
public class DHPluginParam {
    private final Map<String, String> params = new LinkedHashMap<>();

    public static DHPluginParam Builder() {
        return new DHPluginParam();
    }

    public DHPluginParam put(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return DHJsonUtils.toJson(params);
    }
}
