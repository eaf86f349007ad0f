package com.dev.flashnotification.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dev.flashnotification.common.FlashAlertsThread;
import com.dev.flashnotification.common.PrefsManager;

/**
 * Started by PhoneReceiver with each phone state. It blinks while the phone rings and stops the
 * blinking, and itself, once the call is answered or ends.
 */
public class PhoneService extends Service {
    public static final String TAG = PhoneService.class.getName();
    private FlashAlertsThread mFlashBlinkThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String state = intent == null ? null : intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.e(TAG, "onStartCommand " + state);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Same count of 300 as the call test in the settings screen: it blinks until stopped.
            mFlashBlinkThread = new FlashAlertsThread(getApplicationContext(),
                    PrefsManager.getInstance().getKeyCallOnLengthValue(),
                    PrefsManager.getInstance().getKeyCallOffLengthValue(), 300);
            new Thread(mFlashBlinkThread).start();
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
                || TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (mFlashBlinkThread != null) {
                mFlashBlinkThread.setFlashEnable(false);
            }
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
