/*
 * Persists the app's settings in the default shared preferences through one process-wide instance,
 * which createInstance must build before getInstance returns anything but null. Each public getter
 * and setter pair wraps one typed private helper around a fixed key, and each getter supplies the
 * default that applies until a value is first saved. Toggles read true when never saved, except
 * the timer, premium and rate flags, which read false. The same preferences file also holds one
 * boolean entry per chosen app, keyed by package name, and getChosenApps reads those entries back.
 */
package com.dev.flashnotification.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrefsManager {
    /**
     * Set once by createInstance and never cleared, so it lives as long as the process.
     */
    private static PrefsManager instance;
    private final SharedPreferences preferences;

    // default value
    public static final int KEY_DEFAULT_LENGTH_FLASH_ON_OFF = 150;
    public static final int KEY_DEFAULT_SMS_TIMES_VALUE = 3;
    /**
     * Battery percentage threshold. SmsService stops flashing when the computed percent is below
     * it, so with 5 a reading of 4% stops the flash and 5% does not.
     */
    private static final int KEY_DEFAULT_BATTERY_VALUE = 5;
    /**
     * Uses the same hour:minute form that setKeyStartTimeValue writes, with no zero padding, so
     * 19:00 is stored as "19:0".
     */
    private static final String KEY_DEFAULT_START_TIME = "19" + ":" + "0";
    /**
     * Default end time, in the same unpadded hour:minute form.
     */
    private static final String KEY_DEFAULT_END_TIME = "6" + ":" + "0";

    // key
    private static final String KEY_POWER_VALUE = "key_power_value";
    private static final String KEY_INCOMING_CALL_VALUE = "key_incoming_call_value";
    private static final String KEY_CALL_ON_LENGTH_VALUE = "key_call_on_length_value";
    private static final String KEY_CALL_OFF_LENGTH_VALUE = "key_call_off_length_value";
    private static final String KEY_INCOMING_TEXT_VALUE = "key_incoming_text_value";
    private static final String KEY_SMS_ON_LENGTH_VALUE = "key_sms_on_length_value";
    private static final String KEY_SMS_OFF_LENGTH_VALUE = "key_sms_off_length_value";
    private static final String KEY_SMS_TIMES_VALUE = "key_sms_times_value";
    private static final String KEY_NORMAL_MODE_VALUE = "key_normal_mode_value";
    private static final String KEY_VIBRATE_MODE_VALUE = "key_vibrate_mode_value";
    private static final String KEY_SILENT_MODE_VALUE = "key_silent_mode_value";
    private static final String KEY_START_TIME_VALUE = "key_start_time_value";
    private static final String KEY_END_TIME_VALUE = "key_end_time_value";
    private static final String KEY_SET_TIME_VALUE = "key_set_time_on_off";
    private static final String KEY_PREMIUM_VALUE = "key_premium_value";
    private static final String KEY_RATE = "key_rate";
    private static final String KEY_BATTERY_VALUE = "key_battery_value";
    private static final String KEY_COUNT_OPEN_APP = "key_count_open_app";

    /**
     * Uses the default preferences file of the given context, the same file whose whole key set
     * getChosenApps returns.
     */
    private PrefsManager(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Synchronized so two first calls cannot build two instances. Once an instance exists, the
     * context passed to later calls is ignored.
     */
    public static synchronized PrefsManager createInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    /**
     * Unsynchronized plain read that returns null until createInstance has run. The services below
     * call it without checking for null.
     */
    public static PrefsManager getInstance() {
        return instance;
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a getter
     * called right after sees the new value.
     */
    private void savePrefBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Unsaved toggles read as true, so power, call, SMS and the three profile switches start
     * enabled.
     */
    private boolean getPrefBoolean(String key) {
        return preferences.getBoolean(key, true);
    }

    /**
     * Used for the timer, premium and rate flags, which start disabled.
     */
    private boolean getPrefBooleanDefaultFalse(String key) {
        return preferences.getBoolean(key, false);
    }

    private void savePrefString(String key, String value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String getPrefString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    private void savePrefLong(String key, long value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private long getPrefLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    private void savePrefInt(String key, int value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private int getPrefInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Used by putApp, so a disabled app leaves no key at all.
     */
    private void remove(String key) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Clears every key in the file, settings and chosen apps alike.
     */
    private void clearAllData() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    // power
    public void setKeyPowerValue(boolean isEnable) {
        savePrefBoolean(KEY_POWER_VALUE, isEnable);
    }

    public boolean getKeyPowerValue() {
        return getPrefBoolean(KEY_POWER_VALUE);
    }

    // call
    public void setKeyCallValue(boolean isEnable) {
        savePrefBoolean(KEY_INCOMING_CALL_VALUE, isEnable);
    }

    public boolean getKeyCallValue() {
        return getPrefBoolean(KEY_INCOMING_CALL_VALUE);
    }

    public void setKeyCallOnLengthValue(int length) {
        savePrefInt(KEY_CALL_ON_LENGTH_VALUE, length);
    }

    public int getKeyCallOnLengthValue() {
        return getPrefInt(KEY_CALL_ON_LENGTH_VALUE, KEY_DEFAULT_LENGTH_FLASH_ON_OFF);
    }

    public void setKeyCallOffLengthValue(int length) {
        savePrefInt(KEY_CALL_OFF_LENGTH_VALUE, length);
    }

    public int getKeyCallOffLengthValue() {
        return getPrefInt(KEY_CALL_OFF_LENGTH_VALUE, KEY_DEFAULT_LENGTH_FLASH_ON_OFF);
    }

    // sms
    public void setKeySmsValue(boolean isEnable) {
        savePrefBoolean(KEY_INCOMING_TEXT_VALUE, isEnable);
    }

    public boolean getKeySmsValue() {
        return getPrefBoolean(KEY_INCOMING_TEXT_VALUE);
    }

    public void setKeySmsOnLengthValue(int length) {
        savePrefInt(KEY_SMS_ON_LENGTH_VALUE, length);
    }

    public int getKeySmsOnLengthValue() {
        return getPrefInt(KEY_SMS_ON_LENGTH_VALUE, KEY_DEFAULT_LENGTH_FLASH_ON_OFF);
    }

    public void setKeySmsOffLengthValue(int length) {
        savePrefInt(KEY_SMS_OFF_LENGTH_VALUE, length);
    }

    public int getKeySmsOffLengthValue() {
        return getPrefInt(KEY_SMS_OFF_LENGTH_VALUE, KEY_DEFAULT_LENGTH_FLASH_ON_OFF);
    }

    public void setKeySmsTimesBlinkValue(int times) {
        savePrefInt(KEY_SMS_TIMES_VALUE, times);
    }

    public int getKeySmsTimesBlinkValue() {
        // Returns 3 until a count is saved. SmsService reads it on every start as the number of
        // blinks.
        return getPrefInt(KEY_SMS_TIMES_VALUE, KEY_DEFAULT_SMS_TIMES_VALUE);
    }

    // profile
    public void setKeyProfileNormalValue(boolean isEnable) {
        savePrefBoolean(KEY_NORMAL_MODE_VALUE, isEnable);
    }

    public boolean getKeyProfileNormalValue() {
        return getPrefBoolean(KEY_NORMAL_MODE_VALUE);
    }

    public void setKeyProfileVibrateValue(boolean isEnable) {
        savePrefBoolean(KEY_VIBRATE_MODE_VALUE, isEnable);
    }

    public boolean getKeyProfileVibrateValue() {
        return getPrefBoolean(KEY_VIBRATE_MODE_VALUE);
    }

    public void setKeyProfileSilentValue(boolean isEnable) {
        savePrefBoolean(KEY_SILENT_MODE_VALUE, isEnable);
    }

    public boolean getKeyProfileSilentValue() {
        return getPrefBoolean(KEY_SILENT_MODE_VALUE);
    }

    // timer
    public void setKeyTimerValue(boolean isEnable) {
        savePrefBoolean(KEY_SET_TIME_VALUE, isEnable);
    }

    public boolean getKeyTimerValue() {
        return getPrefBooleanDefaultFalse(KEY_SET_TIME_VALUE);
    }

    /**
     * Joined without padding, so hour 7 and minute 5 give "7:5". Anything that parses it must
     * split on the colon rather than rely on fixed positions.
     */
    public void setKeyStartTimeValue(int hour, int minute) {
        savePrefString(KEY_START_TIME_VALUE, hour + ":" + minute);
    }

    public String getKeyStartTimeValue() {
        return getPrefString(KEY_START_TIME_VALUE, KEY_DEFAULT_START_TIME);
    }

    public void setKeyEndTimeValue(int hour, int minute) {
        savePrefString(KEY_END_TIME_VALUE, hour + ":" + minute);
    }

    public String getKeyEndTimeValue() {
        return getPrefString(KEY_END_TIME_VALUE, KEY_DEFAULT_END_TIME);
    }

    public void setKeyBatteryValue(int value) {
        savePrefInt(KEY_BATTERY_VALUE, value);
    }

    public int getKeyBatteryValue() {
        return getPrefInt(KEY_BATTERY_VALUE, KEY_DEFAULT_BATTERY_VALUE);
    }

    // premium
    public void setKeyPremiumValue(boolean isPremium) {
        savePrefBoolean(KEY_PREMIUM_VALUE, isPremium);
    }

    public boolean getKeyPremiumValue() {
        return getPrefBooleanDefaultFalse(KEY_PREMIUM_VALUE);
    }

    // rate
    public void setKeyRateValue(boolean isRate) {
        savePrefBoolean(KEY_RATE, isRate);
    }

    public boolean getKeyRateValue() {
        return getPrefBooleanDefaultFalse(KEY_RATE);
    }


    // count open
    public void setKeyCountOpenAppValue(int value) {
        savePrefInt(KEY_COUNT_OPEN_APP, value);
    }

    public int getKeyCountOpenAppValue() {
        // Starts at 0. The setter stores whatever total the caller passes, so counting up is the
        // caller's job.
        return getPrefInt(KEY_COUNT_OPEN_APP, 0);
    }

    // apps chosen for flash alerts
    public Set<String> getChosenApps() {
        // getAll returns every key in the default preferences file, whatever its type or value.
        // Copying the keys into a new HashSet gives the caller a set it can change without
        // touching the preferences.
        Map<String, ?> all = preferences.getAll();
        return new HashSet<>(all.keySet());
    }

    /**
     * Disabling removes the key instead of storing false, because getChosenApps counts a key as
     * present no matter its value.
     */
    public void putApp(String packageName, boolean isEnable) {
        if (isEnable) {
            savePrefBoolean(packageName, true);
        } else {
            remove(packageName);
        }
    }
}
