/*
 * Decides whether a flash alert may fire for an incoming call or SMS by checking stored
 * preferences against the current ringer mode and an optional daily time window. It also holds UI
 * helpers for tinting switches and enabling whole view trees, and checks whether the app has
 * notification access. checkSetup reads every setting through PrefsManager, so the preferences
 * singleton must already exist, which the application's onCreate ensures.
 */
package com.dev.flashnotification.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dev.flashnotification.service.MyAccessibilityService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Common {
    private static Common instance;

    /**
     * Lazily creates the shared instance on the first call and returns it after that; the
     * constructor keeps nothing, so the context given to any call is unused.
     */
    public static Common getInstance(Context context) {
        if (instance == null) {
            instance = new Common(context);
        }
        return instance;
    }

    public Common(Context context) {

    }
    public static final String TYPE_CALL = "incoming_call";
    public static final String TYPE_SMS = "incoming_sms";
    /**
     * Runs its checks in a fixed order and returns false at the first that fails: master power,
     * the toggle for this event type, the ringer profile, then the time window. A type that equals
     * neither constant skips the per-type toggles.
     */
    public boolean checkSetup(Context mContext,String type)
    {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int indexProfile = am.getRingerMode();

        boolean valuePower =PrefsManager.getInstance().getKeyPowerValue();
        boolean valueIncomingCall =PrefsManager.getInstance().getKeyCallValue();
        boolean valueIncomingSMS =PrefsManager.getInstance().getKeySmsValue() ;
        boolean valueNormal =PrefsManager.getInstance().getKeyProfileNormalValue();
        boolean valueVibrate =PrefsManager.getInstance().getKeyProfileVibrateValue();
        boolean valueSilent =PrefsManager.getInstance().getKeyProfileSilentValue();
        boolean valueHourTurnOn =PrefsManager.getInstance().getKeyTimerValue();


        if(!valuePower)
            return false;
        else if(!valueIncomingCall&&type.equals(TYPE_CALL))
            return false;
        else if (!valueIncomingSMS&&type.equals(TYPE_SMS))
            return false;
        else
        {

            // Any other ringer mode passes this step.
            if (indexProfile == AudioManager.RINGER_MODE_NORMAL) {
                if (!valueNormal)
                    return false;
            } else if (indexProfile == AudioManager.RINGER_MODE_VIBRATE) {
                if (!valueVibrate)
                    return false;
            } else if (indexProfile == AudioManager.RINGER_MODE_SILENT) {
                if (!valueSilent)
                    return false;
            }
            // The time window applies only when the timer preference is on; otherwise any time of
            // day passes.
            if (valueHourTurnOn) {

                Calendar cal = Calendar.getInstance();
                int current_minute = cal.get(Calendar.MINUTE);
                int current_hour_24 = cal.get(Calendar.HOUR_OF_DAY);

                String startTime  = PrefsManager.getInstance().getKeyStartTimeValue();
                String endTime  = PrefsManager.getInstance().getKeyEndTimeValue() ;


                // Stored times must begin with an hour number before ':', otherwise parseInt
                // throws out of this method. The hours, and in the same hour the minutes, decide
                // whether the window crosses midnight.
                int hourOn= Integer.parseInt(startTime.split(":")[0]);
                int hourOff= Integer.parseInt(endTime.split(":")[0]);
                // The current time is built without zero padding, so 9:05 becomes "9:5", which the
                // HH:mm pattern still parses as 09:05.
                String nowTime= current_hour_24+":"+current_minute;

                Log.e("CallService","date:"+startTime+"  "+endTime+"  "+nowTime);

                try {
                    Date d2 = new SimpleDateFormat("HH:mm").parse(endTime);
                    Date d1 = new SimpleDateFormat("HH:mm").parse(startTime);
                    Date now = new SimpleDateFormat("HH:mm").parse(nowTime);


                    // A start hour before the end hour, or the same hour with the start minute not
                    // after the end minute, means a same-day window. For 08:00 to 17:00, a time of
                    // 12:30 passes and 18:00 returns false. Both bounds are exclusive because
                    // after() and before() are strict, so exactly 08:00 is rejected.
                    if(hourOn<hourOff || (hourOn==hourOff && !d1.after(d2)))
                    {
                        if((now.after(d1)) && (now.before(d2)))
                            Log.e("CallService","date in");
                        else {
                            Log.e("CallService", "date out");
                            return false;
                        }
                    }
                    else {
                        // An overnight window is rejected only strictly between its end and start.
                        // For 22:00 to 06:00, 12:00 is before 22:00 and after 06:00, so it returns
                        // false, while 23:00 passes. A same-hour pair such as 10:30 to 10:15 also
                        // takes this branch.
                        if ((now.before(d1)) && (now.after(d2))) {

                            Log.e("CallService","date in");

                            return false;
                        } else
                            Log.e("CallService","date out");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Reads the checked state once and tints both parts in multiply mode: white when on, grey when
     * off. The track uses the same colour with 0x90 alpha, so this has to be called again after
     * every toggle.
     */
    public void setSwitchChangeColor(SwitchCompat sw)
    {
        if(sw.isChecked()){
            sw.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"),  PorterDuff.Mode.MULTIPLY );
            sw.getTrackDrawable().setColorFilter(Color.parseColor("#90ffffff"), PorterDuff.Mode.MULTIPLY);
        }else{
            sw.getThumbDrawable().setColorFilter(Color.parseColor("#757575"),  PorterDuff.Mode.MULTIPLY );
            sw.getTrackDrawable().setColorFilter(Color.parseColor("#90757575"), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Walks the whole subtree depth-first. Every view gets setEnabled, but only ImageView and
     * ToggleButton are dimmed to 0.2 alpha when disabled and restored to 1.0 when enabled.
     */
    public void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if(view instanceof  ImageView||view instanceof  ToggleButton) {
            if (!enabled)
                view.setAlpha(0.2f);
            else
                view.setAlpha(1.0f);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }
    //Api 18< Enable
    public static boolean isAccessibilityEnabled(Context mContext) {
        // If the accessibility setting is missing, the exception leaves this at 0 and the method
        // returns false.
        int accessibilityEnabled = 0;
        final String ACCESSIBILITY_SERVICE_NAME = mContext.getPackageName() + "/" + MyAccessibilityService.class.getName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {

        }
        TextUtils.SimpleStringSplitter splitter =
                new TextUtils.SimpleStringSplitter(':');

        // The enabled-services setting is a ':'-separated list. Each entry is compared, ignoring
        // case, with "package/fully.qualified.ServiceClass" for this app's service.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessabilityService = splitter.next();
                    if (accessabilityService.equalsIgnoreCase(ACCESSIBILITY_SERVICE_NAME)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //Api 18 > Enable
    public static boolean isAppAccessNotification(Context context){
        // A plain substring test on the listener setting, so any entry containing the package name
        // counts as granted.
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        final String packageName = context.getPackageName();
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName);
    }
    public static boolean isAccessNotifi(Context context)
    {
        // From API 18 (JELLY_BEAN_MR2) onward the notification-listener setting decides; older
        // versions rely on the accessibility service being enabled.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2?isAppAccessNotification(context):isAccessibilityEnabled(context);
    }
}
