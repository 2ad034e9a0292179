/*
 * Singleton registry that maps each PluginNode to one IPlugin: init loads the classes named in the
 * config and lets each register, and callPlugin later dispatches by node. AppConfig must be loaded
 * first; otherwise the key reads as "", and that single empty name fails to load and is only
 * logged.
 */
package com.telmeno.plugin;

import android.util.Log;

import com.telmeno.utility.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "BaseLib.PluginManager";
    private static PluginManager instance = new PluginManager();
    private Map<PluginNode, IPlugin> plugins = new HashMap<PluginNode, IPlugin>();

    public static PluginManager getInstance() {
        return instance;
    }

    // Creates each plug-in named in the config's comma-separated "plugins" and lets it register.
    public void init() {
        for (String name : AppConfig.getInstance().getConfigValue("plugins").split(",")) {
            try {
                ((IPluginInit) Class.forName(name.trim()).newInstance()).registerPlugins(this);
            } catch (Exception e) {
                Log.e(TAG, "=>init, plugin " + name + " error", e);
            }
        }
    }

    public void registerPlugin(PluginNode node, IPlugin plugin) {
        // A later registration for the same node replaces the earlier one.
        plugins.put(node, plugin);
    }

    public void callPlugin(PluginNode node, Object... args) {
        IPlugin plugin = plugins.get(node);
        if (plugin != null) {
            plugin.callPlugin(args);
        }
    }
}
