package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Stand-in for the Egret Native engine, a renderer that is not rebuilt here. It logs under the
 * tag "EgretNativeAndroid" the game URL it is given and every message that goes to the game, keeps
 * the interfaces the app registers, and lets a run or a test play the game's script side through
 * callFromGame.
 */
public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    /** True where the device has OpenGL ES 2.0 or later. */
    public boolean checkGlEsVersion() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /** Loads the game from the URL; false for one that does not parse. */
    public boolean initialize(String gameUrl) {
        // Only checks that the URL parses and logs it, unlike Egret Native, whose initialize
        // starts the engine loading the game.
        try {
            new URL(gameUrl);
        } catch (MalformedURLException e) {
            Log.e(TAG, "initialize failed: " + gameUrl);
            return false;
        }
        Log.d(TAG, "initialize " + gameUrl + " (preload " + config.preloadPath + ")");
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootFrameLayout == null) {
            rootFrameLayout = new FrameLayout(context);
            Log.d(TAG, "game view created");
        }
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        // Only logs the message, unlike Egret Native, which passes it to the handler the game's
        // script registered under that name.
        Log.d(TAG, "to game " + name + ": " + message);
    }

    /** The game's script calling the interface registered under that name. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        Log.d(TAG, "from game " + name + ": " + message + (nativeInterface == null ? " (not registered)" : ""));
        if (nativeInterface != null) {
            nativeInterface.callback(message);
        }
    }
}
