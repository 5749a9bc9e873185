/*
 * String constants naming the messages exchanged between the Egret game script and the Android
 * side. MessageManager registers most of the Req and "@" names as external-interface callbacks and
 * routes each one to a handler. Among the Res names, handlerReqGetVersion sends ResNeedLoadNewAPP
 * and ResVersionFinish back to the game through sendMsg. Many IDs are numeric strings that serve
 * only as interface names, so the script must use exactly the same text.
 */
package com.sh.msg;

/**
 * Adding a constant here has no effect until it is registered in MessageManager.initMsgs and given
 * a case in handleMsg.
 */
public class MessageID
{
    //需要加载新版本APP
    public static final String ResNeedLoadNewAPP = "ResNeedLoadNewAPP";
    /**
     * The version-flow result names from here to ResOrientationChange are plain words, unlike the
     * numeric request IDs.
     */
    public static final String ResUpdateFail = "ResUpdateFail";
    public static final String ResVersionFinish = "ResVersionFinish";
    public static final String ResReLoadGame = "ResReLoadGame";
    public static final String ResVersionUpdate = "ResVersionUpdate";
    public static final String ResExitGame = "ResExitGame";
    public static final String ResLoad_inGame = "ResLoad_inGame";
    public static final String ResOrientationChange = "ResOrientationChange";
    /**
     * These two numeric IDs share their range with no other constant; handleMsg logs role and URL
     * data for the first and prints the native path for the second.
     */
    public static final String ReqResourceUrlLog = "10001";
    public static final String ReqPrintResourceUrlLog = "10002";

    //请求获取游戏版本号
    public static final String ReqGetVersion = "ReqGetVersion";
    /**
     * These "@" names are registered like requests, but handleMsg only logs them with their
     * content.
     */
    public static final String onState = "@onState";
    public static final String onError = "@onError";
    public static final String onJSError = "@onJSError";
    public static final String sendToNative = "sendToNative";

    //创建角色
    public static final String Req_apiCreateRole = "1004";
    //升级
    public static final String Req_apiLevelUp = "1005";
    //进入游戏
    public static final String Req_apiEnterGame = "1001";
    //选择服务器
    public static final String Req_apiSelectServer = "1002";
    //登录服务器
    public static final String Req_apiLoginServer = "1006";
    //充值
    public static final String Req_apiPay = "1007";
    //返回区服
    public static final String Req_toQufu = "1008";
    //离开游戏
    public static final String Req_apiLeaveGame = "1003";

    //加载内部游戏
    public static final String Req_Load_inGame = "1009";

    //显示用户协议
    public static final String Req_ShowUserProtect = "1051";
    //显示隐私政策
    public static final String Req_ShowPrivacyProtect = "1052";
    //显示儿童隐私政策
    public static final String Req_ShowChildPrivacyProtect = "1053";
    //显示第三方SDK清单
    public static final String Req_ShowThirdPartyProtect = "1054";
    //显示服务中心
    public static final String Req_ShowPersonalProtect = "1055";
    //显示个人信息
    public static final String Req_ShowPersonalInformation = "1056";

    //拷贝文字
    public static final String Req_Copy = "1011";
    //打开网页
    public static final String Req_windowOpen = "1012";
    /**
     * This request/response pair uses readable names rather than numbers.
     */
    public static final String ReqGetUserName = "ReqGetUserName";
    public static final String ResGetUserName = "ResGetUserName";
    //接入在线客服
    public static final String Req_opOnlineKf = "1014";
    //清除版本重新更新
    public static final String Req_reUpdate = "1025";
}
