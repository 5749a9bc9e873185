/*
 * Keeps two version strings in private SharedPreferences and starts APPConfig along with them.
 * init must run before any getter or setter.
 */
package com.sh.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The kept versions: the installed resource version and the in-game version.
 */
public class APPVersion
{
    public static APPVersion ins = new APPVersion();

    /**
     * Null until init runs.
     */
    private SharedPreferences versions;

    public void init(Activity activity)
    {
        // Loading the config here means one init call prepares both singletons.
        versions = activity.getSharedPreferences("versions", Context.MODE_PRIVATE);
        APPConfig.ins.init(activity);
    }

    public String getIngameVersion()
    {
        // "0" is the in-game version before the game has reported one.
        return versions.getString("ingameVersion", "0");
    }

    public void setIngameVersion(String version)
    {
        // apply writes in the background, but the next getIngameVersion already sees the new
        // value.
        versions.edit().putString("ingameVersion", version).apply();
    }

    /**
     * "" while no update is installed.
     */
    public String getResVersion()
    {
        return versions.getString("resVersion", "");
    }

    /**
     * Null forgets the installed version.
     */
    public void setResVersion(String version)
    {
        // Putting null removes the key, so getResVersion returns "" afterwards.
        versions.edit().putString("resVersion", version).apply();
    }
}
