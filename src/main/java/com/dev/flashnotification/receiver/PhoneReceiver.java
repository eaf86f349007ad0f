/*
 * Passes phone-state broadcasts on to PhoneService, but only when the call setup check in Common
 * passes. The incoming number and call state extras are copied into the service intent. Broadcasts
 * with any other action are ignored.
 */
package com.dev.flashnotification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dev.flashnotification.common.Common;
import com.dev.flashnotification.service.PhoneService;

public class PhoneReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive");
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Skips the service entirely when the call setup check fails.
            if (!Common.getInstance(context.getApplicationContext()).checkSetup(context.getApplicationContext(), Common.TYPE_CALL)) {
                Log.e(TAG, "Receiver return");
                return;
            } else {
                // The extras are copied one by one because a new intent is built here. If the
                // broadcast lacks one, null is put in its place.
                context.startService(
                        new Intent(context, PhoneService.class)
                                .setAction(intent.getAction())
                                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
                                .putExtra(TelephonyManager.EXTRA_STATE, intent.getStringExtra(TelephonyManager.EXTRA_STATE)));
            }
        }
    }
}
