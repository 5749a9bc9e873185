package com.dh.platform.channel.wechat.wxapi;

/**
 * Stand-in for the platform SDK's WeChat pay callback entry; it does what the login one does.
 */
public class WXCallbackActivity extends com.dhsdk.login.channel.wechat.wxapi.WXCallbackActivity {
}
