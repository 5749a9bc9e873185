package com.dh.plugin.base;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

/**
 * Stand-in for the platform SDK's account and billing calls.
 */
public interface IDHPlatform {
    void login(Activity activity, IDHSDKCallback callback);

    void logout(Activity activity, IDHSDKCallback callback);

    void pay(Activity activity, String payJson, IDHSDKCallback callback);

    void setGameUserInfo(Activity activity, String type, String roleJson);
}
