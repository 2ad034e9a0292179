// Stand-in for Unity's player, which cannot be had here: a plain view that only records the
// activity showing it, as the real player does. It runs no game.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }
}
