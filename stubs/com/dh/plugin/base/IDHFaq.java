package com.dh.plugin.base;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the platform SDK's customer service pages.
 */
public interface IDHFaq {
    void showFaqs(Activity activity, Map<String, Object> roleInfo);
}
