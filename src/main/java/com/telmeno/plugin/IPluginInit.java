/*
 * Entry class a config-listed plug-in supplies to register actions.
 */
package com.telmeno.plugin;

public interface IPluginInit {
    void registerPlugins(PluginManager pluginManager);
}
