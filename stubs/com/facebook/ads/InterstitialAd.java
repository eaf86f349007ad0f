/*
 * Stand-in for Facebook Audience Network's InterstitialAd (see Ad.java): loadAd() answers
 * onAdLoaded on the main thread, and show() shows nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends LoadedAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void show() {
    }
}
