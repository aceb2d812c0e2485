package com.bytedance.read.reader.speech.dialog;

import android.app.Activity;
import android.content.Context;

import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.speech.core.SpeechSettings;
import com.bytedance.read.widget.dialog.options.OptionListener;

/**
 * The speed and voice dialog for option listeners: on confirm a new voice reloads the chapter
 * at its position, and the speed is told as category "speed", its index and its percent value.
 */
public class SpeedDialog extends SpeechSettingsDialog {

    public SpeedDialog(Context context) {
        super((Activity) context, SpeechDataManager.getInstance().getTtsInfo());
    }

    public void setOptionListener(final OptionListener<Integer> listener) {
        setListener(new SpeechSettingsListener() {
            @Override
            public void onConfirm(boolean speakerChanged) {
                if (speakerChanged) {
                    SpeechDataManager.getInstance().reloadFromPosition();
                }
                listener.onSelected("speed", SpeechSettings.getInstance().getSpeedIndex(),
                        SpeechSettings.getInstance().getSpeedValue());
            }
        });
    }
}
