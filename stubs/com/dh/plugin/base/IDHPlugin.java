package com.dh.plugin.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;

/**
 * Stand-in for the platform SDK's entry point, with the calls this app makes.
 */
public interface IDHPlugin {
    void onCreate(Activity activity);

    void init(Activity activity, IDHSDKCallback callback);

    IDHPlatform getPlatform();

    IDHFaq getFaq();

    void exec(Activity activity, String pluginParam, IDHSDKCallback callback);

    void exit(Activity activity, IDHSDKCallback callback);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
