/*
 * Follows the app's start from launch to the game view, checking SDK calls, the game URL and what
 * the screen shows. It also checks that devices without OpenGL ES 2.0 stop early, and that the
 * WeChat entry activities open and close from their intents. The first test streams logcat to
 * standard output, so a run also reads as a trace of the start.
 */
package com.selleno.dh;

import static com.selleno.dh.GameRun.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.sh.data.APPConfig;
import com.selderia.wxapi.WXEntryActivity;
import com.selderia.wxapi.WXPayEntryActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test builds its own activity rather than using GameRun.launch, so it can stop between
 * lifecycle steps.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Also the app's start for a reader: it prints logcat and what the screen shows. */
    @Test
    public void showsLoginBackgroundThenLogsInAndLoadsTheGame() {
        // Sends every log line to standard output as well as keeping it for assertions.
        ShadowLog.stream = System.out;
        GameRun.setGlEsVersion(0x20000);
        // Only create runs here, so the login background can be checked before the login starts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.bg));
        System.out.println("screen: login background R.id.bg");
        // The SDK's onCreate is logged first and its init second.
        assertEquals("onCreate", logs("DHSDKHelper").get(0));
        assertTrue(logs("DHSDKHelper").get(1).startsWith("init "));

        // Starting and idling triggers the visitor login.
        controller.start().resume().visible();
        GameRun.idle();
        assertTrue(logs("DHSDKHelper").contains("login as visitor"));
        // The visitor user id is 32 lowercase hex characters.
        assertTrue(SDKUtil.userid.matches("[0-9a-f]{32}"));
        // The engine's first initialize starts with the game URL plus the query: user id, safeTop,
        // platform and channel ids, a token made of a fixed prefix, the user id and the SDK token,
        // debug=0 and the in-game version, which is still "0".
        assertEquals(APPConfig.ins.getAPP_gameUrl() + "?userid=" + SDKUtil.userid + "&safeTop=0&platformId=200&qudao=400"
                        + "&channel=403&Token=1497518919_" + SDKUtil.userid + "_" + SDKUtil.sdktoken + "&debug=0&ingameVersion=0",
                logs("EgretNativeAndroid", "initialize ").get(0).split(" ")[0]);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's view replaces the content, and the login background is gone.
        assertSame(activity.nativeAndroid.getRootFrameLayout(), content.getChildAt(0));
        assertNull(activity.findViewById(R.id.bg));
        System.out.println("screen: the engine's game view");

        controller.pause().stop().destroy();
        // Every lifecycle step is forwarded to the SDK.
        assertTrue(logs("DHSDKHelper").containsAll(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onDestroy")));
    }

    @Test
    public void withoutOpenGlEs2TellsThePlayerAndStartsNoSdk() {
        // 0x10001 is OpenGL ES 1.1, below what the app requires.
        GameRun.setGlEsVersion(0x10001);
        // Clears the SDK object an earlier test may have left in SDKUtil.
        SDKUtil.masterSDK = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        GameRun.idle();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNotNull(controller.get().findViewById(R.id.bg));
        // No SDK call is made on such a device.
        assertTrue(logs("DHSDKHelper").isEmpty());
        // Android goes from a finish in onCreate straight to onDestroy.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void weChatEntriesStartAndCloseFromTheirIntents() {
        // Each WeChat entry handles the intent and finishes at once, and their callback logs
        // something.
        Intent intent = new Intent("com.tencent.mm.action").putExtra("_wxapi_command_type", 1);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
        assertFalse(logs("WXCallbackActivity").isEmpty());
    }
}
