/*
 * Stand-in part of Facebook Audience Network (see Ad.java): what InterstitialAd and NativeAd share.
 * loadAd() answers onAdLoaded on the main thread, for an ad with no content.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class LoadedAd implements Ad {
    AdListener mListener;

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdLoaded(LoadedAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        mListener = null;
    }
}
