/*
 * Static helpers for the speech feature: formatting a seconds count as a clock string, testing a
 * genre code, picking a speaker id for a catalog, finding a chapter's list position, and copying a
 * bundled asset to disk. Only resolveSpeakerId touches shared state, reading and possibly writing
 * the last speaker kept in the SpeechSettings singleton.
 */
package com.bytedance.read.reader.speech;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.io.FileUtils;
import com.bytedance.read.reader.api.model.TtsInfo;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechSettings;

import java.io.File;
import java.util.ArrayList;

public class SpeechUtils {

    /**
     * Formats a duration in seconds as "mm:ss"; minutes are not wrapped into hours.
     */
    public static String formatDuration(long seconds) {
        StringBuilder stringBuilder = new StringBuilder();
        // Minutes and seconds are padded to two digits separately; e.g. 125 gives minute 2 and
        // second 5, so "02:05", and 3725 gives "62:05". A negative input fails both positive tests
        // and prints "00:00".
        long minute = seconds / 60;
        long second = seconds % 3600 % 60;

        if (minute >= 10) {
            stringBuilder.append(minute);
        } else if (minute > 0) {
            stringBuilder.append(0).append(minute);
        } else {
            stringBuilder.append(0).append(0);
        }
        stringBuilder.append(":");

        if (second >= 10) {
            stringBuilder.append(second);
        } else if (second > 0) {
            stringBuilder.append(0).append(second);
        } else {
            stringBuilder.append(0).append(0);
        }
        return stringBuilder.toString();
    }

    /**
     * A book whose audio is read from its text (genre 0, a novel), which the reader can open too.
     */
    public static boolean isTtsBook(int genreType) {
        return genreType == 0;
    }

    /**
     * Returns the saved speaker if the catalog offers it, otherwise falls back to the first speaker and saves it.
     */
    public static String resolveSpeakerId(Catalog catalog) {
        // An empty string means no speaker, because there is no catalog or the catalog offers no
        // speech.
        if (catalog == null || !catalog.hasTts()) {
            return "";
        }
        String userSelectedSpeaker = SpeechSettings.getInstance().getLastSpeaker();
        ArrayList<TtsInfo.Speaker> speakerList = catalog.getTtsInfo().speakerList;

        // The saved id is kept only if a non-null speaker in this catalog has it. Otherwise the
        // first listed speaker becomes the saved choice, so later calls agree with it.
        if (!TextUtils.isEmpty(userSelectedSpeaker)) {
            for (TtsInfo.Speaker speaker : speakerList) {
                if (speaker != null && TextUtils.equals(userSelectedSpeaker, speaker.id)) {
                    return speaker.id;
                }
            }
        }

        String defaultSpeaker = speakerList.get(0).id;
        SpeechSettings.getInstance().setLastSpeaker(defaultSpeaker);
        return defaultSpeaker;
    }

    public static int findChapterIndex(ArrayList<Catalog> catalogs, String chapterId) {
        // Returns -1 only for a null or empty list; a blank id and an id that is not found both
        // fall back to 0, the first chapter.
        if (catalogs == null || catalogs.isEmpty()) {
            return -1;
        }
        if (TextUtils.isEmpty(chapterId)) {
            return 0;
        }
        for (int i = 0; i < catalogs.size(); i++) {
            if (TextUtils.equals(catalogs.get(i).getChapterId(), chapterId)) {
                return i;
            }
        }
        return 0;
    }

    public static File extractAsset(Context context, String assetName) {
        try {
            // The asset is copied into an "assets" folder under the directory FileUtils.a returns
            // and keeps its asset name. Null means the copy reported failure or a Throwable was
            // thrown.
            File dir = new File(FileUtils.a(context), "assets");
            String extractDir = dir.getAbsolutePath();
            boolean success = FileUtils.a(context.getAssets().open(assetName), extractDir, assetName);
            if (success) {
                return new File(extractDir, assetName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
