package com.dh.framework;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform SDK's framework: getConf reads the SDK's settings, which ship as the
 * asset dhsdk_config.json.
 */
public class DHFramework {
    private static final DHFramework INSTANCE = new DHFramework();

    public static DHFramework getInstance() {
        return INSTANCE;
    }

    public Conf getConf(Context context) {
        try (InputStream in = context.getAssets().open("dhsdk_config.json")) {
            return new Conf(new Data(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read dhsdk_config.json", e);
        }
    }

    public static class Conf {
        public final Data DATA;

        Conf(Data data) {
            DATA = data;
        }
    }

    /** The settings; a missing or non-boolean key reads as false. */
    public static class Data extends JSONObject {
        Data(String json) throws JSONException {
            super(json);
        }

        @Override
        public boolean getBoolean(String key) {
            return optBoolean(key);
        }
    }
}
