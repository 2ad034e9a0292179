/*
 * Singleton front the game calls: it keeps the exit notifier that the role dialog's close button
 * reaches, and setGameRoleInfo checks the role, rewriting bad fields in place, before handing
 * activity and role to the SET_GAME_ROLE plug-in.
 */
package com.telmeno;

import android.app.Activity;

import com.telmeno.entity.GameRoleInfo;
import com.telmeno.notifier.ExitNotifier;
import com.telmeno.plugin.PluginManager;
import com.telmeno.plugin.PluginNode;
import com.telmeno.utility.InfoValidator;

public class Platform {
    private static Platform instance = new Platform();
    private ExitNotifier exitNotifier;

    public static Platform getInstance() {
        return instance;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        InfoValidator.checkRoleInfo(roleInfo);
        // With no plug-in registered for this node, the call does nothing.
        PluginManager.getInstance().callPlugin(PluginNode.SET_GAME_ROLE, activity, roleInfo);
    }
}
