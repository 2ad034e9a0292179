/*
 * Application class whose onCreate only runs the parent telmeno GameApplication startup.
 */
package com.lanmerix.lzsg;

public class GameApplication extends com.telmeno.GameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
