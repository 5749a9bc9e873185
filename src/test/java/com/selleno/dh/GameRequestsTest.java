/*
 * Exercises the game's requests after launch. GameRun.fromGame plays the game's messages to
 * MainActivity, and the tests then check what reached the SDK's DHSDKHelper logs, what the app
 * sent back to the game, and Android-side effects such as the clipboard, intents and finishing.
 * Each test starts from a fresh launch, so one login is already logged and SDKUtil holds that
 * session's user.
 */
package com.selleno.dh;

import static com.selleno.dh.GameRun.fromGame;
import static com.selleno.dh.GameRun.logs;
import static com.selleno.dh.GameRun.toGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowInsets;

import com.sh.msg.MessageID;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game's requests after the start's login, through the SDK stand-in and Android.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRequestsTest {
    /**
     * The activity of this test's launch, which has already logged in.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        activity = GameRun.launch().get();
    }

    /**
     * Parses the JSON after "call " in the index-th matching log. For example, "pay {...}" with
     * call "pay" and index 0 gives the first pay's object.
     */
    private static JSONObject sdkCall(String call, int index) throws JSONException {
        return new JSONObject(logs("DHSDKHelper", call + " ").get(index));
    }

    /**
     * Counts exact "login as visitor" entries. The launch alone gives 1.
     */
    private static long logins() {
        return logs("DHSDKHelper").stream().filter("login as visitor"::equals).count();
    }

    @Test
    @Config(qualifiers = "w2272dp-h1080dp-land")
    public void safeInsetsAndOrientationGoToTheGame() {
        // Sets a cutout 88 pixels wide on the left edge of a landscape screen.
        DisplayCutout cutout = new DisplayCutout(Insets.of(88, 0, 0, 0), new Rect(0, 0, 88, 100), null, null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        // The request is what prompts the app to send ResSafeInsetTop. For this cutout the game
        // receives "0:0:44:0:".
        fromGame(MessageID.ReqGetUserName, "");
        assertEquals(Collections.singletonList("0:0:44:0:"), toGame("ResSafeInsetTop"));

        // The sweep covers a full turn. From these eleven angles, the app reports only 90 and 270,
        // each twice.
        for (int angle : new int[] {5, 80, 81, 99, 100, 180, 260, 261, 279, 280, 355}) {
            activity.myOrientation.onOrientationChanged(angle);
        }
        assertEquals(Arrays.asList("90", "90", "270", "270"), toGame(MessageID.ResOrientationChange));
    }

    @Test
    public void roleReportsReachTheSdkAndCustomerService() throws JSONException {
        String role = "{\"sid\":\"5\",\"roleName\":\"hero\",\"level\":\"3\",\"roleId\":\"r1\",\"serverName\":\"S5\"}";
        // A role name of "null" reaches the SDK as "".
        fromGame(MessageID.Req_apiCreateRole, role.replace("hero", "null"));
        // A role id of "null" reaches the SDK as "".
        fromGame(MessageID.Req_apiEnterGame, role.replace("r1", "null"));
        fromGame(MessageID.Req_apiLevelUp, role.replace("3", "4"));
        // A report with only sid produces no SDK call, so exactly three setGameUserInfo calls are
        // logged.
        fromGame(MessageID.Req_apiLevelUp, "{\"sid\":\"5\"}");
        assertEquals(Arrays.asList("CREATE_ROLE", "LOGIN_GAME", "LEVEL_UP"),
                Arrays.asList(logs("DHSDKHelper", "setGameUserInfo ").stream().map(s -> s.split(" ")[0]).toArray()));
        assertEquals("", sdkCall("setGameUserInfo CREATE_ROLE", 0).getString("roleName"));
        assertEquals("", sdkCall("setGameUserInfo LOGIN_GAME", 0).getString("roleId"));
        JSONObject levelUp = sdkCall("setGameUserInfo LEVEL_UP", 0);
        assertEquals(Arrays.asList("5", "S5", "r1", "hero", "4"), Arrays.asList(levelUp.getString("areaId"),
                levelUp.getString("areaName"), levelUp.getString("roleId"), levelUp.getString("roleName"),
                levelUp.getString("roleLevel")));
        // SDKUtil keeps the last complete role, and the customer-service call below reuses it.
        assertEquals(Arrays.asList("5", "r1", "hero", "4"),
                Arrays.asList(SDKUtil.sid, SDKUtil.roleId, SDKUtil.rolename, SDKUtil.rolelevel));

        fromGame(MessageID.Req_opOnlineKf, "");
        JSONObject faq = sdkCall("showFaqs", 0);
        assertEquals(Arrays.asList("hero", "4", "r1"),
                Arrays.asList(faq.getString("nick"), faq.getString("level"), faq.getString("role_id")));
    }

    @Test
    public void payGoesToTheSdkInFenAndTheGameGoesOnUnpaid() throws JSONException {
        // rmb is in yuan. The SDK receives price "600", 6 times 100, with rate "100".
        String order = "{\"rmb\":6,\"level\":3,\"name\":\"60 gems\",\"desc\":\"gems\",\"sid\":\"5\",\"roleId\":\"r1\","
                + "\"serverName\":\"S5\",\"roleName\":\"hero\",\"id\":\"p2\",\"orderId\":\"o1\"}";
        fromGame(MessageID.Req_apiPay, order);
        // An order without an "orderId" key is dropped, so only one pay call reaches the SDK.
        fromGame(MessageID.Req_apiPay, order.replace("\"orderId\"", "\"order\""));
        assertEquals(1, logs("DHSDKHelper", "pay ").size());
        JSONObject pay = sdkCall("pay", 0);
        assertEquals(Arrays.asList("60 gems", SDKUtil.userid, "600", "1", "100", "CNY", "5", "r1", SDKUtil.username, "p2"),
                Arrays.asList(pay.getString("proName"), pay.getString("uid"), pay.getString("price"),
                        pay.getString("proNum"), pay.getString("rate"), pay.getString("currency"),
                        pay.getString("areaId"), pay.getString("roleId"), pay.getString("uname"), pay.getString("proId")));
        // The memo is roleId, user id, product id, a number and sid joined by underscores, for
        // example "r1_<userid>_p2_<digits>_5".
        assertTrue(pay.getString("memo").matches("r1_" + SDKUtil.userid + "_p2_\\d+_5"));
        // An unpaid result is only logged. The game keeps running.
        assertTrue(logs("SDKUtil-").contains("pay fail: unpaid\n"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        fromGame(MessageID.Req_Copy, "CODE-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void onlyWebAddressesAreOpened() {
        // Surrounding spaces are trimmed, and the browser intent carries CATEGORY_BROWSABLE.
        fromGame(MessageID.Req_windowOpen, " https://example.com/news ");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        // An ftp address and a bare host start nothing, and each is logged as ignored.
        fromGame(MessageID.Req_windowOpen, "ftp://example.com/file");
        fromGame(MessageID.Req_windowOpen, "example.com");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, logs("GameTool", "Ignore open url: ").size());
    }

    @Test
    public void leavingTheGameOrTheSdkLogoutShowsTheLoginAgain() {
        // Calls callFromGame directly rather than fromGame, so the main looper is not idled and
        // runOneTask can run the single queued task that brings back the login background.
        activity.nativeAndroid.callFromGame(MessageID.Req_apiLeaveGame, "");
        assertTrue(logs("DHSDKHelper").contains("logout"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(activity.findViewById(R.id.bg));
        // The launch login plus the one made on logout.
        assertEquals(2, logins());

        // Tapping the background logs in again, and idling removes the background once that login
        // answers.
        activity.findViewById(R.id.bg).performClick();
        assertEquals(3, logins());
        GameRun.idle();
        assertNull(activity.findViewById(R.id.bg));

        // An SDK result 32 with action "close" changes nothing. Action "logout" shows the login
        // background and logs in a fourth time.
        SDKUtil.DHSDKCallback.onDHSDKResult(32, 0, "{\"action\":\"close\"}");
        assertNull(activity.findViewById(R.id.bg));
        SDKUtil.DHSDKCallback.onDHSDKResult(32, 0, "{\"action\":\"logout\"}");
        assertNotNull(activity.findViewById(R.id.bg));
        assertEquals(4, logins());
    }

    @Test
    public void policyAndServicePagesOpenInTheSdk() throws JSONException {
        List<String> keys = Arrays.asList("dh_user_server", "dh_user_private", "dh_child_private", "other_sdk_menu",
                "serviceCenter", "personalInformation");
        // Entering the game first gives the webview pages a role to send as context.
        fromGame(MessageID.Req_apiEnterGame, "{\"sid\":\"5\",\"roleName\":\"hero\",\"level\":\"3\",\"roleId\":\"r1\",\"serverName\":\"S5\"}");
        // Request ids 1051 to 1056 map in order to the six keys. The first four open policy
        // dialogs without jsonstring, and the last two open webviews with it.
        for (int id = 1051; id <= 1056; id++) {
            fromGame(String.valueOf(id), "");
        }
        for (int i = 0; i < keys.size(); i++) {
            JSONObject exec = sdkCall("exec", i);
            assertEquals(Arrays.asList("tools", "platform", i < 4 ? "showPolicyDialogByKey" : "showWebviewByKey", keys.get(i)),
                    Arrays.asList(exec.getString("plugin_type"), exec.getString("unionsdk_type"),
                            exec.getString("event_type"), exec.getString("event_key")));
            assertEquals(i >= 4, exec.has("jsonstring"));
        }
        // The role's sid 5 is sent as both areaId and serverId.
        JSONObject context = new JSONObject(sdkCall("exec", 5).getString("jsonstring"));
        assertEquals(Arrays.asList("5", "r1", "5"), Arrays.asList(
                context.getString("areaId"), context.getString("roleId"), context.getString("serverId")));
    }

    @Test
    public void engineReportsAreLogged() {
        // Each engine report is logged as "Get <message id>: x"; the expected list spells out
        // those ids.
        for (String id : new String[] {MessageID.sendToNative, MessageID.onState, MessageID.onError, MessageID.onJSError}) {
            fromGame(id, "x");
        }
        assertEquals(Arrays.asList("Get sendToNative: x", "Get @onState: x", "Get @onError: x", "Get @onJSError: x"),
                logs("GameTool"));
    }

    @Test
    public void backKeyExitsOnlyWhenTheSdkConfirms() {
        // An SDK result 3 with result 1 leaves the app open, and a plain back press does not
        // finish it either.
        SDKUtil.DHSDKCallback.onDHSDKResult(3, 1, "cancelled");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // The back key first reports EXIT_GAME to the SDK, then finishes the activity and kills
        // the process.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameRun.idle();
        assertTrue(logs("DHSDKHelper", "setGameUserInfo ").get(0).startsWith("EXIT_GAME "));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
