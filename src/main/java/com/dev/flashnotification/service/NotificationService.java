/*
 * Does the same job as MyAccessibilityService through the notification listener API. For each
 * posted notification it runs the setup check and reloads the chosen apps from PrefsManager. If
 * the posting package is among them, it starts a two-blink FlashAlertsThread with the default
 * lengths. The volatile isEnable flag, shared with a timer thread, suppresses flashes for five
 * seconds after each one.
 */
package com.dev.flashnotification.service;

import android.content.Context;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.dev.flashnotification.common.Common;
import com.dev.flashnotification.common.FlashAlertsThread;
import com.dev.flashnotification.common.PrefsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NotificationService extends NotificationListenerService {

    public static final String TAG = NotificationService.class.getName();
    private Context context;
    private Map<String, Boolean> mChosenPackages;
    /**
     * Read by the posting thread and written by the timer threads, hence volatile.
     */
    private volatile boolean isEnable = true;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (isEnable && Common.getInstance(getApplicationContext()).checkSetup(getApplicationContext(), "")) {
            context = getApplicationContext();
            isEnable = true;
            // Rebuilt on each notification from getChosenApps, so the map only ever holds keys
            // mapped to true and serves as a membership test.
            mChosenPackages = new HashMap<>();
            Set<String> apps = PrefsManager.getInstance().getChosenApps();
            for (String s : apps) {
                mChosenPackages.put(s, true);
            }
            String pk = sbn.getPackageName();
            Log.e(TAG, pk);
            if (mChosenPackages.containsKey(pk)) {
                Log.e(TAG, "new thread notification");
                new Thread(new FlashAlertsThread(context.getApplicationContext(), PrefsManager.KEY_DEFAULT_LENGTH_FLASH_ON_OFF, PrefsManager.KEY_DEFAULT_LENGTH_FLASH_ON_OFF, 2)).start();
                // Cooldown, set here so that the next notification already sees it. The thread
                // lets flashes through again after five seconds.
                isEnable = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isEnable = false;
                        SystemClock.sleep(5000);
                        isEnable = true;
                    }
                }).start();

            }
        }
    }

    /**
     * Removals are only logged. They do not touch isEnable or any running thread.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i(TAG, "Notification Removed");
    }

}
