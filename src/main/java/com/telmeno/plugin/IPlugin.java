/*
 * One plug-in action; its arguments depend on the node served.
 */
package com.telmeno.plugin;

public interface IPlugin {
    void callPlugin(Object... args);
}
