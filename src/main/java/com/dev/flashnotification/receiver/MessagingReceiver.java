/*
 * Forwards each incoming message broadcast other than a phone-state change to SmsService, as a
 * bare action, provided the SMS setup check in Common passes. The four message receiver subclasses
 * only inherit this behaviour.
 */
package com.dev.flashnotification.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dev.flashnotification.common.Common;
import com.dev.flashnotification.service.SmsService;

public class MessagingReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = MessagingReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "OnReceive");
        if (intent != null && !intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Nothing starts unless the SMS setup check passes.
            if (Common.getInstance(context.getApplicationContext()).checkSetup(context.getApplicationContext(), Common.TYPE_SMS)) {
                // Only the action is passed on. SmsService takes its blink settings from
                // PrefsManager, not from the broadcast.
                context.startService(
                        new Intent(context, SmsService.class)
                                .setAction(intent.getAction()));
                completeWakefulIntent(intent);
            }
        }
    }
}
