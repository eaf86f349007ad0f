package com.dev.flashnotification.ui.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * 24-hour time picker that opens at the given time and hands the chosen time to its listener.
 */
public class DialogTimer extends TimePickerDialog {

    public interface TimerPickerDialog {
        void onTimeSet(int hour, int minute);
    }

    public DialogTimer(Context context, final TimerPickerDialog listener, int hour, int minute) {
        super(context, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                listener.onTimeSet(hourOfDay, minute);
            }
        }, hour, minute, true);
    }
}
