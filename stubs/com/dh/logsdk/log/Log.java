package com.dh.logsdk.log;

/**
 * Stand-in for the platform SDK's logger: logcat under "DHLog".
 */
public class Log {
    private static final String TAG = "DHLog";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
