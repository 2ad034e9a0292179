/*
 * Plug-in serving the set-role node: it logs the call, then creates and shows a new qkfx
 * AlertDialog on the UI thread of the activity passed first, because dialogs must be shown there.
 */
package com.qk.plugin.qkfx;

import android.app.Activity;
import android.util.Log;

import com.telmeno.plugin.IPlugin;

public class SetGameRolePlugin implements IPlugin {

    // args: the game's activity, then the checked role info.
    @Override
    public void callPlugin(Object... args) {
        Log.d(Manager.TAG, "setGameRoleInfo");
        final Activity activity = (Activity) args[0];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog(activity).show();
            }
        });
    }
}
