/*
 * Stand-in for the in-app billing client: the store cannot be reached here. Once bound it answers,
 * on the main thread, that nothing is bought (onShowAds); purchase() starts no flow and returns
 * false. Only a test's own call to setBought marks the premium item bought (then onHideAds).
 */
package com.dev.flashnotification.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Premiumer {
    private static boolean sBought;
    private final PremiumerListener mListener;
    private boolean mBound;

    public Premiumer(Context context, PremiumerListener listener) {
        mListener = listener;
    }

    public static void setBought(boolean bought) {
        sBought = bought;
    }

    public void bind() {
        mBound = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mBound) {
                    return;
                }
                if (sBought) {
                    mListener.onHideAds();
                } else {
                    mListener.onShowAds();
                }
            }
        });
    }

    public void unbind() {
        mBound = false;
    }

    public boolean purchase(Activity activity) {
        return false;
    }
}
