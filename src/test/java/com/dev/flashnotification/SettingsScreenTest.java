/*
 * Drives the settings screen by tapping its rows, switches and dialogs under Robolectric, and
 * checks what lands in PrefsManager, what the screen shows and which intents or toasts follow.
 * Dialog widgets are looked up in the latest dialog shown, and started activities are read back
 * from the application's shadow. Blink tests in the call and SMS dialogs use the RecordingCamera
 * shadow, holding the blinker after a set number of events so the test can stop it mid-way. The
 * last tests cover the back and upgrade dialogs and the ad views, which depend on the premium flag
 * and on the purchase state set through Premiumer.setBought.
 */
package com.dev.flashnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dev.flashnotification.TestSupport.RecordingCamera;
import com.dev.flashnotification.common.FbAds;
import com.dev.flashnotification.common.PrefsManager;
import com.dev.flashnotification.purchase.Premiumer;
import com.dev.flashnotification.ui.MainActivity;
import com.dev.flashnotification.ui.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class SettingsScreenTest extends TestSupport {
    /**
     * The link that both rate and share are expected to carry, ending in the app's package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.dev.flashnotification";

    private MainActivity activity;

    private PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    private void open() {
        activity = launch().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Always reads the latest dialog Robolectric saw shown, so a call right after a tap reaches
     * that tap's dialog.
     */
    private static <T extends View> T dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void tapInDialog(int id) {
        dialogView(id).performClick();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
     * next activity started.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void powerSwitchAndRowStoreFlagAndEnableCards() {
        open();
        // The whole row toggles power as the switch does; power starts on, so one tap turns it off
        // and disables the cards and the other switches.
        tap(R.id.rl_enable);
        assertFalse(prefs().getKeyPowerValue());
        assertEquals("Flash alerts disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.card_3).isEnabled());
        assertFalse(view(R.id.switch_incoming_call).isEnabled());

        tap(R.id.switch_power);
        assertTrue(prefs().getKeyPowerValue());
        assertEquals("Flash alerts enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.card_1).isEnabled());
        assertTrue(view(R.id.switch_incoming_call).isEnabled());
        // The timer is off, so its time rows stay unusable with power on.
        assertFalse(view(R.id.start_time).isEnabled());
        tap(R.id.switch_set_time);
        assertTrue(view(R.id.start_time).isEnabled());
        // Power off disables the time rows again, even though the timer is now on.
        tap(R.id.switch_power);
        assertFalse(view(R.id.end_time).isEnabled());
    }

    @Test
    public void powerOnWithNoProfileChecksAllThree() {
        prefs().setKeyPowerValue(false);
        prefs().setKeyProfileNormalValue(false);
        prefs().setKeyProfileVibrateValue(false);
        prefs().setKeyProfileSilentValue(false);
        open();
        // All three profiles were off, and turning power on is expected to check every one of
        // them, which shows on the vibrate switch.
        tap(R.id.switch_power);
        assertTrue(prefs().getKeyPowerValue());
        assertTrue(prefs().getKeyProfileNormalValue() && prefs().getKeyProfileVibrateValue()
                && prefs().getKeyProfileSilentValue());
        assertTrue(((ToggleButton) view(R.id.switch_vibrate_mode)).isChecked());
    }

    @Test
    public void callAndSmsSwitchesStoreTheirFlags() {
        open();
        tap(R.id.switch_incoming_call);
        assertFalse(prefs().getKeyCallValue());
        tap(R.id.switch_incoming_sms);
        assertFalse(prefs().getKeySmsValue());
        tap(R.id.switch_incoming_call);
        assertTrue(prefs().getKeyCallValue());
    }

    @Test
    public void callDialogTestsBlinkUntilStopAndOkStoresLengths() {
        prefs().setKeyCallValue(false);
        open();
        tap(R.id.rl_incoming_call);
        // The on length opens at 150 ms.
        assertEquals("150 ms", text(dialogView(R.id.on_length_ms)));
        ((SeekBar) dialogView(R.id.seekbar_on_length)).setProgress(170);
        ((SeekBar) dialogView(R.id.seekbar_off_length)).setProgress(260);
        // Progress 170 reads as 200 ms on the on bar, and progress 260 reads as 300 ms on the off
        // bar.
        assertEquals("200 ms", text(dialogView(R.id.on_length_ms)));
        assertEquals("300 ms", text(dialogView(R.id.off_length_ms)));

        // Keeps the blinker after its first torch and off, so the second tap on the same button
        // stops it mid-test.
        RecordingCamera.holdAfter(2);
        tapInDialog(R.id.callTest);
        assertEquals("Stop", text(dialogView(R.id.callTest)));
        RecordingCamera.waitForEvents(2);
        assertEquals(Arrays.asList("torch", "off"), RecordingCamera.events());
        assertEquals(200, RecordingCamera.time(1) - RecordingCamera.time(0));
        tapInDialog(R.id.callTest);
        assertEquals("Test", text(dialogView(R.id.callTest)));
        RecordingCamera.proceed();
        RecordingCamera.waitForRelease();
        // Stopped after the first of its 300 blinks.
        assertEquals(Arrays.asList("torch", "off", "released"), RecordingCamera.events());

        tapInDialog(R.id.callOk);
        assertEquals(200, prefs().getKeyCallOnLengthValue());
        assertEquals(300, prefs().getKeyCallOffLengthValue());
        assertTrue(prefs().getKeyCallValue());
        assertTrue(((ToggleButton) view(R.id.switch_incoming_call)).isChecked());
    }

    @Test
    public void callDialogCancelStopsTestAndStoresNothing() {
        open();
        tap(R.id.rl_incoming_call);
        ((SeekBar) dialogView(R.id.seekbar_on_length)).setProgress(500);
        RecordingCamera.holdAfter(1);
        tapInDialog(R.id.callTest);
        RecordingCamera.waitForEvents(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapInDialog(R.id.callCancel);
        RecordingCamera.proceed();
        RecordingCamera.waitForRelease();
        assertEquals(Arrays.asList("torch", "off", "released"), RecordingCamera.events());
        assertFalse(dialog.isShowing());
        // The default of 150 ms is still stored.
        assertEquals(150, prefs().getKeyCallOnLengthValue());
    }

    @Test
    public void leavingTheScreenStopsCallTest() {
        ActivityController<MainActivity> controller = launch();
        activity = controller.get();
        tap(R.id.rl_incoming_call);
        RecordingCamera.holdAfter(1);
        tapInDialog(R.id.callTest);
        RecordingCamera.waitForEvents(1);
        // Tearing the screen down while the blinker is held must stop the test blink, so the
        // thread ends with only one torch once let go.
        controller.pause().stop().destroy();
        RecordingCamera.proceed();
        RecordingCamera.waitForRelease();
        assertEquals(Arrays.asList("torch", "off", "released"), RecordingCamera.events());
    }

    @Test
    public void smsDialogTestBlinksCountAndOkStoresValues() {
        prefs().setKeySmsValue(false);
        open();
        tap(R.id.rl_incoming_sms);
        // The SMS dialog opens at 3 blinks and an off length of 150 ms.
        assertEquals("3 times", text(dialogView(R.id.text_flash_time)));
        assertEquals("150 ms", text(dialogView(R.id.text_off_length_ms)));
        ((SeekBar) dialogView(R.id.text_seekbar_flash_time)).setProgress(1);
        ((SeekBar) dialogView(R.id.text_seekbar_on_length)).setProgress(50);
        ((SeekBar) dialogView(R.id.text_seekbar_off_length)).setProgress(0);
        assertEquals("2 times", text(dialogView(R.id.text_flash_time)));

        tapInDialog(R.id.txtTest);
        assertEquals("Stop", text(dialogView(R.id.txtTest)));
        // The SMS test runs its count out without a second tap: two blinks, with 100 ms on and 50
        // ms between them.
        RecordingCamera.waitForRelease();
        assertEquals(Arrays.asList("torch", "off", "torch", "off", "released"), RecordingCamera.events());
        assertEquals(100, RecordingCamera.time(1) - RecordingCamera.time(0));
        assertEquals(50, RecordingCamera.time(2) - RecordingCamera.time(1));
        // The label returns to Test only after the blinks end, so the test waits for it.
        waitFor(() -> text(dialogView(R.id.txtTest)).equals("Test"));

        // OK stores all three values and turns the SMS alert on, since it was off before the
        // dialog opened.
        tapInDialog(R.id.txtOk);
        assertEquals(100, prefs().getKeySmsOnLengthValue());
        assertEquals(50, prefs().getKeySmsOffLengthValue());
        assertEquals(2, prefs().getKeySmsTimesBlinkValue());
        assertTrue(prefs().getKeySmsValue());
    }

    @Test
    public void ringerProfilesStoreFlagsAndClearingAllTurnsPowerOff() {
        open();
        // Switch and row taps both toggle a profile. Clearing two profiles leaves power on, and
        // clearing the last one turns power off along with its switch.
        tap(R.id.switch_normal_mode);
        tap(R.id.rl_vibrate_mode);
        assertFalse(prefs().getKeyProfileNormalValue());
        assertFalse(prefs().getKeyProfileVibrateValue());
        assertTrue(prefs().getKeyPowerValue());
        tap(R.id.switch_silent_mode);
        assertFalse(prefs().getKeyProfileSilentValue());
        assertFalse(prefs().getKeyPowerValue());
        assertFalse(((ToggleButton) view(R.id.switch_power)).isChecked());
    }

    @Test
    public void batteryDialogOkShowsAndStoresLimit() {
        open();
        tap(R.id.rl_limit_battery);
        assertEquals("5%", text(dialogView(R.id.limit_battery_value)));
        ((SeekBar) dialogView(R.id.seekbar_limit_battery)).setProgress(19);
        assertEquals("20%", text(dialogView(R.id.limit_battery_value)));
        tapInDialog(R.id.batteryOK);
        assertEquals("20%", text(view(R.id.on_limit_battery)));
        assertEquals(20, prefs().getKeyBatteryValue());
    }

    @Test
    public void batteryDialogCancelLeavesNothingForTheNextOk() {
        open();
        tap(R.id.rl_limit_battery);
        ((SeekBar) dialogView(R.id.seekbar_limit_battery)).setProgress(49);
        // Cancel stores nothing, and a later OK without moving the bar must give the stored 5%,
        // not the cancelled value.
        tapInDialog(R.id.batteryCancel);
        assertEquals(5, prefs().getKeyBatteryValue());
        tap(R.id.rl_limit_battery);
        tapInDialog(R.id.batteryOK);
        assertEquals("5%", text(view(R.id.on_limit_battery)));
        assertEquals(5, prefs().getKeyBatteryValue());
    }

    @Test
    public void timerSwitchAndRowEnableTimeRows() {
        open();
        // The switch turns the timer on and enables both time rows; a tap on the row turns it back
        // off and disables them.
        tap(R.id.switch_set_time);
        assertTrue(prefs().getKeyTimerValue());
        assertTrue(view(R.id.start_time).isEnabled() && view(R.id.end_time).isEnabled());
        tap(R.id.set_time);
        assertFalse(prefs().getKeyTimerValue());
        assertFalse(view(R.id.start_time).isEnabled() || view(R.id.end_time).isEnabled());
    }

    @Test
    public void timeRowsShowAndStorePickedTimes() {
        prefs().setKeyTimerValue(true);
        open();
        tap(R.id.start_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        // Pressing the positive button hands the picker's time to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen shows zero-padded time, 07:05, while the stored value is hour and minute
        // without padding, 7:5; 23:30 reads the same both ways.
        assertEquals("07:05", text(view(R.id.start_time_value)));
        assertEquals("7:5", prefs().getKeyStartTimeValue());

        tap(R.id.end_time);
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("23:30", text(view(R.id.end_time_value)));
        assertEquals("23:30", prefs().getKeyEndTimeValue());
    }

    @Test
    public void accessSwitchOpensListenerSettingsAndFollowsAccessOnResume() {
        ActivityController<MainActivity> controller = launch();
        activity = controller.get();
        ToggleButton access = view(R.id.switch_notification);
        // The switch is off while access is missing, tapping it opens the listener settings, and
        // after resume it follows the granted access.
        assertFalse(access.isChecked());
        tap(R.id.switch_notification);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted().getAction());
        grantNotificationAccess();
        controller.pause().resume();
        assertTrue(access.isChecked());
    }

    @Test
    public void notificationAppsRowOpensChooserOnlyWithAccess() {
        open();
        // Without access the row opens the listener settings; with access it opens the chooser.
        tap(R.id.rl_notification_apps);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted().getAction());
        grantNotificationAccess();
        tap(R.id.rl_notification_apps);
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rateAndShareOpenStoreLink() {
        open();
        tap(R.id.rl_rate);
        Intent rate = nextStarted();
        // Rate views the store link directly, while share wraps its intent, which carries the link
        // as text, in a chooser.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        tap(R.id.rl_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backShowsRateDialogWhoseButtonsFinish() {
        open();
        activity.onBackPressed();
        // Back shows a dialog: quit just finishes the screen, while rate opens the store link,
        // stores the rate flag and also finishes.
        tapInDialog(R.id.btn_quit);
        assertTrue(activity.isFinishing());

        open();
        activity.onBackPressed();
        tapInDialog(R.id.btn_rate);
        assertEquals(STORE, nextStarted().getDataString());
        assertTrue(prefs().getKeyRateValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeAsksBillingWhichAnswersUnpaid() {
        open();
        tap(R.id.rl_remove_ads);
        // In the upgrade dialog, the btn_rate button asks billing; with no purchase recorded, the
        // test expects a Thank you toast and premium still off.
        tapInDialog(R.id.btn_rate);
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getKeyPremiumValue());
    }

    @Test
    public void billingAnswerSetsPremiumFlagAndHidesUpgradeRow() {
        prefs().setKeyPremiumValue(true);
        open();
        // The flag stored before opening is replaced by the billing answer, so with nothing bought
        // it comes back false; the upgrade row and its divider are hidden on this open all the
        // same.
        assertFalse(prefs().getKeyPremiumValue());
        assertEquals(View.GONE, view(R.id.rl_remove_ads).getVisibility());
        assertEquals(View.GONE, view(R.id.divider_vip).getVisibility());

        Premiumer.setBought(true);
        open();
        assertTrue(prefs().getKeyPremiumValue());
    }

    @Test
    public void adsShownOnlyWithoutPremium() throws Exception {
        open();
        // Without premium there is an interstitial, each native container holds one ad with a
        // media view inside a visible parent, and the banner slot holds a Facebook AdView.
        assertNotNull(interstitial(activity));
        for (int id : new int[] {R.id.native_ad_container, R.id.native_ad_container2}) {
            ViewGroup container = view(id);
            assertEquals(1, container.getChildCount());
            assertEquals(View.VISIBLE, ((View) container.getParent()).getVisibility());
            assertNotNull(container.findViewById(R.id.native_ad_media));
        }
        assertTrue(((ViewGroup) view(R.id.linear_ad_view_fragment_setting)).getChildAt(0)
                instanceof com.facebook.ads.AdView);

        Premiumer.setBought(true);
        prefs().setKeyPremiumValue(true);
        open();
        // With a purchase and the flag set, no interstitial is made and every ad container stays
        // empty.
        assertNull(interstitial(activity));
        assertEquals(0, ((ViewGroup) view(R.id.native_ad_container)).getChildCount());
        assertEquals(0, ((ViewGroup) view(R.id.native_ad_container2)).getChildCount());
        assertEquals(0, ((ViewGroup) view(R.id.linear_ad_view_fragment_setting)).getChildCount());
    }

    /**
     * Both fields are private, so reflection reads MainActivity's mFbAds and then that object's
     * interstitialAd; the result is null when no interstitial was made.
     */
    private static Object interstitial(MainActivity activity) throws Exception {
        Field fbAds = MainActivity.class.getDeclaredField("mFbAds");
        fbAds.setAccessible(true);
        Field interstitial = FbAds.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        return interstitial.get(fbAds.get(activity));
    }
}
