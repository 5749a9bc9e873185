/*
 * Static bridge between MainActivity and the DH SDK: onCreate fetches the SDK instance and starts
 * init, and every SDK answer arrives in the one DHSDKCallback, which dispatches on resultType. A
 * finished init starts login, and a successful login builds the game URL, initializes the Egret
 * player and swaps it in for the login background. Logout from the SDK or the game returns to that
 * background and logs in again, and a confirmed exit reports EXIT_GAME and kills the process.
 * appActivity must be set before onCreate; the remaining methods forward Activity events to the
 * SDK instance.
 */
package com.selleno.dh;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.plugin.base.IDHPlugin;
import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {

    static MainActivity appActivity;

    static String TAG = "SDKUtil-";
    /**
     * Starts false and is set only by the init result; back handling uses it to choose between the
     * platform back action and the SDK exit flow.
     */
    public static boolean isInit ; // 标记是否SDK初始化成功
    public static IDHPlugin masterSDK;
    /**
     * Filled from the login result JSON; optString yields an empty string when a key is missing.
     */
    public static String userid = "";
    public static String sdktoken = "";
    static String debug = "0";
    public static String username = "";

    /**
     * These three and debug go into the game URL unchanged.
     */
    static String platformId = "200";
    static String qudao = "400";
    public static String channel = "403";

    public static String roleId = "0";//角色id
    public static String rolename = "0";//角色名
    public static String rolelevel = "0";//角色等级
    public static String sid = "0";//服务器id
    public static String serverName = "0";//服务器名


    public static IDHSDKCallback DHSDKCallback = new IDHSDKCallback() {
    
        @Override
        public void onDHSDKResult(int resultType, int resultCode, String data) {


            // Only resultCode 0 counts as success, for every result type.
            boolean bRet = (0 == resultCode);
            switch (resultType) {
                case 0 : { // 初始化回调
                    Log.i(TAG, (bRet ? "初始化成功: " : "初始化失败: ") + data);
                    // Login is requested whether init succeeded or failed.
                    isInit = bRet;
                    loginSdk();
                    break;
                }
                case 1: { // 登录回调
                    // Because of operator precedence, data is only appended to the failure
                    // message.
                    Log.i(TAG, bRet ? "login ok" : "login fail: " + data);
                    if(bRet) { // 获取token成功，登录成功
                        com.dh.logsdk.log.Log.d("登录成功:当前登录渠道号:" + DHSPUtils.getInstance(appActivity).getInt("channelID", 0));

                        // 实际登录数据
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            Log.d("Callback", "loginType:" + jsonObject.optString("logintype"));

                            userid = jsonObject.optString("accountid");
                            sdktoken = jsonObject.optString("token");
                            username = jsonObject.optString("account");

                            // safeTop takes screenTopMargin as it stands now, read from the
                            // current insets on API 28+.
                            appActivity.getCutoutInfor();

                            // safeTop 为刘海高度，debug 控制游戏内的登录方式
                            if(!appActivity.nativeAndroid.initialize(APPConfig.ins.getAPP_gameUrl()+ "?userid="+ userid
                                    +"&safeTop=" + appActivity.screenTopMargin
                                    +"&platformId=" + platformId+"&qudao="+qudao+"&channel="+channel
                                    +"&Token=1497518919_" + userid  + "_" + sdktoken+"&debug="+debug
                                     +"&ingameVersion=" +APPVersion.ins. getIngameVersion())) {
                                Toast.makeText(appActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
                                // This break leaves the switch, so on failure the login background
                                // stays and no interfaces, messages or player view are set up.
                                break;
                            }

                            // The ReqGetUserName handler registered here reads the margins that
                            // getCutoutInfor has just set.
                            appActivity.setExternalInterfaces();

                            //注册事件
                            MessageManager.ins.initMsgs(appActivity);


                            // Replaces the login background set by showLoginBg with the player's
                            // root layout.
                            appActivity.setContentView(appActivity.nativeAndroid.getRootFrameLayout());


                        } catch (JSONException e) {
                            // Bad JSON leaves the login background in place with no further login
                            // attempt.
                            e.printStackTrace();
                        }


                    }
                    break;
                }
                case 2: { // 支付回调
                    Log.i(TAG, (bRet ? "pay ok: " : "pay fail: ") + data + "\n");
                    break;
                }


                case 3: { // 退出回调
                    // A non-zero resultCode does nothing, so the game keeps running.
                    if (bRet) { // 退出游戏
                        setGameUserInfo("EXIT_GAME");
                        appActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    break;
                }
                case 4: { // 账户注销回调
                    // 返回登录界面, 游戏直接调用SDK中的 login 接口进入登录界面
                    Log.i(TAG,  (bRet ? "logout ok: " : "logout fail: ") + data + "\n");
                    // Runs whether or not logout succeeded; showLoginBg replaces the player's view
                    // with the login background before login is asked for again.
                    appActivity.showLoginBg();
                    loginSdk();

                    break;
                }
                case 32: { // JS通信回调
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Only the logout action is handled; a missing action yields an empty
                        // string, so that message is ignored too.
                        if(jsonObject.optString("action").equals("logout")) {
                            appActivity.showLoginBg();
                            loginSdk();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
    

    /**
     * 生命周期函数调用
     */
    public static void onCreate(Bundle savedInstanceState) {
        masterSDK = DHSDKHelper.getInstance();
        // savedInstanceState is not used; the init answer arrives as result type 0 in
        // DHSDKCallback.
        masterSDK.onCreate(appActivity); // 调用一次
        masterSDK.init(appActivity, DHSDKCallback);
    }


    public static void loginSdk() {
        // The result arrives as result type 1 in DHSDKCallback.
        masterSDK.getPlatform().login(appActivity, DHSDKCallback);
    }

    public static void exitGame() {
        masterSDK.exit(appActivity, DHSDKCallback);
    }

private static void setGameUserInfo(String type) {
    // 上传游戏玩家的数据
    HashMap<String, String> data = new HashMap<>(); // 玩家的数据参数
    // Only area, role id, name and level come from the static fields; the rest are fixed values.
    data.put("zoneId", "1"); // 区ID
    data.put("areaId", sid); // 服务器id
    data.put("areaName", serverName);
    data.put("roleId", roleId); // 玩家角色id
    data.put("roleName", rolename);
    data.put("roleLevel", rolelevel);
    data.put("roleVipLevel", "0"); // 玩家vip等级
    data.put("userGuild", "无"); // 玩家公会
    data.put("roleBalance", "0"); // 玩家余额
    data.put("roleCTime", "0"); // 用户创建时间

    String dataJson = DHJsonUtils.toJson(data);
    // Called only from the exit path, with EXIT_GAME, before the activity finishes.
    DHSDKHelper.getInstance().getPlatform().setGameUserInfo(appActivity, type, dataJson);
}

    public static void onResume() {
        masterSDK.onResume(appActivity);
    }

    public static void onStart() {
        masterSDK.onStart(appActivity);
    }

    public static void onPause() {
        masterSDK.onPause(appActivity);
    }

    public static void onStop() {
        masterSDK.onStop(appActivity);
    }

    public static void onDestroy() {
        // Null when MainActivity finished in onCreate before setting up the SDK.
        if (masterSDK != null) {
            masterSDK.onDestroy(appActivity);
        }
    }

    public static void onNewIntent(Intent intent) {
        masterSDK.onNewIntent(appActivity, intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        masterSDK.onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onRestart() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires onCreate to have set masterSDK, as do the other forwarders except onDestroy.
        masterSDK.onActivityResult(appActivity, requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle savedState) {
    }

    public static void onBackPressed() {
        // Before init succeeds this does nothing, because MainActivity has already run the
        // platform back action; after it, the SDK's exit answer comes back as result type 3.
        if(isInit) {
            DHSDKHelper.getInstance().exit(appActivity, DHSDKCallback);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }
}
