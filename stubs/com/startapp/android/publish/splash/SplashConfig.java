/*
 * Stand-in for the StartApp ads SDK's SplashConfig (see StartAppSDK.java).
 */
package com.startapp.android.publish.splash;

public class SplashConfig {
    public enum Theme {
        OCEAN
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setLogo(int logoRes) {
        return this;
    }
}
