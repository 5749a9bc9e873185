package com.dh.log.base.util;

import com.dh.framework.utils.DHJsonUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the platform SDK's event body builder: {"log": message}.
 */
public class DHLogJson {
    private Map<String, String> body = Collections.emptyMap();

    public static DHLogJson Json() {
        return new DHLogJson();
    }

    public DHLogJson log(String message) {
        body = Collections.singletonMap("log", message);
        return this;
    }

    public String toJson() {
        return DHJsonUtils.toJson(body);
    }
}
