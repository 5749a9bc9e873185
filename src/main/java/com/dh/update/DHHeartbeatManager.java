/*
 * Sends a periodic login heartbeat for one account, using a config cached under "heartbeat" and
 * login details taken from a JSON string. startHeartbeat or autoStart parse the config once into
 * mHeartbeat and the login fields into static state, then start schedules a repeating task. On
 * each run the task builds the endpoint and a comma-joined parameter string and makes a blocking
 * GET through getHTTPServer. All state is static and shared between callers and the scheduler
 * thread; the volatile loop flag gates both starting and each beat. A response whose data.action
 * is "logout" stops the heartbeat and opens AntiAddictActivity when the context is an Activity.
 */
package com.dh.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录心跳管理类
 */
public class DHHeartbeatManager {

    private static IDHSDKCallback mDhsdkCallback;

    /**
     * The current scheduler, or null when no heartbeat is scheduled; start replaces it and
     * stopHeartbeat clears it.
     */
    private static ScheduledExecutorService executor;
    /**
     * Parsed config, set at most once by initConfig and never cleared here; null means no usable
     * config, so no heartbeat can start.
     */
    private static HeartbeatItem mHeartbeat;

    /**
     * Seeded by optInt("logintype") and overwritten in getHeartbeatParam for known names; e.g.
     * "LoginType_Kd" gives 0 here (not numeric) and 5 at the first beat.
     */
    private static int type = 0;
    private static String logintype = "";
    private static String dev_uuid = "";
    private static String token = "";
    private static String accountid = "";

    private final static Object lock = new Object();
    /**
     * Volatile because the scheduler thread reads it on every run, while callers write it.
     */
    static volatile boolean loop = false;

    /**
     * 开启心跳
     */
    public static void startHeartbeat(final Context context, String extInfo, IDHSDKCallback callback) {
        // Loads the heartbeat config once; if it is missing, start() later returns without
        // scheduling anything and leaves a later call free to start.
        initConfig(context);
        Log.d("dh heartbeat: params received");
        // Cleared first, so a call without an account does not go on with an earlier login's.
        accountid = "";
        try {
            JSONObject jsonObject = new JSONObject(extInfo);
            type = jsonObject.optInt("logintype");
            logintype = jsonObject.optString("logintype");
            dev_uuid = jsonObject.optString("mobileinfo");
            // getString throws when the key is missing.
            token = jsonObject.getString("token");
            // Read after token, so a missing token also leaves accountid empty and the call
            // returns below.
            accountid = jsonObject.getString("accountid");
            // The fallback is used only when "mobileinfo" is missing or empty.
            if (TextUtils.isEmpty(dev_uuid)) {
                dev_uuid = DHDeviceUtils.getDeviceMD5(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(accountid)) {
            Log.d("dh heartbeat: accountid is null");
            return;
        }

        // The check and set happen together under the lock, so only one of two concurrent callers
        // starts. A caller that returns here has still replaced the login fields above, and the
        // running task uses those at its next beat.
        synchronized (lock) {
            if (loop) return;
            loop = true;
        }
        mDhsdkCallback = callback;
        Log.d("dh heartbeat: begin start");
        // start clears loop again on any early exit, so a later call can retry.
        start(context);
    }

    /**
     * 初始化配置信息
     */
    private static void initConfig(final Context context) {
        // A failed load leaves mHeartbeat null, so the next call reads the cache again.
        if (null == mHeartbeat) {
            String gameConfig = CacheManager.getString("heartbeat");

            if (TextUtils.isEmpty(gameConfig)) {
                Log.d("dh heartbeat: gameConfig is null");
                return;
            }
            Log.d("dh heartbeat: gameConfig=" + gameConfig);
            DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT", "401", DHLogJson.Json().log(gameConfig).toJson());


            // A null result means the text could not be mapped to HeartbeatItem.
            HeartbeatItem item = DHJsonUtils.fromJson(gameConfig, HeartbeatItem.class);

            if (null == item) {
                Log.d("dh heartbeat is null");
                return;
            }
            // item and mHeartbeat are the same object, so the autoStart change below also applies
            // to the stored config.
            mHeartbeat = item;
            Log.d("dh heartbeat: init config");
            try {
                JSONObject gameConfigObject = new JSONObject(gameConfig);
                // A missing key means auto start; a key that is present keeps its parsed value.
                if (!gameConfigObject.has("autoStart")) {
                    item.setAutoStart(true);
                }
                Log.d("dh heartbeat: autoStart=" + item.isAutoStart());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers set loop to true before calling; each early return sets it back.
     */
    private static void start(final Context context) {
        if (null == mHeartbeat) {
            Log.d("dh heartbeat is null");
            loop = false;
            return;
        }

        // Read here only as a check; each beat calls getHeartbeatApi again.
        final String acptapi = getHeartbeatApi(context);
        if (null == acptapi) {
            Log.d("dh heartbeat: acptapi is null");
            loop = false;
            return;
        }

        // The interval is in minutes; scheduleWithFixedDelay throws IllegalArgumentException for a
        // delay of zero or less.
        if (mHeartbeat.getInterval() <= 0) {
            Log.d("dh heartbeat: interval is not set");
            loop = false;
            return;
        }

        // 先关闭定时器
        if (null != executor) {
            // Detaching before shutdown means executor never points at a closed pool; shutdown
            // stops further periodic runs without interrupting a beat in progress.
            final ScheduledExecutorService service = executor;
            executor = null;
            if (!service.isShutdown()) {
                try {
                    service.shutdown();
                } catch (Throwable th) {
                }
            }
        }

        // 创建定时器
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(2);
        executor = service;
        Log.d("dh heartbeat: STARTED, acptapi = " + acptapi);
        // The first beat is sent right away, then one follows each interval minutes after the
        // previous beat ends.
        service.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public void run() {
                        // Checked on every run, so a beat that fires after stopHeartbeat but
                        // before the pool stops sends nothing.
                        if (loop) {
                            final String api = getHeartbeatApi(context);
                            final String json = getHeartbeatParam(context);
                            // The request blocks this scheduler thread for up to 5 s to connect
                            // and 5 s to read, and the next delay is counted only after that.
                            getHTTPServer(context, api, json, new AjaxCallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    // result is the fixed text passed by getHTTPServer, not the
                                    // response body.
                                    Log.e("dh heartbeat: success; " + result);
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    Log.e("dh heartbeat: failure; errorMsg=" + strMsg);
                                }
                            });
                        }
                    }
                },
                0, mHeartbeat.getInterval(), TimeUnit.MINUTES
        );
    }

    /**
     * 停止心跳
     */
    public static void stopHeartbeat() {
        // Cleared before shutdown, so a run that starts in between skips the request.
        loop = false;
        if (null != executor) {
            final ScheduledExecutorService service = executor;
            executor = null;
            if (!service.isShutdown()) {
                try {
                    service.shutdown();
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * 按配置自动开启心跳
     */
    public static void autoStart(final Context context, String extInfo, IDHSDKCallback callback) {
        initConfig(context);
        if (mHeartbeat == null) {
            return;
        }
        // Starts only when the config allows it; a missing autoStart key counts as allowed.
        if(mHeartbeat.isAutoStart()){
            startHeartbeat(context, extInfo, callback);
        }
    }

    /**
     * 获取请求的心跳接口
     */
    static String getHeartbeatApi(final Context context) {
        if (mHeartbeat != null) {
            // When the "dh_eng" flag is set, the test endpoint is preferred. For example, with
            // dh_eng true and acpttestapi empty, acptapi is returned. The result is null when
            // neither endpoint is set or no config is loaded.
            boolean isEng = DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_eng");
            String api = null;
            if (isEng) {
                api = mHeartbeat.getAcpttestapi();
                if (!TextUtils.isEmpty(api))
                    return api;
            }

            api = mHeartbeat.getAcptapi();
            if (!TextUtils.isEmpty(api))
                return api;
        }

        return null;
    }

    /**
     * Builds accountid,appId,type,token,deviceMD5,gamepart,channelId in that order. A logintype
     * that matches no case keeps the earlier type. For example, a numeric "3" matches no name, so
     * optInt's 3 is sent.
     */
    static String getHeartbeatParam(final Context context) {

        switch (logintype) {
            case "LoginType_Common":
                type = 1;
                break;
            case "LoginType_Quick_Tjl":
                type = 2;
                break;
            case "LoginType_Kd":
                type = 5;
                break;
            case "LoginType_Reg":
                type = 9;
                break;
            case "LoginType_Quick_Visitor":
                type = 10;
                break;
            case "LoginType_Quick_History":
                type = 11;
                break;

            default:
                break;
        }

        // A null gamepart is appended as the text "null" by StringBuilder.
        return new StringBuilder(accountid)
                .append(",")
                .append(CacheManager.getString("dh_appId"))
                .append(",")
                .append(type)
                .append(",")
                .append(token)
                .append(",")
                .append(DHDeviceUtils.getDeviceMD5(context))
                .append(",")
                .append(mHeartbeat.getGamepart())
                .append(",")
                .append(CacheManager.getString("dh_channelId"))
                .toString();
    }

    static void getHTTPServer(Context context, String api, String params, final AjaxCallBack callBack) {
        // params is appended as is after "?ttl=". A null api gives "null?ttl=...", which URL
        // rejects with MalformedURLException; that is an IOException, so it is reported through
        // onFailure.
        String reportURL = api + "?ttl=" + params;
        Log.d(api);

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(reportURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            // getResponseCode sends the request; only 200 counts as success.
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                if (callBack != null) {
                    // Success is reported with fixed text before the body is read, so a later
                    // parse problem does not change it.
                    callBack.onSuccess("post json success");
                }
                inputStream = connection.getInputStream();
                if (inputStream != null) {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    String content = sb.toString();
                    if (!TextUtils.isEmpty(content)) {
                        Log.d(content);
                        try {
                            JSONObject contentObject = new JSONObject(content);
                            // A body without a "data" object throws here and is caught below, so
                            // no action is taken.
                            JSONObject data = contentObject.getJSONObject("data");
                            if (data.has("action")) {
                                String action = data.getString("action");

                                // Any action other than "logout" is ignored.
                                if ("logout".equals(action)) {
                                    stopHeartbeat();
                                    Log.d("dh heartbeat: stopHeartbeat");
                                    DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT_LOGOUT", "401", DHLogJson.Json().log("user logout").toJson());
                                    // 判断是否当前位于游戏的Activity, 是则处理防沉迷提示展示
                                    showAntiAddictDialog(context);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (callBack != null) {
                    // Any status other than 200 reports failure with no Throwable and the status
                    // in the message.
                    callBack.onFailure(null, 0, "post json error " + responseCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e, 0, "post json error " + e.toString());
            }

        } finally {
            // The connection is released on both the success and error paths.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void showAntiAddictDialog(final Context context) {
        Log.d("dh heartbeat: showAntiAddictDialog");
        // Runs on the scheduler thread with the context given to startHeartbeat. Only an Activity
        // context opens the screen; any other context does nothing.
        if (null == context) return;

        try {
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                Intent intent = new Intent(activity, AntiAddictActivity.class);
                activity.startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled from the cached "heartbeat" JSON by DHJsonUtils; interval is in minutes, and
     * acpttestapi is used only when dh_eng is set.
     */
    static class HeartbeatItem {
        int interval;
        String acptapi;
        String acpttestapi;
        String gamepart;
        boolean autoStart = true;// 默认是自动开启

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public String getAcptapi() {
            return acptapi;
        }

        public void setAcptapi(String acptapi) {
            this.acptapi = acptapi;
        }

        public String getAcpttestapi() {
            return acpttestapi;
        }

        public void setAcpttestapi(String acpttestapi) {
            this.acpttestapi = acpttestapi;
        }

        public String getGamepart() {
            return gamepart;
        }

        public void setGamepart(String gamepart) {
            this.gamepart = gamepart;
        }

        public boolean isAutoStart() {
            return autoStart;
        }

        public void setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
        }
    }
}
