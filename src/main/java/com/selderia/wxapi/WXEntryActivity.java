package com.selderia.wxapi;

import com.dhsdk.login.channel.wechat.wxapi.WXCallbackActivity;

/**
 * 微信回调入口，必须位于包名下的 wxapi 目录中
 */
public class WXEntryActivity extends WXCallbackActivity {
}
