package com.dh.log;

import android.util.Log;

/**
 * Stand-in for the platform SDK's event reporter: events go to logcat under "DHLogger".
 */
public class DHLogger {
    public static void d(String event, String code, String json) {
        Log.d("DHLogger", event + " " + code + " " + json);
    }
}
