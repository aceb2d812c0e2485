package com.bytedance.read.reader.speech;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.speech.core.SpeechService;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio screen opened for a book of the stand-in server: it loads the book, plays its chapter
 * through SpeechDataManager and SpeechService, and its play button pauses and resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    private final StandInServer server = new StandInServer();
    private Application app;
    private String url;
    private ServiceController<SpeechService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        service = Robolectric.buildService(SpeechService.class).create();
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    private AudioActivity open(String bookId) {
        Intent intent = new Intent(app, AudioActivity.class).putExtra("bookId", bookId).putExtra("autoPlay", true);
        return Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
    }

    /** Hands the commands SpeechDataManager sent to the service, as the system would. */
    private void runCommands() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playsPausesAndResumesABook() throws Exception {
        String stream = url + "reading/reader/audio/stream/v1/?book_id=1001&item_id=100101&tone_id=1";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PrivilegeManager.getInstance().saveLocalPrivilege("6670010539353051907", 3600, "TTS", 0);
        final SpeechDataManager manager = SpeechDataManager.getInstance();
        AudioActivity activity = open("1001");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                return manager.getDuration() == 60000;
            }
        });
        assertEquals("The Lighthouse Keeper", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Chapter 1 The Lamp", ((TextView) activity.findViewById(R.id.chapter_name)).getText().toString());
        assertTrue(manager.isBookPlaying("1001"));

        activity.findViewById(R.id.play_button).performClick();
        runCommands();
        assertTrue(manager.isCurrentPaused());
        activity.findViewById(R.id.play_button).performClick();
        runCommands();
        assertTrue(manager.isBookPlaying("1001"));
    }

    @Test
    public void bookWithoutAudioSaysSoAndUnknownBookShowsTheError() throws Exception {
        open("1002");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                Toast toast = ShadowToast.getLatestToast();
                return toast != null && "该章节音频暂未更新".equals(
                        ((TextView) toast.getView().findViewById(R.id.tv_toast_message)).getText().toString());
            }
        });
        assertFalse(SpeechDataManager.getInstance().isBookPlaying("1002"));

        final AudioActivity missing = open("9999");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return missing.findViewById(R.id.error_view).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
