/*
 * Writes debug logs under one tag and keeps a second copy of resource-URL reports so
 * printNativePath can dump them later with the preload path. copy is the shared stream helper that
 * config reads, downloads and unpacking all use, and it closes both streams it is given.
 */
package com.sh.utils;

import com.sh.data.APPConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logging for the game, and stream copying for the app's files.
 */
public class GameTool
{
    public static GameTool ins = new GameTool();

    private static final String TAG = "GameTool";
    /**
     * The type of the game's resource URL reports, which are kept for printNativePath.
     */
    public static final int TYPE_RESOURCE_URL = 100;

    /**
     * A copy-on-write list lets printNativePath iterate while other threads keep adding, without a
     * ConcurrentModificationException.
     */
    private final List<String> resourceUrlLogs = new CopyOnWriteArrayList<>();

    public void Log(String text, int type)
    {
        android.util.Log.d(TAG, text);
        // Only type 100 is kept; every other type goes to logcat only.
        if (type == TYPE_RESOURCE_URL)
        {
            resourceUrlLogs.add(text);
        }
    }

    public void printNativePath()
    {
        // Calls APPConfig, so APPConfig must be initialised before this runs.
        android.util.Log.d(TAG, "preloadPath: " + APPConfig.ins.getAPP_preloadPath());
        for (String entry : resourceUrlLogs)
        {
            android.util.Log.d(TAG, "resourceUrl: " + entry);
        }
    }

    /**
     * Copies all of in to out and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        try
        {
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of stream, and n may be less than the buffer size, so
            // only n bytes are written each time.
            for (int n; (n = in.read(buffer)) != -1; )
            {
                out.write(buffer, 0, n);
            }
        }
        finally
        {
            // Closing in finally means the streams are closed even when reading or writing throws.
            in.close();
            out.close();
        }
    }
}
