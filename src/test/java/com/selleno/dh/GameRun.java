/*
 * Test helpers that launch MainActivity under Robolectric and act as the game's script. Messages
 * to the app go through nativeAndroid.callFromGame. Everything the app and the SDK do is read back
 * from ShadowLog by tag and message prefix. idle and await drain the main looper, so work posted
 * there, including results from background threads, runs before assertions.
 */
package com.selleno.dh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a device would and plays the game's side of the engine stand-in.
 */
public final class GameRun {
    /**
     * Static helpers only, so no instances.
     */
    private GameRun() {
    }

    public static void setGlEsVersion(int version) {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        // The value packs the major version in the high 16 bits and the minor in the low 16, so
        // 0x20000 is 2.0.
        info.reqGlEsVersion = version;
        shadowOf(manager).setDeviceConfigurationInfo(info);
    }

    /** Launches MainActivity on an OpenGL ES 2.0 device and lets the SDK's init and login answer. */
    public static ActivityController<MainActivity> launch() {
        setGlEsVersion(0x20000);
        // setup runs create, start, resume and visible, as a device would on launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what those callbacks posted, such as the SDK's init and login answers.
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's script sending a message to the app. */
    public static void fromGame(String msgID, String content) {
        // Goes through the activity SDKUtil holds, so a launch must have run first.
        SDKUtil.appActivity.nativeAndroid.callFromGame(msgID, content);
        // Idling means any reply the app posts is in the logs when fromGame returns.
        idle();
    }

    /** What a stand-in logged under its tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages with that start, less the start. */
    public static List<String> logs(String tag, String start) {
        List<String> found = new ArrayList<>();
        for (String message : logs(tag)) {
            if (message.startsWith(start)) {
                // Only the part after the prefix is kept. For example, "pay {..}" with start "pay
                // " gives "{..}".
                found.add(message.substring(start.length()));
            }
        }
        return found;
    }

    /** What the app sent to the game under msgID, oldest first. */
    public static List<String> toGame(String msgID) {
        // The app logs each message to the game as "to game <id>: <content>", so this returns the
        // contents.
        return logs("EgretNativeAndroid", "to game " + msgID + ": ");
    }

    /** Runs the main thread until the condition holds, for work that other threads hand back. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds. The looper is idled before each check so that
        // work handed back from other threads can run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Fails the test, rather than hanging, when the condition never holds.
        fail("timed out");
    }
}
