/*
 * Keys under which PluginManager stores and finds plug-ins.
 */
package com.telmeno.plugin;

public enum PluginNode {
    SET_GAME_ROLE
}
