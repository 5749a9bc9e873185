/*
 * Drives resource updates for the game's messages. handleRemoteVersion skips versions that are
 * already installed. Otherwise a background thread downloads the zip into the cache, unpacks it
 * over the preload folder, records the version and reloads APPConfig, then posts the result to the
 * main thread through MessageManager. clearAllVersion undoes all of that and asks the game to
 * reload. Every step relies on MessageManager.ins.mainBaseActivity and the two init calls having
 * been set.
 */
package com.sh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageID;
import com.sh.msg.MessageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Resource updates: a version is the zip <versionUrl><version>.zip, unpacked into the preload path.
 */
public class VersionTool
{
    public static VersionTool ins = new VersionTool();

    public void handleRemoteVersion(final String version)
    {
        // An installed version matches at once, and the reply goes out on the caller's thread with
        // no network use.
        if (version.equals(APPVersion.ins.getResVersion()))
        {
            MessageManager.ins.sendMsg(MessageID.ResVersionFinish, version);
            return;
        }
        // Network and file work runs off the calling thread. Only answer's post brings the result
        // back.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    update(version);
                    answer(MessageID.ResVersionFinish, version);
                }
                catch (IOException e)
                {
                    // The state is cleared before the failure message is queued.
                    MessageManager.ins.updateState = false;
                    answer(MessageID.ResUpdateFail, e.toString());
                }
            }
        }).start();
    }

    private void update(String version) throws IOException
    {
        Context context = MessageManager.ins.mainBaseActivity;
        // The zip is named after the version in the cache folder.
        File zip = new File(context.getCacheDir(), version + ".zip");
        // For example, versionUrl "base/" and version "12" request "base/12.zip".
        HttpURLConnection connection = (HttpURLConnection) new URL(APPConfig.ins.getString("versionUrl") + version + ".zip").openConnection();
        try
        {
            // Any status other than 200 aborts with an IOException before any file is written, and
            // the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            GameTool.copy(connection.getInputStream(), new FileOutputStream(zip));
        }
        finally
        {
            connection.disconnect();
        }

        // Entries are unpacked over what is already there. Files the zip does not contain stay in
        // place.
        File preload = new File(APPConfig.ins.getAPP_preloadPath());
        try (ZipFile zipFile = new ZipFile(zip))
        {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); )
            {
                ZipEntry entry = entries.nextElement();
                File file = new File(preload, entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, since a zip need not list its folders as
                // entries.
                file.getParentFile().mkdirs();
                GameTool.copy(zipFile.getInputStream(entry), new FileOutputStream(file));
            }
        }
        finally
        {
            // The downloaded zip is deleted whether unpacking succeeds or throws.
            zip.delete();
        }
        // The version is recorded only after every entry is written. If anything fails first, the
        // old version stays and the next call downloads again.
        APPVersion.ins.setResVersion(version);
        // Reloading picks up any config.json the zip placed at the preload root.
        APPConfig.ins.init(context);
    }

    private void answer(final String msgID, final String content)
    {
        // The reply reaches MessageManager on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                MessageManager.ins.sendMsg(msgID, content);
            }
        });
    }

    public void handleInGameVerion(String version)
    {
        // Stored first, so the game can read the new value back when the message arrives.
        APPVersion.ins.setIngameVersion(version);
        MessageManager.ins.sendMsg(MessageID.ResLoad_inGame, version);
    }

    /**
     * Clears the version and updates again: the preload folder, the installed version and the
     * config it brought are gone.
     */
    public void clearAllVersion()
    {
        // Removes the whole preload folder, including any unpacked config.json.
        delete(new File(APPConfig.ins.getAPP_preloadPath()));
        // With the key removed, getResVersion returns "", so any non-empty version downloads
        // again.
        APPVersion.ins.setResVersion(null);
        // Reloading with no unpacked file makes the current config the bundled one again.
        APPConfig.ins.init(MessageManager.ins.mainBaseActivity);
        MessageManager.ins.sendMsg(MessageID.ResReLoadGame, "");
    }

    private static void delete(File file)
    {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because File.delete cannot remove a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        file.delete();
    }
}
