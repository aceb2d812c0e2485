/*
 * Builds a SpeechPlayer by numeric type: 0 yields a SpeechPlayerImpl on the given Context, and any
 * other type throws RuntimeException.
 */
package com.bytedance.read.reader.speech.core;

import android.content.Context;

import com.bytedance.read.reader.speech.core.player.SpeechPlayerImpl;

public class PlayerFactory {
    public static SpeechPlayer createPlayer(Context context, int type) {
        switch (type) {
            case 0:
                return new SpeechPlayerImpl(context);
            default:
                throw new RuntimeException("Unsupported speech player type.");
        }
    }
}
