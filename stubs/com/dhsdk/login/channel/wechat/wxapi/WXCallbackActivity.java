package com.dhsdk.login.channel.wechat.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the platform SDK's WeChat callback entry: it logs the intent WeChat started it with
 * under "WXCallbackActivity" and closes.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXCallbackActivity", getClass().getSimpleName() + " " + getIntent());
        finish();
    }
}
