package com.dev.flashnotification;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.dev.flashnotification.common.PrefsManager;
import com.dev.flashnotification.purchase.Premiumer;
import com.dev.flashnotification.service.NotificationService;
import com.dev.flashnotification.ui.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: a fresh PrefsManager on this test's application (Robolectric keeps the app's
 * static fields from one test to the next, so the first test's instance would stay), an unpaid
 * billing answer, and a camera that records each flash mode set on it.
 */
public abstract class TestSupport {

    @Before
    public void resetStatics() throws Exception {
        Field instance = PrefsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The application's own start again, now that it can create PrefsManager on this app.
        RuntimeEnvironment.getApplication().onCreate();
        Premiumer.setBought(false);
        RecordingCamera.reset();
    }

    /** Opens the app as the launcher does: the manifest's launcher intent, set up and resumed. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Grants the app notification access, as the person does in the listener settings. */
    public static void grantNotificationAccess() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners",
                "com.dev.flashnotification/" + NotificationService.class.getName());
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, true);
    }

    /**
     * Without idling the main looper, whose tasks would move the clock on while the flash thread
     * measures its lengths.
     */
    private static void waitFor(BooleanSupplier condition, boolean idle) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (idle) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Records the flash modes set on the camera ("torch", "off") and its release ("released"),
     * with the clock's uptime of each. With holdAfter set, the flash thread waits once that many
     * modes are recorded, until proceed() is called.
     */
    @Implements(Camera.class)
    public static class RecordingCamera extends ShadowCamera {
        private static final List<String> events = new ArrayList<>();
        private static final List<Long> times = new ArrayList<>();
        private static int holdAfter;

        static synchronized void reset() {
            events.clear();
            times.clear();
            holdAfter = Integer.MAX_VALUE;
        }

        public static synchronized void holdAfter(int count) {
            holdAfter = count;
        }

        public static synchronized void proceed() {
            holdAfter = Integer.MAX_VALUE;
            RecordingCamera.class.notifyAll();
        }

        public static synchronized List<String> events() {
            return new ArrayList<>(events);
        }

        public static synchronized long time(int index) {
            return times.get(index);
        }

        public static void waitForEvents(int count) {
            waitFor(() -> events().size() >= count, false);
        }

        public static void waitForRelease() {
            waitFor(() -> events().contains("released"), false);
        }

        private static synchronized void record(String event) {
            events.add(event);
            times.add(SystemClock.uptimeMillis());
        }

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters params) {
            super.setParameters(params);
            record(params.getFlashMode());
            synchronized (RecordingCamera.class) {
                while (events.size() >= holdAfter) {
                    try {
                        RecordingCamera.class.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        /** Camera.finalize() releases again on the finalizer thread; only the first counts. */
        @Implementation
        @Override
        protected void release() {
            boolean first = !isReleased();
            super.release();
            if (first) {
                record("released");
            }
        }
    }
}
