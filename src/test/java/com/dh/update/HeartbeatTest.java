/*
 * Tests the login heartbeat against a local HttpServer bound to the host, port and path of the SDK
 * settings' heartbeat acptapi. Each request's query string is recorded in beats, and every request
 * gets the current reply as its answer. Tests set reply, launch the app and read beats and
 * DHHeartbeatManager.loop. Because the heartbeat's state is static, it is stopped before and after
 * each test, and its cached settings are dropped through reflection when a test needs other
 * settings read.
 */
package com.dh.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.selleno.dh.GameRun;
import com.selleno.dh.MainActivity;
import com.selleno.dh.SDKUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The login heartbeat against a server where the SDK's settings point it.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    /**
     * Requests arrive on the server's own threads while the test reads, hence the concurrent list.
     */
    private final List<String> beats = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a reply set by the test is seen by the server thread. The default carries no
     * action.
     */
    private volatile String reply = "{\"data\":{}}";
    private JSONObject settings;
    private HttpServer server;

    @Before
    public void serve() throws IOException, JSONException {
        // A heartbeat left from an earlier test would otherwise keep beating against this test's
        // server.
        DHHeartbeatManager.stopHeartbeat();
        settings = DHFramework.getInstance().getConf(RuntimeEnvironment.getApplication()).DATA;
        URL api = new URL(settings.getJSONObject("heartbeat").getString("acptapi"));
        // Binding to the configured address means the app needs no change to reach this server.
        server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        server.createContext(api.getPath(), exchange -> {
            beats.add(exchange.getRequestURI().getQuery());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        DHHeartbeatManager.stopHeartbeat();
        server.stop(0);
    }

    @Test
    public void loginBeatsAtOnceAndALogoutReplyShowsTheAntiAddictionNotice() throws Exception {
        // Set before launch, so the very first beat already receives the logout.
        reply = "{\"data\":{\"action\":\"logout\"}}";
        MainActivity activity = GameRun.launch().get();
        // Waits until the logout reply has made the app start another activity.
        GameRun.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The first beat's query is "ttl=" followed by seven comma-joined fields: user id, app id,
        // "10", SDK token, device MD5, gamepart and channel id.
        assertEquals("ttl=" + String.join(",", SDKUtil.userid, settings.getString("dh_appId"), "10", SDKUtil.sdktoken,
                DHDeviceUtils.getDeviceMD5(activity), settings.getJSONObject("heartbeat").getString("gamepart"),
                settings.getString("dh_channelId")), beats.get(0));
        // A logout reply ends the loop.
        assertFalse(DHHeartbeatManager.loop);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AntiAddictActivity.class.getName(), intent.getComponent().getClassName());
        // Building the notice from the same intent shows the activity the app asked for, with its
        // dialog.
        AntiAddictActivity notice = Robolectric.buildActivity(AntiAddictActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button is the only way out, and clicking it must finish the notice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameRun.idle();
        assertTrue(notice.isFinishing());
    }

    /** Drops the heartbeat settings read so far, so that the next start reads the SDK's cache again. */
    private static void forgetSettings() throws ReflectiveOperationException {
        Field item = DHHeartbeatManager.class.getDeclaredField("mHeartbeat");
        item.setAccessible(true);
        item.set(null, null);
    }

    @Test
    public void settingsThatCannotBeatLeaveTheHeartbeatFreeToStartLater() throws Exception {
        MainActivity activity = GameRun.launch().get();
        // Stops the loop the launch started, so each start below is judged alone.
        DHHeartbeatManager.stopHeartbeat();
        String heartbeat = CacheManager.getString("heartbeat");
        JSONObject noInterval = new JSONObject(heartbeat);
        noInterval.remove("interval");
        String login = "{\"accountid\":\"a1\",\"token\":\"t\"}";
        // Two unusable heartbeat settings, an empty string and settings without an interval.
        // Neither may leave the loop running.
        for (String unusable : new String[] {"", noInterval.toString()}) {
            // Drops the settings read earlier, so the replaced cache entry is what the start
            // reads.
            forgetSettings();
            CacheManager.putString("heartbeat", unusable);
            DHHeartbeatManager.startHeartbeat(activity, login, SDKUtil.DHSDKCallback);
            assertFalse(DHHeartbeatManager.loop);
        }

        forgetSettings();
        CacheManager.putString("heartbeat", heartbeat);
        DHHeartbeatManager.startHeartbeat(activity, login, SDKUtil.DHSDKCallback);
        // With the original settings back, the loop can still start, and its beat carries the new
        // login's account a1 as the first field.
        GameRun.await(() -> beats.stream().anyMatch(beat -> beat.startsWith("ttl=a1,")));
    }

    @Test
    public void loginWithoutAnAccountStartsNothing() {
        MainActivity activity = GameRun.launch().get();
        // The launch's own login starts the loop.
        assertTrue(DHHeartbeatManager.loop);
        DHHeartbeatManager.stopHeartbeat();

        // The login JSON has a token but no accountid.
        DHHeartbeatManager.autoStart(activity, "{\"token\":\"t\",\"logintype\":\"LoginType_Quick_Visitor\"}",
                SDKUtil.DHSDKCallback);
        assertFalse(DHHeartbeatManager.loop);
    }
}
