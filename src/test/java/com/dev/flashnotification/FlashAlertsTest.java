/*
 * Exercises the alert paths end to end under Robolectric. Phone-state, SMS/MMS and screen-off
 * broadcasts, posted notifications and accessibility events should each lead to flash blinks
 * recorded by the RecordingCamera shadow, and Common.checkSetup should gate alerts by power,
 * per-type switches, ringer profile and time window. deliver() sends a broadcast through the
 * manifest receivers and returns the service intent they started, which the test then runs with a
 * ServiceController. Blinking runs on another thread, so tests wait on the camera's events;
 * holdAfter keeps the blinker after a given number of events until proceed, so a stop can be sent
 * mid-way.
 */
package com.dev.flashnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.dev.flashnotification.TestSupport.RecordingCamera;
import com.dev.flashnotification.common.Common;
import com.dev.flashnotification.common.PrefsManager;
import com.dev.flashnotification.service.MyAccessibilityService;
import com.dev.flashnotification.service.NotificationService;
import com.dev.flashnotification.service.PhoneService;
import com.dev.flashnotification.service.SmsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class FlashAlertsTest extends TestSupport {
    /**
     * Captured when the test object is built, before timerWindowDecidesAlerts changes the default
     * zone.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    /** Sends the broadcast as the platform does and returns the service intent its receiver started. */
    private static Intent deliver(Intent broadcast) {
        // sendBroadcast only queues delivery, and idling the main looper runs the receivers.
        // getNextStartedService returns null when no receiver started a service, as in the
        // power-switch test.
        app().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService();
    }

    /**
     * The caller's number goes in too, so the test can check that the receiver passes it on to the
     * service.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
    }

    /**
     * ACTION_BATTERY_CHANGED is sent sticky, so a later read of the battery state gets this
     * intent; with a scale of 100, the level is the percentage itself, e.g. 15 means 15%.
     */
    private static void setBatteryLevel(int percent) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void ringingBlinksWithCallLengthsUntilAnsweredOrEnded() {
        prefs().setKeyCallOnLengthValue(200);
        prefs().setKeyCallOffLengthValue(300);
        // Runs once for an answered call (OFFHOOK) and once for an ended one (IDLE); both must
        // stop the blinking and the service.
        for (String end : new String[] {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            RecordingCamera.reset();
            Intent ringing = deliver(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
            assertEquals(PhoneService.class.getName(), ringing.getComponent().getClassName());
            assertEquals("5550100", ringing.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            // Keeps the blinker after its first torch and off, so it is still early in its 300
            // blinks when the call state changes.
            RecordingCamera.holdAfter(2);
            ServiceController<PhoneService> service =
                    Robolectric.buildService(PhoneService.class, ringing).create().startCommand(0, 1);
            RecordingCamera.waitForEvents(2);
            // The gap from torch to off is the stored call on length, 200 ms.
            assertEquals(200, RecordingCamera.time(1) - RecordingCamera.time(0));
            assertFalse(shadowOf(service.get()).isStoppedBySelf());

            // The same service instance gets the second start, so it still holds the blink thread
            // made on ringing.
            service.withIntent(deliver(phoneState(end))).startCommand(0, 2);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            RecordingCamera.proceed();
            RecordingCamera.waitForRelease();
            // Once let go, the thread sees the stop flag and releases the camera without another
            // torch.
            assertEquals(Arrays.asList("torch", "off", "released"), RecordingCamera.events());
        }
    }

    @Test
    public void smsAndMmsBroadcastsBlinkStoredCountThenStop() {
        prefs().setKeySmsOnLengthValue(100);
        prefs().setKeySmsOffLengthValue(250);
        prefs().setKeySmsTimesBlinkValue(2);
        // 80% is well above the battery limit, so the level does not stop the blinking here.
        setBatteryLevel(80);
        // The platform types its WAP pushes (the manifest filters name that type); Robolectric
        // registers manifest receivers by their actions alone, so it only delivers them untyped.
        Intent[] broadcasts = {
                new Intent("android.provider.Telephony.SMS_RECEIVED"),
                new Intent("android.provider.Telephony.SMS_DELIVER"),
                new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED"),
                new Intent("android.provider.Telephony.WAP_PUSH_DELIVER")};
        for (Intent broadcast : broadcasts) {
            RecordingCamera.reset();
            Intent started = deliver(broadcast);
            assertEquals(SmsService.class.getName(), started.getComponent().getClassName());
            ServiceController<SmsService> service =
                    Robolectric.buildService(SmsService.class, started).create().startCommand(0, 1);
            RecordingCamera.waitForRelease();
            // The service stops itself only after the blinks end on another thread, so the test
            // waits for that.
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            // A count of 2 gives torch and off twice; time(1) - time(0) is the on length of 100
            // ms, and time(2) - time(1) is the off length of 250 ms before the second torch.
            assertEquals(Arrays.asList("torch", "off", "torch", "off", "released"), RecordingCamera.events());
            assertEquals(100, RecordingCamera.time(1) - RecordingCamera.time(0));
            assertEquals(250, RecordingCamera.time(2) - RecordingCamera.time(1));
            service.destroy();
        }
    }

    @Test
    public void lowBatteryOrScreenOffStopsSmsBlinking() {
        prefs().setKeyBatteryValue(20);
        // 15% is below the 20% limit, so the camera is released without a single torch.
        setBatteryLevel(15);
        Intent started = deliver(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        Robolectric.buildService(SmsService.class, started).create().startCommand(0, 1);
        RecordingCamera.waitForRelease();
        assertEquals(Collections.singletonList("released"), RecordingCamera.events());

        RecordingCamera.reset();
        setBatteryLevel(80);
        ServiceController<SmsService> service = Robolectric.buildService(SmsService.class, started).create();
        // The screen-off broadcast goes out after create and before startCommand; the test then
        // expects no torch at all.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        service.startCommand(0, 1);
        RecordingCamera.waitForRelease();
        assertEquals(Collections.singletonList("released"), RecordingCamera.events());

        // The service keeps running while it blinks, so a screen off then still stops it.
        RecordingCamera.reset();
        RecordingCamera.holdAfter(1);
        service = Robolectric.buildService(SmsService.class, started).create().startCommand(0, 1);
        RecordingCamera.waitForEvents(1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen off while the blinker is held makes the service stop itself; after proceed, the
        // thread ends without another torch.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        RecordingCamera.proceed();
        RecordingCamera.waitForRelease();
        assertEquals(Arrays.asList("torch", "off", "released"), RecordingCamera.events());
    }

    @Test
    public void chosenAppNotificationBlinksTwiceOthersNot() {
        prefs().putApp("com.whatsapp", true);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // A notification from an app that was not chosen must cause no blinks; only the one from
        // the chosen package gives the two blinks.
        service.onNotificationPosted(posted("org.example.other"));
        service.onNotificationPosted(posted("com.whatsapp"));
        RecordingCamera.waitForRelease();
        assertEquals(Arrays.asList("torch", "off", "torch", "off", "released"), RecordingCamera.events());
    }

    /**
     * Only the package name varies between calls; the other arguments are fixed.
     */
    private static StatusBarNotification posted(String packageName) {
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, 0);
    }

    @Test
    public void accessibilityNotificationEventOfChosenAppBlinksTwice() throws Exception {
        prefs().putApp("com.whatsapp", true);
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // onServiceConnected is protected, so reflection calls it; the service sets its
        // AccessibilityServiceInfo there, which is read back from the framework's private mInfo
        // field.
        Method connected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        Field info = AccessibilityService.class.getDeclaredField("mInfo");
        info.setAccessible(true);
        assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED,
                ((AccessibilityServiceInfo) info.get(service)).eventTypes);

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.whatsapp");
        service.onAccessibilityEvent(event);
        RecordingCamera.waitForRelease();
        assertEquals(Arrays.asList("torch", "off", "torch", "off", "released"), RecordingCamera.events());
    }

    @Test
    public void powerAndPerTypeSwitchesDecideAlerts() {
        Common common = Common.getInstance(app());
        // With default settings the call check passes; turning off a type's switch fails that type
        // only.
        assertTrue(common.checkSetup(app(), Common.TYPE_CALL));
        prefs().setKeyCallValue(false);
        assertFalse(common.checkSetup(app(), Common.TYPE_CALL));
        assertTrue(common.checkSetup(app(), Common.TYPE_SMS));
        prefs().setKeySmsValue(false);
        assertFalse(common.checkSetup(app(), Common.TYPE_SMS));
        // An empty type skips both per-type switches, so it still passes with them off until power
        // itself is turned off.
        assertTrue(common.checkSetup(app(), ""));
        prefs().setKeyPowerValue(false);
        assertFalse(common.checkSetup(app(), ""));
        // A broadcast that fails the check starts no service.
        assertEquals(null, deliver(phoneState(TelephonyManager.EXTRA_STATE_RINGING)));
    }

    @Test
    public void currentRingerModesProfileDecidesAlerts() {
        Common common = Common.getInstance(app());
        AudioManager audio = app().getSystemService(AudioManager.class);
        prefs().setKeyProfileNormalValue(false);
        // The ringer starts in normal mode, so turning off the normal profile fails the check;
        // each mode is then matched against its own switch in turn.
        assertFalse(common.checkSetup(app(), Common.TYPE_CALL));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(common.checkSetup(app(), Common.TYPE_CALL));
        prefs().setKeyProfileVibrateValue(false);
        assertFalse(common.checkSetup(app(), Common.TYPE_CALL));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(common.checkSetup(app(), Common.TYPE_CALL));
        prefs().setKeyProfileSilentValue(false);
        assertFalse(common.checkSetup(app(), Common.TYPE_CALL));
    }

    @Test
    public void timerWindowDecidesAlerts() {
        // A zone in which it is now 12 something, so the windows below do not depend on the hour.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the UTC hour, e.g. UTC 15 gives "GMT-03:00" and UTC 5 gives
        // "GMT+07:00"; %+03d writes the sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        assertEquals(12, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        Common common = Common.getInstance(app());
        prefs().setKeyTimerValue(true);
        prefs().setKeyStartTimeValue(8, 0);
        prefs().setKeyEndTimeValue(22, 0);
        // 8:00 to 22:00 contains 12:xx, and 13:30 to 22:00 does not.
        assertTrue(common.checkSetup(app(), Common.TYPE_SMS));
        prefs().setKeyStartTimeValue(13, 30);
        assertFalse(common.checkSetup(app(), Common.TYPE_SMS));
        prefs().setKeyStartTimeValue(22, 0);
        prefs().setKeyEndTimeValue(6, 0);
        // 22:00 to 06:00 wraps past midnight, and 12:xx lies outside it.
        assertFalse(common.checkSetup(app(), Common.TYPE_SMS));
        prefs().setKeyStartTimeValue(11, 0);
        prefs().setKeyEndTimeValue(10, 0);
        // 11:00 to 10:00 also wraps and covers all but 10:00 to 11:00, so 12:xx is inside.
        assertTrue(common.checkSetup(app(), Common.TYPE_SMS));
        prefs().setKeyTimerValue(false);
        prefs().setKeyStartTimeValue(13, 30);
        // With the timer off, the window is ignored, even one that excludes the current time.
        assertTrue(common.checkSetup(app(), Common.TYPE_SMS));
    }
}
