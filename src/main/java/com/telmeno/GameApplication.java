/*
 * Process start-up: the config must be loaded before plug-ins initialise, because
 * PluginManager.init reads its "plugins" key.
 */
package com.telmeno;

import android.app.Application;

import com.telmeno.plugin.PluginManager;
import com.telmeno.utility.AppConfig;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().init(this);
        PluginManager.getInstance().init();
    }
}
