/*
 * Stand-in for the StartApp ads SDK: the ad network cannot be reached here, so it does nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
