/*
 * Checks start-up as the launcher would see it: the running application is FlashAlertApplication,
 * the preferences singleton exists, and the serif, monospace and sans-serif typefaces have been
 * replaced by the bundled Roboto assets in the way TypefaceUtil.overrideFont does it. The test
 * then follows the app's launch intent and expects the settings screen with its default values
 * bound.
 */
package com.dev.flashnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dev.flashnotification.common.PrefsManager;
import com.dev.flashnotification.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest extends TestSupport {

    // The launcher intent opens the settings screen after the application's own set-up.
    @Test
    public void launcherOpensSettingsScreenWithRowsBound() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FlashAlertApplication);
        assertNotNull(PrefsManager.getInstance());
        // The shadow typeface reports the asset path it was made from as its family name, so the
        // paths are compared directly.
        assertEquals("fonts/Roboto-Bold.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        assertEquals("fonts/Roboto-Medium.ttf", shadowOf(Typeface.MONOSPACE).getFontDescription().getFamilyName());
        assertEquals("fonts/Roboto-Regular.ttf", shadowOf(Typeface.SANS_SERIF).getFontDescription().getFamilyName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Defaults on a fresh install: power on, a timer window from 19:00 to 06:00, and a 5%
        // battery limit.
        assertTrue(((ToggleButton) activity.findViewById(R.id.switch_power)).isChecked());
        assertEquals("19:00", ((TextView) activity.findViewById(R.id.start_time_value)).getText().toString());
        assertEquals("06:00", ((TextView) activity.findViewById(R.id.end_time_value)).getText().toString());
        assertEquals("5%", ((TextView) activity.findViewById(R.id.on_limit_battery)).getText().toString());
    }
}
