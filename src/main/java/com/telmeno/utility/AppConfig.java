/*
 * Singleton holding the key-value pairs of a properties file in the app's assets. init must run
 * before any read, and every getter goes through getConfigValue, which returns "" for a missing
 * key, so an absent file behaves like an empty one.
 */
package com.telmeno.utility;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    private static final String TAG = "BaseLib.AppConfig";
    private static final String CONFIG_FILE = "telmeno_config.properties";
    private static AppConfig instance = new AppConfig();
    private Properties config = new Properties();

    public static AppConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            // A missing asset raises IOException, which is logged; the properties then stay empty.
            InputStream ins = context.getAssets().open(CONFIG_FILE);
            config.load(ins);
            ins.close();
        } catch (IOException e) {
            Log.e(TAG, "=>init, " + CONFIG_FILE + " error", e);
        }
    }

    public String getConfigValue(String key) {
        return config.getProperty(key, "");
    }

    public String getProductCode() {
        return getConfigValue("product_code");
    }

    public String getProductKey() {
        return getConfigValue("product_key");
    }

    public int getChannelType() {
        try {
            // Unset or non-numeric text such as "" or "abc" fails to parse, and the channel type
            // becomes 0.
            return Integer.parseInt(getConfigValue("channel_type"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
