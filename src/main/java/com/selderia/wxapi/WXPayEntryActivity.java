/*
 * Empty activity that inherits all behaviour from WXCallbackActivity.
 */
package com.selderia.wxapi;

import com.dh.platform.channel.wechat.wxapi.WXCallbackActivity;

public class WXPayEntryActivity extends WXCallbackActivity {

}
