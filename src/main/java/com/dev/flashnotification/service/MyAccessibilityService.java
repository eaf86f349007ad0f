/*
 * Flashes briefly when an app listed in PrefsManager's chosen apps raises a notification, which it
 * detects through accessibility notification events. Each qualifying event runs the setup check
 * and rebuilds the chosen-package map from preferences. If the package matches, it starts a
 * FlashAlertsThread with the default lengths of 150 on and off and a count of 2. The volatile
 * isEnable flag then blocks further flashes for five seconds, and a short-lived timer thread
 * resets it.
 */
package com.dev.flashnotification.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.dev.flashnotification.common.Common;
import com.dev.flashnotification.common.FlashAlertsThread;
import com.dev.flashnotification.common.PrefsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyAccessibilityService extends AccessibilityService {
    public static final String TAG = MyAccessibilityService.class.getName();
    private Context context;
    private Map<String, Boolean> mChosenPackages;
    private volatile boolean isEnable = true;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Log.e(TAG, accessibilityEvent.getPackageName() + "");
            if (isEnable && Common.getInstance(getApplicationContext()).checkSetup(getApplicationContext(), "")) {
                context = getApplicationContext();
                // Rebuilt on every event, so apps added or removed through putApp take effect
                // without restarting the service.
                mChosenPackages = new HashMap<>();
                Set<String> apps = PrefsManager.getInstance().getChosenApps();
                for (String s : apps) {
                    mChosenPackages.put(s, true);
                }
                String pk = accessibilityEvent.getPackageName() + "";
                if (mChosenPackages.containsKey(pk)) {
                    new Thread(new FlashAlertsThread(context, PrefsManager.KEY_DEFAULT_LENGTH_FLASH_ON_OFF, PrefsManager.KEY_DEFAULT_LENGTH_FLASH_ON_OFF, 2)).start();
                    // Cleared before the timer thread starts, so an event that arrives before that
                    // thread runs is already skipped.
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
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only notification state events are delivered, at most one per 100 milliseconds for that
        // event type.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
    }
}
