package com.bytedance.ttwebview.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

/**
 * The intents the web file chooser starts: pick a file, take a photo, record video or sound.
 */
public class IntentUtils {

    /** Any file, with the camera, camcorder and recorder offered beside it. */
    public static Intent createDefaultIntent(String captureFile) {
        return createChooserIntent("*/*", null, createCameraIntent(captureFile), createCamcorderIntent(),
                createSoundRecorderIntent());
    }

    /** The photo is written to captureFile. */
    public static Intent createCameraIntent(String captureFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureFile)));
        return intent;
    }

    public static Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public static Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /** A chooser over the openable files of the type, with the given intents offered first. */
    public static Intent createChooserIntent(String type, String title, Intent... initialIntents) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(type);
        Intent chooser = Intent.createChooser(pick, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) initialIntents);
        return chooser;
    }
}
