package com.telmeno;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public abstract class GameSplashActivity extends Activity {
    private static final long SPLASH_DURATION = 3000;

    public abstract int getBackgroundColor();

    public abstract void onSplashStop();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash image is looked up by name, so the SDK needs no R class of the game.
        ImageView splash = new ImageView(this);
        splash.setImageResource(getResources().getIdentifier("telmeno_splash", "drawable", getPackageName()));
        splash.setBackgroundColor(getBackgroundColor());
        setContentView(splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        }, SPLASH_DURATION);
    }
}
