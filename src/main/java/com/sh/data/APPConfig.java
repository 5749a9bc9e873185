/*
 * Loads two JSON configs and answers key lookups from them. The bundled one stays fixed, while the
 * current one is replaced whenever init runs after an update has unpacked a new file into the
 * preload folder. A version check compares the two. Every getter needs init to have run first, or
 * it fails with a NullPointerException.
 */
package com.sh.data;

import android.content.Context;

import com.sh.utils.GameTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's settings. The bundled assets/config.json is the base; the current config is the
 * config.json that the last update unpacked at the root of the preload folder, else the base.
 */
public class APPConfig
{
    /**
     * One shared instance, reloaded in place so that every holder of ins sees the new config.
     */
    public static APPConfig ins = new APPConfig();

    private static final String CONFIG_FILE = "config.json";

    private File preloadDir;
    private JSONObject baseConfig;
    private JSONObject currentConfig;

    /**
     * Reads both configs again; APPVersion.init and each update call it.
     */
    public void init(Context context)
    {
        // Set before anything is read, so getAPP_preloadPath works even if reading fails
        // afterwards.
        preloadDir = new File(context.getFilesDir(), "preload");
        File updatedConfig = new File(preloadDir, CONFIG_FILE);
        try
        {
            baseConfig = read(context.getAssets().open(CONFIG_FILE));
            // With no unpacked file, both fields hold the same object, so getInt and getIntByBase
            // agree and getIsNeedLoadNewAPP is false.
            currentConfig = updatedConfig.isFile() ? read(new FileInputStream(updatedConfig)) : baseConfig;
        }
        catch(IOException | JSONException e)
        {
            // An unreadable or malformed file becomes an unchecked failure, so callers such as
            // VersionTool.update do not catch it as an IOException.
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    private static JSONObject read(InputStream in) throws IOException, JSONException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GameTool.copy(in, out);
        // Bytes are decoded as UTF-8 whatever the platform default is.
        return new JSONObject(out.toString("UTF-8"));
    }

    public String getAPP_gameUrl()
    {
        return getString("gameUrl");
    }

    public String getString(String key)
    {
        // optString gives "" for a missing key instead of throwing.
        return currentConfig.optString(key);
    }

    public int getInt(String key)
    {
        return currentConfig.optInt(key);
    }

    public int getIntByBase(String key)
    {
        return baseConfig.optInt(key);
    }

    /**
     * True when an update brought a config for a newer app than this one.
     */
    public boolean getIsNeedLoadNewAPP()
    {
        // For example, an unpacked baseVersion 3 against a bundled 2 gives true; a key missing
        // from either file reads as 0.
        return getInt("baseVersion") > getIntByBase("baseVersion");
    }

    /**
     * Where updates are unpacked; the engine reads it before the network.
     */
    public String getAPP_preloadPath()
    {
        // The trailing separator lets callers append a relative name directly.
        return preloadDir.getPath() + File.separator;
    }
}
