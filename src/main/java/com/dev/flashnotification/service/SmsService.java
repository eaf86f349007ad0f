/*
 * Runs the SMS flash: onStartCommand loads the saved SMS on length, off length and blink count
 * into the one FlashAlertsThread built in onCreate, then runs it on a new thread. The service
 * stops itself when that thread reports completion, when the screen turns off, or when the battery
 * percent drops below the saved threshold. A receiver registered in onCreate watches for the last
 * two for the service's whole lifetime.
 */
package com.dev.flashnotification.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.dev.flashnotification.common.FlashAlertsThread;
import com.dev.flashnotification.common.PrefsManager;

public class SmsService extends Service {
    public static final String TAG = SmsService.class.getName();
    private Context mContext;
    private FlashAlertsThread mFlashBlinkThread;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Create service");
        mContext = this;
        // The 500, 500 and 300 passed here are overwritten with the saved values before each run.
        mFlashBlinkThread = new FlashAlertsThread(mContext, 500, 500, 300);
        IntentFilter checkFilter = new IntentFilter();
        checkFilter.addAction(Intent.ACTION_SCREEN_OFF);
        checkFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery changes are a sticky broadcast, so the receiver gets the current level soon
        // after registering, not only on the next change.
        registerReceiver(checkStateReceiver, checkFilter);
        mFlashBlinkThread.addListener(new FlashAlertsThread.ThreadCompleteListener() {
            @Override
            public void notifyOfThreadComplete(Runnable thread) {
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // A null intent or a null action runs no flash.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            int onLength = PrefsManager.getInstance().getKeySmsOnLengthValue();
            int offLength = PrefsManager.getInstance().getKeySmsOffLengthValue();
            int countBlink = PrefsManager.getInstance().getKeySmsTimesBlinkValue();
            mFlashBlinkThread.setOnLength(onLength);
            mFlashBlinkThread.setOffLength(offLength);
            mFlashBlinkThread.setCount(countBlink);
            // Left as onCreate made it: a low battery or screen off since then keeps it stopped.
            // The flash runs on its own thread. The service stops itself when that thread has
            // blinked its count, so screen off and low battery can stop the flash until then.
            new Thread(mFlashBlinkThread).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver checkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i(TAG, "Screen OFF");
                mFlashBlinkThread.setFlashEnable(false);
                stopSelf();
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Stays -1 when either extra is missing or the scale is 0. That is below any
                // non-negative threshold, so the service stops.
                int batteryPercent = -1;
                if (level >= 0 && scale > 0) {
                    // Integer percent, multiplied before dividing: level 50 on scale 200 gives
                    // 5000 / 200 = 25.
                    batteryPercent = (level * 100) / scale;
                }
                int batteryPercentSave = PrefsManager.getInstance().getKeyBatteryValue();
                // With the default threshold of 5, a reading of 4% stops the flash and 5% does
                // not.
                if (batteryPercent < batteryPercentSave) {
                    Log.i(TAG, "Battery Low");
                    mFlashBlinkThread.setFlashEnable(false);
                    stopSelf();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Pairs with the registration in onCreate.
        unregisterReceiver(checkStateReceiver);
    }
}
