package com.dh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.plugin.base.IDHFaq;
import com.dh.plugin.base.IDHPlatform;
import com.dh.plugin.base.IDHPlugin;
import com.dh.update.DHHeartbeatManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform SDK, a sign-in and billing service that is not rebuilt here. It logs
 * every call under the tag "DHSDKHelper" and answers on the main thread, as the SDK does: init
 * succeeds, login signs the device in as a visitor and starts the login heartbeat, pay answers
 * unpaid, logout stops the heartbeat and succeeds, and exit confirms.
 */
public class DHSDKHelper implements IDHPlugin, IDHPlatform, IDHFaq {
    private static final String TAG = "DHSDKHelper";
    private static final DHSDKHelper INSTANCE = new DHSDKHelper();

    public static IDHPlugin getInstance() {
        return INSTANCE;
    }

    private static void answer(IDHSDKCallback callback, int type, int code, String data, Runnable then) {
        Log.d(TAG, "answer type " + type + " code " + code + ": " + data);
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onDHSDKResult(type, code, data);
            if (then != null) {
                then.run();
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    /** Puts the settings asset into CacheManager, each value as its text. */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        DHFramework.Data settings = DHFramework.getInstance().getConf(activity).DATA;
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            CacheManager.putString(key, settings.optString(key));
        }
        Log.d(TAG, "init " + settings);
        answer(callback, 0, 0, "init ok", null);
    }

    @Override
    public IDHPlatform getPlatform() {
        return this;
    }

    @Override
    public IDHFaq getFaq() {
        return this;
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        Log.d(TAG, "login as visitor");
        String deviceMD5 = DHDeviceUtils.getDeviceMD5(activity);
        Map<String, String> user = new LinkedHashMap<>();
        user.put("accountid", deviceMD5);
        user.put("account", "visitor_" + deviceMD5.substring(0, 8));
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        user.put("logintype", "LoginType_Quick_Visitor");
        user.put("mobileinfo", deviceMD5);
        String json = DHJsonUtils.toJson(user);
        answer(callback, 1, 0, json, () -> DHHeartbeatManager.autoStart(activity, json, callback));
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        Log.d(TAG, "logout");
        DHHeartbeatManager.stopHeartbeat();
        answer(callback, 4, 0, "logout ok", null);
    }

    @Override
    public void pay(Activity activity, String payJson, IDHSDKCallback callback) {
        Log.d(TAG, "pay " + payJson);
        answer(callback, 2, 1, "unpaid", null);
    }

    @Override
    public void setGameUserInfo(Activity activity, String type, String roleJson) {
        Log.d(TAG, "setGameUserInfo " + type + " " + roleJson);
    }

    @Override
    public void showFaqs(Activity activity, Map<String, Object> roleInfo) {
        Log.d(TAG, "showFaqs " + DHJsonUtils.toJson(roleInfo));
    }

    @Override
    public void exec(Activity activity, String pluginParam, IDHSDKCallback callback) {
        Log.d(TAG, "exec " + pluginParam);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        Log.d(TAG, "exit");
        answer(callback, 3, 0, "exit", null);
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged " + newConfig);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
