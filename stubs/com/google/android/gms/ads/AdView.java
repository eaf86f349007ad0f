/*
 * Stand-in for AdMob's AdView: the type of FABaseActivity.mAdmob, which no screen creates.
 */
package com.google.android.gms.ads;

public class AdView {
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
