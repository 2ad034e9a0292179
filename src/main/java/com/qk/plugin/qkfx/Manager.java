/*
 * Plugin entry point: when the plugin manager asks for registrations, it logs and binds a
 * SetGameRolePlugin to the SET_GAME_ROLE node.
 */
package com.qk.plugin.qkfx;

import android.util.Log;

import com.telmeno.plugin.IPluginInit;
import com.telmeno.plugin.PluginManager;
import com.telmeno.plugin.PluginNode;

public class Manager implements IPluginInit {
    public static final String TAG = "plugin.qkfx";

    @Override
    public void registerPlugins(PluginManager pluginManager) {
        Log.d(TAG, "registerPlugins");

        pluginManager.registerPlugin(PluginNode.SET_GAME_ROLE, new SetGameRolePlugin());
    }
}
