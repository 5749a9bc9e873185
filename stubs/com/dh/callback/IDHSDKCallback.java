package com.dh.callback;

/**
 * Stand-in for the platform SDK's result callback: type 0 init, 1 login, 2 pay, 3 exit,
 * 4 logout, 32 a message from the SDK's web pages; code 0 is success.
 */
public interface IDHSDKCallback {
    void onDHSDKResult(int resultType, int resultCode, String data);
}
