/*
 * Drives AudioActivity under Robolectric against a local server started for each test. It covers
 * loading a book, play and pause, a book without audio, an unknown book, the sleep timer, speed,
 * the chapter list and the jump to the reader. setUp points the network client at the server
 * through a system property and creates SpeechService by hand. Intents started by the app are not
 * run by Robolectric, so runCommands delivers each one to that service. Results arrive
 * asynchronously, so waitFor polls while draining the main looper. tearDown clears the
 * process-wide listening state, the timer and the property so one test's state does not reach the
 * next.
 */
package com.bytedance.read.reader.speech;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.ReaderActivity;
import com.bytedance.read.reader.speech.core.SpeechService;
import com.bytedance.read.reader.speech.core.SpeechSettings;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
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
        // The returned base URL is what the network client and the settings are pointed at.
        url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        // create() only runs onCreate, so each command must arrive through startCommand in
        // runCommands; the same service instance serves the whole test.
        service = Robolectric.buildService(SpeechService.class).create();
        // Every chapter stream lasts a minute (SpeechApi keeps the URLs of earlier servers).
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The second argument is the preparation delay; 0 lets prepare finish at once, so
                // getDuration can read 60000 right after a chapter loads.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        // The listening state lives for the whole process.
        SpeechDataManager.getInstance().reset();
        // A zero timer keeps a countdown started in one test from ticking into the next.
        SpeechSettings.getInstance().startTimer(0);
        System.clearProperty(NetClient.SERVER_PROPERTY);
        // Stopped last, after the property is cleared, so no later request targets a closed
        // server.
        server.stop();
    }

    private AudioActivity open(String bookId) {
        // autoPlay makes the screen start the chapter as it opens, which the tests then wait for.
        Intent intent = new Intent(app, AudioActivity.class).putExtra("bookId", bookId).putExtra("autoPlay", true);
        return Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
    }

    /**
     * The listening privilege as the daily free grant gives it: saved here and added on the server
     * (the user-info refresh on the first screen replaces the saved privileges with the server's).
     */
    private void grantListening() throws Exception {
        PrivilegeManager.getInstance().saveLocalPrivilege("6670010539353051907", 3600, "TTS", 0);
        PrivilegeManager.getInstance().addPrivilege(6670010539353051907L, 3600);
        // The server side is written asynchronously, so the privilege's bucket in the server's
        // store is polled until the id appears, before any screen opens.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().bucket("0", "privilege").containsKey("6670010539353051907");
            }
        });
    }

    /** Hands the commands SpeechDataManager sent to the service, as the system would. */
    private void runCommands() {
        Intent intent;
        // getNextStartedService pops one Intent per call. Looping until null also delivers
        // commands started while earlier ones ran; the final idle then runs callbacks the service
        // posted.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playsPausesAndResumesABook() throws Exception {
        grantListening();
        final SpeechDataManager manager = SpeechDataManager.getInstance();
        AudioActivity activity = open("1001");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                // A duration of 60000 means a player was prepared with the minute-long stream, so
                // both the book load and the chapter start have finished.
                return manager.getDuration() == 60000;
            }
        });
        assertEquals("The Lighthouse Keeper", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Chapter 1 The Lamp", ((TextView) activity.findViewById(R.id.chapter_name)).getText().toString());
        assertTrue(manager.isBookPlaying("1001"));

        // Each click only makes the manager send a command, so runCommands must run before the
        // state changes: the first click pauses and the second resumes.
        activity.findViewById(R.id.play_button).performClick();
        runCommands();
        assertTrue(manager.isCurrentPaused());
        activity.findViewById(R.id.play_button).performClick();
        runCommands();
        assertTrue(manager.isBookPlaying("1001"));

        // Adding the book to the shelf fails: the screen says so and stays open.
        server.stop();
        activity.findViewById(R.id.shelf_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Toast toast = ShadowToast.getLatestToast();
                // Both the toast and its custom view are checked for null before reading the
                // message, since the latest toast may be missing or carry no view.
                return toast != null && toast.getView() != null && "添加书架失败".equals(
                        ((TextView) toast.getView().findViewById(R.id.tv_toast_message)).getText().toString());
            }
        });
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bookWithoutAudioSaysSoAndUnknownBookShowsTheError() throws Exception {
        // Book 1002 opens, but no playback is expected; the test waits for the toast and then
        // checks that the book is not playing.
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

        // An id the server does not know; only the error view's visibility is polled.
        final AudioActivity missing = open("9999");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return missing.findViewById(R.id.error_view).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void timerSpeedChapterListAndReaderButtons() throws Exception {
        grantListening();
        final SpeechDataManager manager = SpeechDataManager.getInstance();
        AudioActivity activity = open("1001");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                return manager.isBookPlaying("1001");
            }
        });

        // Sleep timer: 30 minutes counts down on the button.
        activity.findViewById(R.id.timer_button).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        // Idling lets the RecyclerView lay out its items, otherwise
        // findViewHolderForAdapterPosition finds no holder.
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) timer.findViewById(R.id.grid_view)).findViewHolderForAdapterPosition(3).itemView.performClick();
        timer.findViewById(R.id.dialog_confirm).performClick();
        // idleFor moves the looper clock ahead ten seconds and runs the countdown ticks on the
        // way, so a 30-minute timer reads 30:00 minus 10 s, which is 29:50.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("29:50", ((TextView) activity.findViewById(R.id.timer_button)).getText().toString());

        // Speed: the button shows the chosen speed.
        activity.findViewById(R.id.speed_button).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        ((SeekBar) speed.findViewById(R.id.isb_speed)).setProgress(4);
        speed.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(150, SpeechSettings.getInstance().getSpeedValue());
        // Index 1 of getCompoundDrawables is the top drawable; its resource id shows which speed
        // icon the button now carries.
        Drawable icon = ((TextView) activity.findViewById(R.id.speed_button)).getCompoundDrawables()[1];
        assertEquals(R.drawable.audio_speed_150, shadowOf(icon).getCreatedFromResId());

        // Chapter list: the second chapter plays and is named.
        activity.findViewById(R.id.catalog_button).performClick();
        Dialog catalog = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) catalog.findViewById(R.id.catalog_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                return manager.getCatalogIndex() == 1 && manager.isCurrentPlaying();
            }
        });
        assertEquals("Chapter 2 The Ships", ((TextView) activity.findViewById(R.id.chapter_name)).getText().toString());

        // To the reader on that chapter; the audio screen closes.
        activity.findViewById(R.id.reader_button).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader is opened on the chapter that was playing, the second one, whose id is
        // 100102.
        assertEquals("100102", reader.getStringExtra("chapterId"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs up to 250 rounds, each draining the main looper, checking the condition and sleeping 20
     * ms, about five seconds in all. It then fails with "timed out". Idling before each check
     * applies posted results first.
     */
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
