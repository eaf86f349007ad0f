/*
 * Drives the settings screen of a flash-alert app. Each switch and row reads its starting state
 * from PrefsManager in initUI and writes changes straight back to it, and the power switch enables
 * or disables the five setting cards together. Row taps go through onClick, which either flips the
 * matching switch (whose change listener saves the value) or opens a dialog, and the call, SMS and
 * battery dialogs send their OK and Cancel taps back into the same onClick. The call and SMS
 * dialogs share the onProgress, offProgress, times and isTestStopped fields and one
 * FlashAlertsThread, which plays test flashes on a new Thread and is switched off when a dialog
 * closes with a test running and in onDestroy.
 */
package com.dev.flashnotification.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dev.flashnotification.R;
import com.dev.flashnotification.common.Common;
import com.dev.flashnotification.common.FbAds;
import com.dev.flashnotification.common.FlashAlertsThread;
import com.dev.flashnotification.common.PrefsManager;
import com.dev.flashnotification.purchase.Purchase;
import com.dev.flashnotification.purchase.SkuDetails;
import com.dev.flashnotification.ui.dialog.DialogTimer;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

/**
 * Implements View.OnClickListener so one onClick serves the rows of the layout and the buttons
 * inside the dialogs built here; mAdmob, mPremiumer and the billing and ad callbacks overridden at
 * the end come from FABaseActivity.
 */
public class MainActivity extends FABaseActivity implements View.OnClickListener{

    /**
     * Icon views looked up in initUI; setColorForImage tints the backgrounds of all of them except
     * mImgvip.
     */
    private ImageView mImgIncomingCall, mImgIncomingText, mImgRing, mImgVibrate,
            mImgSilent, mImgBattery, mImgNotify, mImgLanguage,
            mImgFeedback, mImgShare, mImgStartTime, mImgEndTime, mImgRemoveAds, mImgvip;
    /**
     * Row containers whose clicks go to onClick; the time rows are also enabled and disabled by
     * setClickableSettingTimer.
     */
    private RelativeLayout mRlPower, mIncomingCall, mIncomingSMS, mNormalMode,
            mVibrateMode, mSilentMode, mLanguage, mFeedback, mShare, mStartTime, mEndTime,
            mBattery, mSetTime, mNotificationApps, mVipUpgrade;
    /**
     * Switches mirrored to PrefsManager: each is loaded from its stored flag in initUI and saves
     * the flag again from its change listener.
     */
    private ToggleButton mSwPower, mCallCheckbox, mSMSCheckbox, mNormalCheckbox, mVibrateCheckbox, mSilentCheckbox;
    private TextView mStartTimeValue, mEndTimeValue, mBatteryPercent;
    /**
     * swNotification shows whether notification access is granted rather than a stored pref;
     * switchSetTime decides whether the start and end time rows are usable.
     */
    private ToggleButton swNotification, switchSetTime;

    /**
     * Snap step in milliseconds for the on and off length sliders: slider progress is cut down to
     * a multiple of it and then 50 is added.
     */
    private int mStep = 50;
    /**
     * mHour and mMinute hold the stored time parsed just before a time picker opens; mBatteryValue
     * is the battery slider's percent, which is progress plus 1.
     */
    private int mMinute, mHour, mBatteryValue;

    /**
     * Current on and off flash lengths in milliseconds for whichever call or SMS dialog is open;
     * the dialog's OK saves them under that dialog's keys.
     */
    private int offProgress, onProgress;
    /**
     * SMS blink count, which is the count slider's progress plus 1, so it is at least 1 once the
     * slider moves.
     */
    private int times;
    /**
     * True while no test flash is running from an open dialog; both dialogs reset it to true when
     * they open, and the Test buttons flip it.
     */
    private boolean isTestStopped = true;

    /**
     * Dialogs kept in fields so onClick can dismiss them and so a second copy is not opened while
     * one is showing.
     */
    private Dialog mSMSDialog, mCallDialog, mBatteryDialog;

    /**
     * One flash runner reused by the test buttons of both dialogs; each test sets its lengths and
     * count and then starts it on a new Thread.
     */
    private FlashAlertsThread mFlashAlertsThread;
    /**
     * Last time picker opened, kept so showTimerDialog can refuse to open a second one while it
     * shows.
     */
    private DialogTimer dialogTimer;
    /**
     * Package name of this app, used to build the store links for rating and sharing.
     */
    private String mAppPackage;

    /**
     * Two FbAds objects because there are two native ad containers; mFbAds also carries the banner
     * and every interstitial shown on this screen.
     */
    private FbAds mFbAds;
    private FbAds mFbAds2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, which is why the no-title
        // and fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // An interstitial is requested on every onCreate, before the layout is even set.
        mFbAds = new FbAds(this);
        mFbAds.showInterstitialAd();

        mFbAds2 = new FbAds(this);

        // The layout has to be set before initUI, because initUI looks up every view by id.
        setContentView(R.layout.activity_flash_alert);
        mAppPackage = getApplicationContext().getPackageName();
        // Built with the application context and PrefsManager's default length for both on and
        // off; the Test buttons overwrite lengths and count before each start.
        mFlashAlertsThread = new FlashAlertsThread( getApplicationContext(), PrefsManager.KEY_DEFAULT_LENGTH_FLASH_ON_OFF, PrefsManager.KEY_DEFAULT_LENGTH_FLASH_ON_OFF, 0);
        initUI();
    }

    private void showSplashAds(Bundle savedInstanceState){
        if( !PrefsManager.getInstance().getKeyPremiumValue() ) {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
            StartAppAd.showSplash(this, savedInstanceState,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.OCEAN)
                            .setLogo(R.drawable.icon));
        }
    }

    /**
     * Finds every view, loads each switch's checked state from PrefsManager before attaching its
     * listener, and wires the rows to onClick. Loading first matters: setChecked before a listener
     * exists does not fire it, so startup does not rewrite prefs, run check() or show ads.
     */
    private void initUI() {
        // Both native ad slots are filled, and mFbAds also places a banner in the fragment-setting
        // container.
        mFbAds.showNativeAd((LinearLayout)findViewById(R.id.native_ad_container));
        mFbAds2.showNativeAd((LinearLayout)findViewById(R.id.native_ad_container2));

        mFbAds.adBanner((LinearLayout)findViewById(R.id.linear_ad_view_fragment_setting));

        mRlPower = (RelativeLayout) findViewById(R.id.rl_enable);

        mIncomingCall = (RelativeLayout) findViewById(R.id.rl_incoming_call);
        mIncomingSMS = (RelativeLayout) findViewById(R.id.rl_incoming_sms);

        mNormalMode = (RelativeLayout) findViewById(R.id.rl_normal_mode);
        mVibrateMode = (RelativeLayout) findViewById(R.id.rl_vibrate_mode);
        mSilentMode = (RelativeLayout) findViewById(R.id.rl_silent_mode);

        mLanguage = (RelativeLayout) findViewById(R.id.rl_language);
        mFeedback = (RelativeLayout) findViewById(R.id.rl_rate);
        mShare = (RelativeLayout) findViewById(R.id.rl_share);
        mVipUpgrade = (RelativeLayout) findViewById(R.id.rl_remove_ads);

        mImgLanguage = (ImageView) findViewById(R.id.icon_language);
        mImgFeedback = (ImageView) findViewById(R.id.icon_rate);
        mImgShare = (ImageView) findViewById(R.id.icon_share);
        mImgRemoveAds = (ImageView) findViewById(R.id.icon_remove_ads);
        mImgvip = (ImageView) findViewById(R.id.img_star_important);


        mCallCheckbox = (ToggleButton) findViewById(R.id.switch_incoming_call);
        // The call switch only saves its flag; it does not take part in check(), which looks at
        // the three profile switches alone.
        mCallCheckbox.setChecked(PrefsManager.getInstance().getKeyCallValue());
        mCallCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsManager.getInstance().setKeyCallValue(isChecked);
            }
        });

        mSMSCheckbox = (ToggleButton) findViewById(R.id.switch_incoming_sms);
        mSMSCheckbox.setChecked(PrefsManager.getInstance().getKeySmsValue());
        mSMSCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsManager.getInstance().setKeySmsValue(isChecked);
            }
        });

        // All three profile states are loaded before any of their listeners are attached, so
        // check() never runs while some switches still hold their layout default.
        mNormalCheckbox = (ToggleButton) findViewById(R.id.switch_normal_mode);
        mNormalCheckbox.setChecked(PrefsManager.getInstance().getKeyProfileNormalValue());

        mVibrateCheckbox= (ToggleButton) findViewById(R.id.switch_vibrate_mode);
        mVibrateCheckbox.setChecked(PrefsManager.getInstance().getKeyProfileVibrateValue());

        mSilentCheckbox = (ToggleButton) findViewById(R.id.switch_silent_mode);
        mSilentCheckbox.setChecked(PrefsManager.getInstance().getKeyProfileSilentValue());

        // Every profile change reruns check(), which turns the power switch off once all three
        // profiles are off.
        mNormalCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsManager.getInstance().setKeyProfileNormalValue(isChecked);
                check();
            }
        });

        mVibrateCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsManager.getInstance().setKeyProfileVibrateValue(isChecked);
                check();

            }
        });

        mSilentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsManager.getInstance().setKeyProfileSilentValue(isChecked);
                check();

            }
        });

        // Starting value for the battery dialog; Cancel and OK keep it in step with the stored
        // value.
        mBatteryValue  = PrefsManager.getInstance().getKeyBatteryValue();

        mStartTime = (RelativeLayout) findViewById(R.id.start_time);
        mEndTime = (RelativeLayout) findViewById(R.id.end_time);
        mBattery = (RelativeLayout) findViewById(R.id.rl_limit_battery);
        mSetTime = (RelativeLayout) findViewById(R.id.set_time);
        mNotificationApps = (RelativeLayout) findViewById(R.id.rl_notification_apps);
        mStartTimeValue = (TextView) findViewById(R.id.start_time_value);
        mEndTimeValue = (TextView) findViewById(R.id.end_time_value);

        mImgStartTime = (ImageView) findViewById(R.id.icon_start_time);
        mImgEndTime = (ImageView) findViewById(R.id.icon_end_time);
        mImgIncomingCall = (ImageView) findViewById(R.id.icon_incoming_call);
        mImgIncomingText = (ImageView) findViewById(R.id.icon_incoming_sms);
        mImgRing = (ImageView) findViewById(R.id.icon_normal_mode);
        mImgVibrate = (ImageView) findViewById(R.id.icon_vibrate_mode);
        mImgSilent = (ImageView) findViewById(R.id.icon_silent_mode);
        mImgBattery = (ImageView) findViewById(R.id.icon_limit_battery);
        mImgNotify = (ImageView) findViewById(R.id.icon_notification_apps);
        mBatteryPercent = (TextView) findViewById(R.id.on_limit_battery);

        switchSetTime = (ToggleButton)findViewById(R.id.switch_set_time);
        switchSetTime.setChecked(PrefsManager.getInstance().getKeyTimerValue());

        // Unlike the power listener, this enables the start and end rows from the timer switch
        // state alone.
        switchSetTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsManager.getInstance().setKeyTimerValue(isChecked);
                setClickableSettingTimer(isChecked);

            }
        });

        // Stored times are an hour and a minute joined by a colon; each part is zero-padded, so a
        // stored 7:5 shows as 07:05. A value with no colon throws from the [1] index, and
        // non-digits throw NumberFormatException.
        String sTime = PrefsManager.getInstance().getKeyStartTimeValue();
        mStartTimeValue.setText(String.format("%02d", Integer.parseInt(sTime.split(":")[0])) + ":" + String.format("%02d", Integer.parseInt(sTime.split(":")[1])));

        String eTime = PrefsManager.getInstance().getKeyEndTimeValue();
        mEndTimeValue.setText(String.format("%02d", Integer.parseInt(eTime.split(":")[0])) + ":" + String.format("%02d", Integer.parseInt(eTime.split(":")[1])));

        mBatteryPercent.setText(mBatteryValue + "%");

        mSwPower = (ToggleButton)findViewById(R.id.switch_power);
        mSwPower.setChecked(PrefsManager.getInstance().getKeyPowerValue());

        // The five cards start enabled or disabled to match the stored power flag, using Common's
        // helper on each card in turn.
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_1), PrefsManager.getInstance().getKeyPowerValue());
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_2), PrefsManager.getInstance().getKeyPowerValue());
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_3), PrefsManager.getInstance().getKeyPowerValue());
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_4), PrefsManager.getInstance().getKeyPowerValue());
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_5), PrefsManager.getInstance().getKeyPowerValue());

        // Power changes show a toast, enable or disable the five cards, recompute the time rows
        // and save the flag; turning power off also requests an interstitial.
        mSwPower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_flash_alerts_enabled), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_flash_alerts_disabled), Toast.LENGTH_SHORT).show();
                    mFbAds.showInterstitialAd();
                }
                Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_1), isChecked);
                Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_2), isChecked);
                Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_3), isChecked);
                Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_4), isChecked);
                Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled((LinearLayout) findViewById(R.id.card_5), isChecked);

                // Non-short-circuit & of two booleans: the time rows are enabled only when both
                // timer and power are on, e.g. timer on and power off gives false.
                setClickableSettingTimer(switchSetTime.isChecked() & isChecked);

                PrefsManager.getInstance().setKeyPowerValue(isChecked);

                // Turning power on with every profile off checks all three, so alerts have at
                // least one mode. Each setChecked fires that switch's listener, which saves its
                // pref and runs check(); vibrate is set first, so check() already finds one
                // profile on and power stays on.
                if (isChecked) {
                    if (!mNormalCheckbox.isChecked() && !mVibrateCheckbox.isChecked() && !mSilentCheckbox.isChecked()) {
                        mVibrateCheckbox.setChecked(true);
                        mSilentCheckbox.setChecked(true);
                        mNormalCheckbox.setChecked(true);

                    }
                }




            }
        });

        // Initial enabling of the time rows; it must come after mSwPower is loaded above, since it
        // reads that switch.
        setClickableSettingTimer(switchSetTime.isChecked() & mSwPower.isChecked());


        swNotification = (ToggleButton) findViewById(R.id.switch_notification);

        // A click listener, not a change listener: the tap only opens the system screen for
        // notification access (API 18 and up) or accessibility settings on older versions, and
        // onResume later resets the switch to the real access state, undoing the toggle the tap
        // made.
        swNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                } else {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        // All rows share the activity's onClick, which tells them apart by view id.
        mRlPower.setOnClickListener(this);

        mLanguage.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mShare.setOnClickListener(this);

        mStartTime.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
        mBattery.setOnClickListener(this);
        mSetTime.setOnClickListener(this);
        mNotificationApps.setOnClickListener(this);
        mIncomingCall.setOnClickListener(this);
        mIncomingSMS.setOnClickListener(this);
        mNormalMode.setOnClickListener(this);
        mVibrateMode.setOnClickListener(this);
        mSilentMode.setOnClickListener(this);

        mVipUpgrade.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        // mAdmob comes from the base class and may be null, hence the guard; it is paused before
        // super.onPause runs.
        if (mAdmob != null) {
            mAdmob.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the flash flag first so a test still running from a dialog is told to stop, then
        // releases both FbAds objects and mAdmob.
        mFlashAlertsThread.setFlashEnable(false);
        mFbAds.destroy();
        mFbAds2.destroy();

        if (mAdmob != null) {
            mAdmob.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes the notification switch every time the screen comes back, including after the
        // user returns from the settings screen opened by that switch.
        super.onResume();
        if (mAdmob != null) {
            mAdmob.resume();
        }
        if (swNotification != null) {
            swNotification.setChecked(Common.isAccessNotifi(getApplicationContext()));
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for screen rows and dialog buttons, keyed by view id. Row cases for
        // switches store the flipped value and then flip the switch; the switch's own change
        // listener then runs as well, saving the same value again and doing its side work (cards,
        // check(), time rows).
        switch (v.getId()){
            case R.id.rl_enable:
                // Because the switch really changes state here, its listener fires and enables or
                // disables the cards exactly as a direct tap would.
                PrefsManager.getInstance().setKeyPowerValue(!mSwPower.isChecked());
                mSwPower.setChecked(!mSwPower.isChecked());
                break;

            case R.id.rl_incoming_call:
                // Each dialog is blocked while the other is showing, because both write the shared
                // onProgress, offProgress and isTestStopped fields.
                if(mSMSDialog !=null && mSMSDialog.isShowing()){
                    return;
                }
                showCallDialog();
                break;

            case R.id.rl_incoming_sms:
                // Mirror of the call case: the SMS dialog is not opened while the call dialog is
                // showing.
                if(mCallDialog !=null && mCallDialog.isShowing()){
                    return;
                }
                showSmsDialog();
                break;

            case R.id.rl_normal_mode:
                // Also requests an interstitial; the change listener then calls check(), so
                // unchecking the last active profile from this row also turns power off.
                mFbAds.showInterstitialAd();
                PrefsManager.getInstance().setKeyProfileNormalValue(!mNormalCheckbox.isChecked());
                mNormalCheckbox.setChecked(!mNormalCheckbox.isChecked());
                break;

            case R.id.rl_vibrate_mode:
                PrefsManager.getInstance().setKeyProfileVibrateValue(!mVibrateCheckbox.isChecked());
                mVibrateCheckbox.setChecked(!mVibrateCheckbox.isChecked());
                break;

            case R.id.rl_silent_mode:
                PrefsManager.getInstance().setKeyProfileSilentValue(!mSilentCheckbox.isChecked());
                mSilentCheckbox.setChecked(!mSilentCheckbox.isChecked());
                break;

            case R.id.rl_limit_battery:
                // Opens the battery limit dialog, whose OK and Cancel buttons come back into this
                // method.
                showBatteryDialog();
                break;

            case R.id.set_time:
                mFbAds.showInterstitialAd();
                // The switch's listener then enables or disables the start and end time rows to
                // match.
                PrefsManager.getInstance().setKeyTimerValue(!switchSetTime.isChecked());
                switchSetTime.setChecked(!switchSetTime.isChecked());
                break;

            case R.id.start_time:
                // Reads the stored start time into mHour and mMinute so the picker opens at it;
                // the callback updates the label with zero-padded values and saves the chosen hour
                // and minute.
                mFbAds.showInterstitialAd();
                String startTime = PrefsManager.getInstance().getKeyStartTimeValue();
                mHour = Integer.parseInt(startTime.split(":")[0]);
                mMinute = Integer.parseInt(startTime.split(":")[1]);

                showTimerDialog(new DialogTimer.TimerPickerDialog() {
                    @Override
                    public void onTimeSet(int startHour, int startMinute) {
                        mStartTimeValue.setText(String.format("%02d", startHour) + ":" + String.format("%02d", startMinute));
                        PrefsManager.getInstance().setKeyStartTimeValue(startHour, startMinute);
                    }
                }, mHour, mMinute);
                break;

            case R.id.end_time:
                // Same flow as the start time, for the end time label and its stored value.
                String endTime = PrefsManager.getInstance().getKeyEndTimeValue();
                mHour = Integer.parseInt(endTime.split(":")[0]);
                mMinute = Integer.parseInt(endTime.split(":")[1]);

                showTimerDialog(new DialogTimer.TimerPickerDialog() {
                    @Override
                    public void onTimeSet(int endHour, int endMinute) {
                        mEndTimeValue.setText(String.format("%02d", endHour) + ":" + String.format("%02d", endMinute));
                        PrefsManager.getInstance().setKeyEndTimeValue(endHour, endMinute);
                    }
                }, mHour, mMinute);
                break;

            case R.id.rl_notification_apps:
                // Opens NotificationActivity only once notification access is granted; otherwise
                // sends the user to the same settings screens as the notification switch.
                if (Common.isAccessNotifi(getApplicationContext())) {
                    Intent i = new Intent(MainActivity.this, NotificationActivity.class);
                    startActivity(i);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    } else {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.rl_remove_ads:
                showDialogUpgrade();
                break;

            case R.id.rl_rate:
                // Opens this app's store page, with the package name taken from mAppPackage set in
                // onCreate.
                Intent like = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+mAppPackage));
                like.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(like);
                break;

            case R.id.rl_share:
                // Shares the store link as plain text through the system chooser, with a fixed
                // subject line.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_SUBJECT, "Flash ALerts App");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+mAppPackage);
                startActivity(Intent.createChooser(share, "Share Flash Alerts app"));
                break;
            case R.id.batteryCancel:
                // Cancel dismisses without saving and drops the unsaved slider value, so the next
                // OK stores only what the slider shows then.
                mBatteryValue = PrefsManager.getInstance().getKeyBatteryValue();
                mBatteryDialog.dismiss();
                mFbAds.showInterstitialAd();
                break;
            case R.id.batteryOK:
                // Saves mBatteryValue, which holds the last slider value, or the stored value if
                // the slider was not moved since the last Cancel or initUI; e.g. sliding to
                // progress 29 saves 30 and shows 30%.
                mFbAds.showInterstitialAd();
                mBatteryPercent.setText(mBatteryValue + "%");
                PrefsManager.getInstance().setKeyBatteryValue(mBatteryValue);
                mBatteryDialog.dismiss();
                break;

            case R.id.txtCancel:
                // A test flash that is still running is stopped before the dialog goes away.
                if (!isTestStopped) {
                    mFlashAlertsThread.setFlashEnable(false);
                }
                mSMSDialog.dismiss();
                break;

            case R.id.txtOk:
                // Saves the SMS lengths and blink count, stops a running test, and turns the SMS
                // switch on if it was off, whose listener saves that flag; confirming settings
                // therefore also enables SMS alerts.
                PrefsManager.getInstance().setKeySmsOnLengthValue(onProgress);
                PrefsManager.getInstance().setKeySmsOffLengthValue(offProgress);
                PrefsManager.getInstance().setKeySmsTimesBlinkValue(times);
                if (!isTestStopped) {
                    mFlashAlertsThread.setFlashEnable(false);
                }
                if (!mSMSCheckbox.isChecked()) {
                    mSMSCheckbox.setChecked(true);
                }
                mSMSDialog.dismiss();
                mFbAds.showInterstitialAd();
                break;

            case R.id.callCancel:
                if (!isTestStopped) {
                    mFlashAlertsThread.setFlashEnable(false);
                }
                mCallDialog.dismiss();
                break;

            case R.id.callOk:
                // Only the two lengths are saved; the call dialog has no blink count, so times is
                // left alone.
                PrefsManager.getInstance().setKeyCallOnLengthValue(onProgress);
                PrefsManager.getInstance().setKeyCallOffLengthValue(offProgress);
                if (!isTestStopped) {
                    mFlashAlertsThread.setFlashEnable(false);
                }
                if (!mCallCheckbox.isChecked()) {
                    mCallCheckbox.setChecked(true);
                }
                mCallDialog.dismiss();
                mFbAds.showInterstitialAd();
                break;
        }
    }

    /**
     * Opens at most one time picker: while the previous one is showing, the call is ignored along
     * with the new listener. Otherwise a fresh DialogTimer starts at curHour and curMinute and
     * reports the chosen time through the given listener.
     */
    private void showTimerDialog(DialogTimer.TimerPickerDialog pickerDialogListener, int curHour, int curMinute) {
        if (dialogTimer != null && dialogTimer.isShowing()) {
            return;
        } else {
            dialogTimer = new DialogTimer(this, pickerDialogListener, curHour, curMinute);
            dialogTimer.show();
        }
    }

    /**
     * Builds a new call dialog on each open: lengths from prefs, two sliders, OK and Cancel routed
     * to onClick, and a Test button that flashes with the current lengths. Returns early while one
     * is already showing so the shared fields are not reset under it.
     */
    private void showCallDialog() {
        if (mCallDialog != null && mCallDialog.isShowing()) {
            return;
        }
        // A freshly opened dialog has no test running, so its first Test tap starts one.
        isTestStopped = true;
        mCallDialog = new Dialog(this);
        mCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCallDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches are ignored, and the key listener below consumes keys, so only OK and
        // Cancel end the dialog and stop any test.
        mCallDialog.setCanceledOnTouchOutside(false);
        mCallDialog.setContentView(R.layout.dialog_phone_setting);
        mCallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consume every key so the dialog can only be closed with its buttons
                return true;
            }
        });
        // The shared fields start at the stored lengths exactly; they only change when a slider
        // moves.
        onProgress = PrefsManager.getInstance().getKeyCallOnLengthValue();
        offProgress = PrefsManager.getInstance().getKeyCallOffLengthValue();
        final SeekBar mSeekBarOnLength = (SeekBar) mCallDialog.findViewById(R.id.seekbar_on_length);
        final SeekBar mSeekBarOffLength = (SeekBar) mCallDialog.findViewById(R.id.seekbar_off_length);
        final TextView btnCancel = (TextView) mCallDialog.findViewById(R.id.callCancel);
        btnCancel.setOnClickListener(this);
        final TextView btnOk = (TextView) mCallDialog.findViewById(R.id.callOk);
        btnOk.setOnClickListener(this);
        final TextView btnTest = (TextView) mCallDialog.findViewById(R.id.callTest);
        final TextView onLength = (TextView) mCallDialog.findViewById(R.id.on_length_ms);
        final TextView offLength = (TextView) mCallDialog.findViewById(R.id.off_length_ms);

        // Slider progress is the length minus 50, so a stored 150 ms gives progress 100, which the
        // listener maps back to 100/50*50+50 = 150. These calls run before the listeners are
        // attached, so they do not overwrite onProgress or offProgress.
        mSeekBarOnLength.setProgress(PrefsManager.getInstance().getKeyCallOnLengthValue() - 50);
        mSeekBarOffLength.setProgress(PrefsManager.getInstance().getKeyCallOffLengthValue() - 50);
        onLength.setText(PrefsManager.getInstance().getKeyCallOnLengthValue()+ " ms");
        offLength.setText(PrefsManager.getInstance().getKeyCallOffLengthValue()+ " ms");
        // The Test button starts in the neutral color; it turns red only while a test runs.
        btnTest.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_value));

        mSeekBarOnLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division cuts progress to a multiple of mStep before Math.round sees it,
                // e.g. progress 149 gives 149/50 = 2, then 2*50+50 = 150 ms. The length is passed
                // to the flash runner straight away so a running test uses it.
                onProgress = Math.round(progress / mStep) * mStep + 50;
                mFlashAlertsThread.setOnLength(onProgress);
                onLength.setText(onProgress+ " ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarOffLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same snapping as the on length, e.g. progress 75 gives 75/50 = 1, so 100 ms.
                offProgress = Math.round(progress / mStep) * mStep + 50;
                mFlashAlertsThread.setOffLength(offProgress);
                offLength.setText(offProgress+ " ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles between starting and stopping a test; isTestStopped tells
                // which one the next tap does.
                if (isTestStopped) {
                    // Start branch: red label, current lengths, then the flag is set before the
                    // thread starts so it is already on when the thread begins.
                    btnTest.setTextColor(getApplicationContext().getResources().getColor(R.color.red));
                    btnTest.setText(getResources().getString(R.string.test_off));
                    mFlashAlertsThread.setOnLength(onProgress);
                    mFlashAlertsThread.setOffLength(offProgress);
                    // The call test uses a fixed count of 300, since this dialog has no count
                    // slider.
                    mFlashAlertsThread.setCount(300);
                    mFlashAlertsThread.setFlashEnable(true);
                    // Each test starts the shared runner on a new Thread object; no completion
                    // listener is added here, so the button only resets when tapped again or the
                    // dialog closes.
                    new Thread(mFlashAlertsThread).start();
                    isTestStopped = false;

                } else {
                    btnTest.setText(getResources().getString(R.string.test_on));
                    btnTest.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_value));
                    // Stopping only clears the flag on the runner; the thread is not joined or
                    // interrupted.
                    mFlashAlertsThread.setFlashEnable(false);
                    isTestStopped = true;
                }
            }
        });
        mCallDialog.show();
    }

    /**
     * Same steps as showCallDialog, plus a blink-count slider whose value becomes the test's count
     * and is saved as times on OK; the test also resets its button by itself when the runner
     * reports completion.
     */
    private void showSmsDialog() {
        if (mSMSDialog != null && mSMSDialog.isShowing()) {
            return;
        }
        isTestStopped = true;
        mSMSDialog = new Dialog(this);
        mSMSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSMSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSMSDialog.setCanceledOnTouchOutside(false);
        mSMSDialog.setContentView(R.layout.dialog_message_setting);
        mSMSDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consume every key so the dialog can only be closed with its buttons
                return true;
            }
        });

        // All three shared fields start at the stored SMS values, including times, which the call
        // dialog never sets.
        onProgress = PrefsManager.getInstance().getKeySmsOnLengthValue();
        offProgress = PrefsManager.getInstance().getKeySmsOffLengthValue();
        times = PrefsManager.getInstance().getKeySmsTimesBlinkValue();
        final TextView btnOk = (TextView) mSMSDialog.findViewById(R.id.txtOk);
        btnOk.setOnClickListener(this);
        final TextView btnCancel = (TextView) mSMSDialog.findViewById(R.id.txtCancel);
        btnCancel.setOnClickListener(this);
        final TextView btnTest = (TextView) mSMSDialog.findViewById(R.id.txtTest);

        final TextView onLength = (TextView) mSMSDialog.findViewById(R.id.text_on_length_ms);
        final TextView offLength = (TextView) mSMSDialog.findViewById(R.id.text_off_length_ms);
        final TextView flashTimes = (TextView) mSMSDialog.findViewById(R.id.text_flash_time);
        btnTest.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_value));
        final SeekBar mSeekBarOnLength = (SeekBar) mSMSDialog.findViewById(R.id.text_seekbar_on_length);
        final SeekBar mSeekBarOffLength = (SeekBar) mSMSDialog.findViewById(R.id.text_seekbar_off_length);
        final SeekBar mSeekBarFlashTimes = (SeekBar) mSMSDialog.findViewById(R.id.text_seekbar_flash_time);

        // Count slider progress is the count minus 1, so a stored 3 blinks sets progress 2; like
        // the length sliders, this runs before any listener is attached.
        mSeekBarOnLength.setProgress(PrefsManager.getInstance().getKeySmsOnLengthValue() - 50);
        mSeekBarOffLength.setProgress(PrefsManager.getInstance().getKeySmsOffLengthValue() - 50);
        mSeekBarFlashTimes.setProgress(PrefsManager.getInstance().getKeySmsTimesBlinkValue() - 1);

        onLength.setText(PrefsManager.getInstance().getKeySmsOnLengthValue()+ " ms");
        offLength.setText(PrefsManager.getInstance().getKeySmsOffLengthValue()+ " ms");
        flashTimes.setText(PrefsManager.getInstance().getKeySmsTimesBlinkValue()+ " "+ getResources().getString(R.string.times));

        mSeekBarOnLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same snapping as the call dialog: progress 149 gives 150 ms, progress 0 gives 50
                // ms.
                onProgress = Math.round(progress / mStep) * mStep + 50;
                mFlashAlertsThread.setOnLength(onProgress);
                onLength.setText(onProgress+ " ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarOffLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                offProgress = Math.round(progress / mStep) * mStep + 50;
                mFlashAlertsThread.setOffLength(offProgress);
                offLength.setText(offProgress+ " ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarFlashTimes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Count is progress plus 1, so the lowest slider position still means one blink;
                // the new count is passed to the runner at once as well.
                times = progress + 1;
                flashTimes.setText(times + " " + getResources().getString(R.string.times));
                mFlashAlertsThread.setCount(times);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTestStopped) {
                    btnTest.setText(getResources().getString(R.string.test_off));
                    btnTest.setTextColor(getApplicationContext().getResources().getColor(R.color.red));
                    mFlashAlertsThread.setOnLength(onProgress);
                    mFlashAlertsThread.setOffLength(offProgress);
                    // The SMS test plays the chosen count of blinks rather than a fixed one.
                    mFlashAlertsThread.setCount(times);
                    mFlashAlertsThread.setFlashEnable(true);
                    // Registers a completion callback so the button resets once the runner
                    // finishes its count. View changes must run on the main thread, so the reset
                    // is posted with runOnUiThread, and it happens only while the SMS dialog is
                    // still showing.
                    mFlashAlertsThread.addListener(new FlashAlertsThread.ThreadCompleteListener() {
                        @Override
                        public void notifyOfThreadComplete(final Runnable runnable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSMSDialog.isShowing()) {
                                        btnTest.setText(getResources().getString(R.string.test_on));
                                        btnTest.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_value));
                                        mFlashAlertsThread.setFlashEnable(false);
                                        isTestStopped = true;
                                    }
                                }
                            });
                        }
                    });
                    new Thread(mFlashAlertsThread).start();
                    // Marked as running only after the thread is started; the next tap, or OK or
                    // Cancel, stops it.
                    isTestStopped = false;

                } else {
                    btnTest.setText(getResources().getString(R.string.test_on));
                    btnTest.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_value));
                    mFlashAlertsThread.setFlashEnable(false);
                    isTestStopped = true;
                }
            }
        });
        mSMSDialog.show();
    }

    /**
     * Builds the battery limit dialog; its slider writes mBatteryValue as the user drags, while OK
     * and Cancel go through onClick, which saves or restores it.
     */
    private void showBatteryDialog() {
        if (mBatteryDialog != null && mBatteryDialog.isShowing()) {
            return;
        }
        mBatteryDialog = new Dialog(this);
        mBatteryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBatteryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBatteryDialog.setCanceledOnTouchOutside(false);
        mBatteryDialog.setContentView(R.layout.dialog_battery_setting);
        final TextView limitBatteryValue = (TextView) mBatteryDialog.findViewById(R.id.limit_battery_value);
        final SeekBar limitBatterySeekbar = (SeekBar) mBatteryDialog.findViewById(R.id.seekbar_limit_battery);
        final TextView btnOk = (TextView) mBatteryDialog.findViewById(R.id.batteryOK);
        final TextView btnCancel = (TextView) mBatteryDialog.findViewById(R.id.batteryCancel);
        limitBatteryValue.setText(PrefsManager.getInstance().getKeyBatteryValue() + "%");
        // Slider progress is the percent minus 1, so a stored 20% gives progress 19; the listener
        // adds the 1 back. This runs before the listener is attached, so mBatteryValue is not
        // changed by opening the dialog.
        limitBatterySeekbar.setProgress(PrefsManager.getInstance().getKeyBatteryValue() - 1);

        limitBatterySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the shared field and the dialog label change while dragging; the main
                // screen label changes on OK.
                mBatteryValue = progress + 1;
                limitBatteryValue.setText(mBatteryValue + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        mBatteryDialog.show();
    }


    /**
     * Keeps alerts from staying on with every profile off: when all three profile switches are
     * off, the power switch is turned off, and its listener then disables the cards, saves the
     * flag, shows the off toast and requests an interstitial. If power is already off,
     * setChecked(false) fires nothing.
     */
    private void check() {
        if (!mNormalCheckbox.isChecked() && !mVibrateCheckbox.isChecked() && !mSilentCheckbox.isChecked()) {
            mSwPower.setChecked(false);
        }
    }
    /**
     * Shown on Back instead of leaving. Both buttons finish the activity, while a touch outside
     * only dismisses the dialog and the screen stays; Rate also opens the store page and records
     * the rate flag in prefs before finishing.
     */
    private void showDialogRate(){
        final Dialog mRateDialog= new Dialog(this);
        mRateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRateDialog.setCanceledOnTouchOutside(true);
        mRateDialog.setContentView(R.layout.dialog_rate);
        TextView btQuit =(TextView) mRateDialog.findViewById(R.id.btn_quit);
        TextView btRate =(TextView) mRateDialog.findViewById(R.id.btn_rate);
        btQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRateDialog.dismiss();
                finish();
            }
        });
        btRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackage = getApplicationContext().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The launch goes through the application context, which is why
                // FLAG_ACTIVITY_NEW_TASK is added just above.
                getApplicationContext().startActivity(intent);
                PrefsManager.getInstance().setKeyRateValue(true);
                mRateDialog.dismiss();
                finish();
            }
        });
        mRateDialog.show();
    }

    /**
     * Quit just closes the dialog; Upgrade closes it first and then asks mPremiumer to purchase,
     * showing the thank-you toast when that call returns false.
     */
    private void showDialogUpgrade(){
        final Dialog mRateUpgrade= new Dialog(this);
        mRateUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRateUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRateUpgrade.setCanceledOnTouchOutside(true);
        mRateUpgrade.setContentView(R.layout.dialog_vip);
        TextView btQuit =(TextView) mRateUpgrade.findViewById(R.id.btn_quit);
        // Inside dialog_vip the upgrade button carries the btn_rate id.
        TextView btUpgrade =(TextView) mRateUpgrade.findViewById(R.id.btn_rate);
        btQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRateUpgrade.dismiss();
            }
        });
        btUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRateUpgrade.dismiss();
                boolean success = mPremiumer.purchase(MainActivity.this);
                if(!success){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_thank_you), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRateUpgrade.show();
    }

    /**
     * Offers quit, rate and view buttons: quit and rate finish the activity, while view opens the
     * store page of a fixed package id and leaves this screen open; touches outside are ignored.
     */
    private void showDialogAd(){
        final Dialog mAdDialog= new Dialog(this);
        mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAdDialog.setCanceledOnTouchOutside(false);
        mAdDialog.setContentView(R.layout.dialog_ads);
        TextView btQuit =(TextView) mAdDialog.findViewById(R.id.ads_dialog_btCancle);
        TextView btRate =(TextView) mAdDialog.findViewById(R.id.ads_dialog_btRate);
        TextView btView =(TextView) mAdDialog.findViewById(R.id.ads_dialog_btView);
        btQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdDialog.dismiss();
                finish();
            }
        });
        btRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackage = getApplicationContext().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                mAdDialog.dismiss();
                finish();
            }
        });
        btView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackage = "com.dev.assistivetouch";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackage));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });
        mAdDialog.show();
    }
    @Override
    public void onBackPressed(){
        // super is not called, so Back never closes the screen directly; leaving goes through the
        // rate dialog's buttons.
        showDialogRate();
    }
    /**
     * Tints the background of each icon with one color using MULTIPLY, parsing the string again
     * for every icon; Color.parseColor throws IllegalArgumentException for a string it cannot
     * parse, such as one without a leading # or a known color name.
     */
    private void setColorForImage(String color){
        mImgIncomingCall.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgIncomingText.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgRing.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgVibrate.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgSilent.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgBattery.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgNotify.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgLanguage.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgFeedback.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgShare.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgStartTime.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgEndTime.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        mImgRemoveAds.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Enables or disables the start and end time rows together; the timer switch passes its own
     * state, while the power paths pass timer and power combined.
     */
    private void setClickableSettingTimer(boolean isSwEnable) {
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled(mStartTime, isSwEnable);
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled(mEndTime, isSwEnable);
    }

    /**
     * The billing callbacks from the base class have no body in this activity.
     */
    @Override
    public void onBillingUnavailable() {

    }

    @Override
    public void onSkuDetails(SkuDetails skuDetails) {

    }

    @Override
    public void onSkuConsumed() {

    }

    @Override
    public void onFailedToConsumeSku() {

    }

    @Override
    public void onPurchaseSuccessful(Purchase purchase) {

    }

    @Override
    public void onPurchaseBadResult(int responseCode, Intent data) {

    }

    @Override
    public void onPurchaseBadResponse(Intent data) {

    }

    @Override
    public void onPurchaseInvalidPayload(Purchase purchase, String signature, String signedData) {

    }

    @Override
    public void onShowAds() {
        // Stores premium as false; both this and onHideAds hide the VIP row and its divider, and
        // they differ only in the flag they store.
        PrefsManager.getInstance().setKeyPremiumValue(false);
        mVipUpgrade.setVisibility(View.GONE);
        findViewById(R.id.divider_vip).setVisibility(View.GONE);
    }

    @Override
    public void onHideAds() {
        // Stores premium as true, then hides the same VIP row and divider as onShowAds.
        PrefsManager.getInstance().setKeyPremiumValue(true);
        mVipUpgrade.setVisibility(View.GONE);
        findViewById(R.id.divider_vip).setVisibility(View.GONE);
    }
}
