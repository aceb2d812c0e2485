package com.bytedance.read.reader.speech.dialog;

import android.app.Activity;

import com.bytedance.read.reader.speech.core.SpeechSettings;
import com.bytedance.read.widget.dialog.options.OptionListener;

/**
 * The sleep timer dialog for option listeners: a confirmed choice is told as category
 * "duration", the option's index and its minutes.
 */
public class TimerDialog extends SleepTimerDialog {

    public TimerDialog(Activity activity) {
        super(activity);
    }

    public void setOptionListener(final OptionListener<Integer> listener) {
        setListener(new SleepTimerListener() {
            @Override
            public void onTimerSelected(int minutes) {
                listener.onSelected("duration", SpeechSettings.getInstance().getTimerIndex(), minutes);
            }
        });
    }
}
