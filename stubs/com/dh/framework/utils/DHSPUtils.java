package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the platform SDK's preferences helper: the SDK's own SharedPreferences.
 */
public class DHSPUtils {
    private final SharedPreferences preferences;

    private DHSPUtils(Context context) {
        preferences = context.getSharedPreferences("dh_sdk", Context.MODE_PRIVATE);
    }

    public static DHSPUtils getInstance(Context context) {
        return new DHSPUtils(context);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
