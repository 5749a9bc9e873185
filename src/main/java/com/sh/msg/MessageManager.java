/*
 * Bridges the Egret game script and the Android SDK layer. initMsgs must run first: it stores the
 * activity and its nativeAndroid, then registers one callback per message ID, and each callback
 * passes the script's string to handleMsg, which switches on the ID. Handlers parse the content as
 * JSON and forward role data, payments, logout, policy pages and FAQ requests to
 * SDKUtil.masterSDK, or use the Android clipboard and view intents. sendMsg pushes replies back to
 * the script. Role fields cached in SDKUtil by submitExtendData are read later by the FAQ and
 * webview handlers.
 */
package com.sh.msg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.GameTool;
import com.sh.utils.MessageDialog;
import com.sh.utils.VersionTool;
import com.selleno.dh.MainActivity;
import com.selleno.dh.SDKUtil;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager
{
    /**
     * Callbacks built in addCallBack dispatch through this shared instance rather than through the
     * object that registered them.
     */
    public static MessageManager ins = new MessageManager();

    /**
     * Both references stay null until initMsgs runs, and sendMsg and every handler dereference
     * them.
     */
    public MainActivity mainBaseActivity;
    public EgretNativeAndroid nativeAndroid;
    /**
     * In the code here, this is only set back to true when a version request goes to VersionTool.
     */
    public boolean updateState = true;

    /**
     * msgID is captured by the anonymous callback, so each registered interface reports its own ID
     * to handleMsg along with the script's message.
     */
    private void addCallBack(final String msgID)
    {
        nativeAndroid.setExternalInterface(msgID, new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                ins.handleMsg(msgID,message);
            }
        });
    }

    public void sendMsg(String msgID,String content)
    {
        // A null reply is sent as an empty string, so the script receives a string either way.
        if(content == null)
        {
            content = "";
        }
        nativeAndroid.callExternalInterface(msgID, content);
    }

    /**
     * activity.nativeAndroid must already be created when this runs, because each addCallBack call
     * registers on it.
     */
    public void initMsgs(MainActivity activity)
    {
        mainBaseActivity = activity;
        nativeAndroid = activity.nativeAndroid;
        //初始化所有的回调
        addCallBack(MessageID.sendToNative);
        addCallBack(MessageID.onState);
        addCallBack(MessageID.onError);
        addCallBack(MessageID.onJSError);

        addCallBack(MessageID.Req_apiCreateRole);
        addCallBack(MessageID.Req_apiLevelUp);
        addCallBack(MessageID.Req_apiEnterGame);
        addCallBack(MessageID.Req_apiSelectServer);
        addCallBack(MessageID.Req_apiPay);
        addCallBack(MessageID.ReqResourceUrlLog);
        addCallBack(MessageID.ReqPrintResourceUrlLog);
        addCallBack(MessageID.ReqGetVersion);
        addCallBack(MessageID.Req_apiLeaveGame);
        addCallBack(MessageID.Req_Load_inGame);
        addCallBack(MessageID.Req_Copy);
        addCallBack(MessageID.Req_windowOpen);
        addCallBack(MessageID.Req_reUpdate);

        addCallBack(MessageID.Req_ShowUserProtect);
        addCallBack(MessageID.Req_ShowPrivacyProtect);
        addCallBack(MessageID.Req_ShowChildPrivacyProtect);
        addCallBack(MessageID.Req_ShowThirdPartyProtect);
        addCallBack(MessageID.Req_ShowPersonalProtect);
        addCallBack(MessageID.Req_ShowPersonalInformation);
        addCallBack(MessageID.Req_opOnlineKf);
    }

    private JSONObject getJsonObj(String content)
    {
        JSONObject obj = null;
        try
        {
            obj = new JSONObject(content);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * A registered ID without a case, such as Req_apiSelectServer, is received and silently
     * ignored.
     */
    private void handleMsg(String msgID,String content)
    {

        switch(msgID)
        {
            case MessageID.Req_apiCreateRole://创建角色
                // The numbers 2, 3 and 4 select CREATE_ROLE, LOGIN_GAME and LEVEL_UP in the switch
                // of submitExtendData.
                submitExtendData(2,content);
                break;
            case MessageID.Req_apiEnterGame://进入游戏
                submitExtendData(3,content);
                break;
            case MessageID.Req_apiLevelUp://升级
                submitExtendData(4,content);
                break;
            case MessageID.Req_Copy://拷贝文字
                handleCopy(content);
                break;
            case MessageID.Req_apiLeaveGame://离开游戏
                handleReq_apiLeaveGame();
                break;
            case MessageID.Req_Load_inGame://加载内部游戏
                handlerReqLoadinGame(content);
                break;
            case MessageID.sendToNative:
            case MessageID.onState:
            case MessageID.onError:
            case MessageID.onJSError:
                GameTool.ins.Log("Get " + msgID + ": "+ content, 0);
                break;
            case MessageID.Req_apiPay:
                handleReq_apiPay(content);
                break;
            case MessageID.Req_windowOpen:
                handleWindowOpen(content);
                break;
            case MessageID.Req_reUpdate:
                VersionTool.ins.clearAllVersion();
                break;
            case MessageID.ReqResourceUrlLog:
                handleReqResourceUrlLog(content);
                break;
            case MessageID.ReqPrintResourceUrlLog:
                GameTool.ins.printNativePath();
                break;
            case MessageID.ReqGetVersion:
                handlerReqGetVersion(content);
                break;
            case MessageID.Req_ShowUserProtect:
                handlerReqShowProtect("dh_user_server");
                break;
            case MessageID.Req_ShowPrivacyProtect:
                handlerReqShowProtect("dh_user_private");
                break;
            case MessageID.Req_ShowChildPrivacyProtect:
                handlerReqShowProtect("dh_child_private");
                break;
            case MessageID.Req_ShowThirdPartyProtect:
                handlerReqShowProtect("other_sdk_menu");
                break;
            case MessageID.Req_ShowPersonalProtect:
                handlerReqShowProtect("serviceCenter");
                break;
            case MessageID.Req_ShowPersonalInformation:
                handlerReqShowProtect("personalInformation");
                break;
            case MessageID.Req_opOnlineKf:
                handlerOpenKf(content);
                break;
        }
    }
    /**
     * content is ignored; the FAQ gets the role name, level and ID cached by the last
     * submitExtendData call.
     */
    private void handlerOpenKf(String content) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("nick",SDKUtil.rolename);
        map.put("level", SDKUtil.rolelevel);
        map.put("role_id", SDKUtil.roleId);
       SDKUtil.masterSDK.getFaq().showFaqs(mainBaseActivity, map);
    }

    /**
     * The key selects the SDK page; for example, Req_ShowPrivacyProtect passes "dh_user_private",
     * which takes the else branch and opens a policy dialog.
     */
    private void handlerReqShowProtect(String key) {
        String jsonstring = "";
        String pluginParam = "";

        // These two keys open a webview and carry server and role context in jsonstring. Every
        // other key opens a policy dialog with no extra data.
        if(key.equals("serviceCenter")||key.equals("personalInformation")) {
            // areaId and serverId are both filled from the same cached SDKUtil.sid.
            jsonstring = DHPluginParam.Builder().put("areaId",SDKUtil.sid).put("roleId",SDKUtil.roleId).put("serverId",SDKUtil.sid).toString();
            pluginParam = DHPluginParam.Builder().put("plugin_type", "tools").put("unionsdk_type", "platform").put("event_type", "showWebviewByKey").put("event_key", key).put("jsonstring",jsonstring).toString();
        } else {
            pluginParam = DHPluginParam.Builder().put("plugin_type","tools").put("unionsdk_type","platform").put("event_type","showPolicyDialogByKey").put("event_key",key).toString();
        }
        SDKUtil.masterSDK.exec(mainBaseActivity, pluginParam,SDKUtil.DHSDKCallback);
    }

    /**
     * content is the target in-game version; VersionTool is called only when it differs from the
     * version APPVersion already holds, so asking for the loaded version does nothing.
     */
    private void handlerReqLoadinGame(String toVerion) {
        if(!APPVersion.ins.getIngameVersion().equals(toVerion))
        {
            VersionTool.ins.handleInGameVerion(toVerion);
        }


    }

    /**
     * The new-app check does not return: after showing the alert and sending the two base versions
     * joined by "_" (for example 3 and 5 give "3_5"), the method still goes on to check content.
     */
    private void handlerReqGetVersion(String content) {
        System.out.println("所选版本:"  + content);
        if (APPConfig.ins.getIsNeedLoadNewAPP())
        {
            MessageDialog.ins.ShowAlert("请下载最新游戏客户端");
            int baseVersion = APPConfig.ins.getIntByBase("baseVersion");
            MessageManager.ins.sendMsg(MessageID.ResNeedLoadNewAPP, APPConfig.ins.getInt("baseVersion") + "_" + baseVersion);
        }

        // An empty version ends the flow at once with ResVersionFinish, and VersionTool is not
        // called.
        if (content.equalsIgnoreCase(""))
        {
            ins.sendMsg(MessageID.ResVersionFinish, "版本号空的");
            return;
        }

        // The flag is reset before the remote version is handed to VersionTool.
        updateState = true;
        VersionTool.ins.handleRemoteVersion(content);
    }

    /**
     * Expects roleName, level and url keys; for example {"roleName":"a","level":"3","url":"u"}
     * logs "a,3,u". If a key is missing, the exception is printed and nothing is logged.
     */
    private void handleReqResourceUrlLog(String content)
    {
        //resourceUrlLog
        try {
            JSONObject obj = new JSONObject(content);
            String roleName = obj.getString("roleName");
            String level = obj.getString("level");
            String url = obj.getString("url");
            GameTool.ins.Log(roleName + ","+ level +"," + url,GameTool.TYPE_RESOURCE_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //充值
    private void handleReq_apiPay(String content)
    {
        // Defaults only matter until parsing succeeds; if getInt or getString throws, the catch
        // prints the exception and pay is never called.
        int rmb = 0;
        int level = 0;

        String serverName = "";
        String roleName = "";
        String productName = "";
        String remark = "";
        String zid = "";
        String roleId = "";
        String productId = "";
        String orderId = "";
        try {
            // 所有字段都必须存在，否则不发起支付
            JSONObject obj = new JSONObject(content);
            rmb = obj.getInt("rmb");
            level = obj.getInt("level");
            productName = obj.getString("name");
            remark = obj.getString("desc");
            zid = obj.getString("sid");
            roleId = obj.getString("roleId");
            serverName = obj.getString("serverName");
            roleName = obj.getString("roleName");
            productId = obj.getString("id");
            orderId = obj.getString("orderId");

            // The memo joins roleId, SDK user ID, product ID, current milliseconds and server ID
            // with underscores; for example r1, u9, p2, 123 and 5 give "r1_u9_p2_123_5".
            StringBuffer orderIdBuffer = new StringBuffer();
            long time = System.currentTimeMillis();
            orderIdBuffer.append(roleId).append("_").append(SDKUtil.userid).append("_").append(productId).append("_").append(time).append("_").append(zid);

            //支付接口，map集合方式
            HashMap<String, Object> map = new HashMap<String, Object>(11);
            map.put("proName", productName);//道具名称
            map.put("uid", SDKUtil.userid);
            // rmb is in yuan and the SDK takes fen, so 6 becomes "600".
            map.put("price", rmb * 100 + "");//价格(单位：分)
            map.put("proNum", "1");//道具数量
            map.put("rate", "100");//元宝比率
            map.put("currency", "CNY");//币种
            map.put("areaId", zid);
            map.put("roleId", roleId);
            map.put("uname", SDKUtil.username);
            map.put("memo", orderIdBuffer.toString());
            map.put("proId",productId);
            String s = DHJsonUtils.toJson(map);

            // The payment result arrives through the shared SDKUtil.DHSDKCallback, not here.
            SDKUtil.masterSDK.getPlatform().pay(mainBaseActivity, s,SDKUtil.DHSDKCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开网页
    private void handleWindowOpen(String content)
    {
        // The URL is trimmed and opened only when its scheme is http or https, in any case. A link
        // such as "file:..." or one with no scheme is logged and dropped.
        if(content == null)
        {
            return;
        }
        Uri uri = Uri.parse(content.trim());
        String scheme = uri.getScheme();
        if(scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
        {
            GameTool.ins.Log("Ignore open url: " + content, 0);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The browsable category limits the intent to activities that accept links from a
        // browser-style context.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        mainBaseActivity.startActivity(intent);
    }

    private void handleCopy(String code) {
        System.out.println("所选版本:"  + code);
        // Copying replaces whatever is on the primary clipboard with the content as plain text.
        ClipboardManager cm  = (ClipboardManager)mainBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newPlainText("Label", code);
        cm.setPrimaryClip(cd);
    }

    //提交Extend
    private void submitExtendData(Integer type, String content)
    {
        // All five keys must be present. A missing one throws before any SDKUtil field changes, so
        // neither the cache nor the SDK is updated.
        try
        {
            JSONObject obj = new JSONObject(content);

            String sid = obj.getString("sid");
            // getString returns the text "null" for a JSON null, and this line turns that into an
            // empty role name; roleId below gets the same treatment.
            String roleName = obj.getString("roleName").equals("null")?"":obj.getString("roleName");
            String level = obj.getString("level");
            String roleId = obj.getString("roleId").equals("null")?"":obj.getString("roleId");
            String serverName = obj.getString("serverName");

            // The cached fields are written before the SDK call, so later FAQ and webview requests
            // use this role even if setGameUserInfo fails.
            SDKUtil.sid = sid;
           SDKUtil.serverName = serverName;
            SDKUtil.roleId = roleId;
            SDKUtil.rolename = roleName;
            SDKUtil.rolelevel = level;
            // handleMsg only passes 2, 3 or 4, so one of the cases always replaces this empty
            // value.
            String callBackType = "";

            HashMap<String,Object>  map =   new HashMap<String,Object>();
            map.put("zoneId", "1");//游戏区id
            map.put("areaId", sid);//游戏当前区服id
            map.put("areaName", serverName);//游戏当前区服名称
            map.put("roleId", roleId);//游戏角色id
            map.put("roleName", roleName);//游戏角色名称
            map.put("roleLevel", level);//游戏角色等级
            map.put("roleVipLevel", "0");//游戏角色vip等级
            map.put("userGuild", "无");//游戏角色公会
            map.put("roleBalance", "0");//游戏角色余额
            switch (type){
                case 4://升级
                    map.put("roleCTime", "0");//游戏角色创建时间
                    callBackType = "LEVEL_UP";
                    break;

                case 3://进入游戏
                    map.put("roleCTime", "0");//游戏角色创建时间
                    callBackType = "LOGIN_GAME";
                    break;
                case 2://创建角色
                    // Only role creation reports a real creation time, in milliseconds; level-up
                    // and login send "0".
                    map.put("roleCTime", System.currentTimeMillis() + "");//游戏角色创建时间
                    callBackType = "CREATE_ROLE";
                    break;
            }
            String s = DHJsonUtils.toJson(map);
            SDKUtil.masterSDK.getPlatform().setGameUserInfo(mainBaseActivity, callBackType, s);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    //离开游戏
    private void handleReq_apiLeaveGame(){
        // The logout result is delivered through the shared SDKUtil.DHSDKCallback.
        SDKUtil.masterSDK.getPlatform().logout(mainBaseActivity, SDKUtil.DHSDKCallback);
    }
}
