/*
 * Drives chapter listening end to end under Robolectric against a StandInServer whose URL is put
 * into NetClient.SERVER_PROPERTY. Each test asks the SpeechDataManager singleton to load a
 * four-chapter book. The manager issues its work as started-service intents, and runCommands
 * replays them into a SpeechService built by Robolectric. A listener added in setUp collects every
 * error code the manager reports: the first test expects none through play, pause and resume, and
 * the second expects -404 for a chapter without audio. tearDown removes the listener and clears
 * the property, since the singleton and the process-wide property would otherwise reach later
 * tests.
 */
package com.bytedance.read.reader.speech;

import android.app.Application;
import android.content.Intent;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechData;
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
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening through SpeechDataManager against the stand-in chapter-audio endpoint, with the
 * commands it sends carried out by SpeechService.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {
    private final StandInServer server = new StandInServer();
    /**
     * Error codes from onError in arrival order; index 0 is the first error, and an empty list
     * means no failure was reported.
     */
    private final List<Integer> errors = new ArrayList<>();
    private Application app;
    private String url;
    private ServiceController<SpeechService> service;

    /**
     * Only onError records anything; the tests poll the manager's own state instead of using the
     * other callbacks.
     */
    private final SpeechDataManager.SpeechDataListener listener = new SpeechDataManager.SpeechDataListener() {
        public void onPrepared(SpeechData currentData) { }
        public void onBufferProgress(SpeechData currentData, int percent) { }
        public void onCompletion(SpeechData currentData) { }
        public void onPlayStateChanged(SpeechData currentData, int lastState, int curState) { }
        public void onError(SpeechData currentData, int errorCode) { errors.add(errorCode); }
        public void onProgressUpdated(SpeechData currentData, int position, int duration) { }
        public void onLoadStateChanged(int state) { }
        public void onPrivilegeExpired() { }
        public void onPrivilegeGranted() { }
        public void onCatalogChanged(int catalogIndex, boolean isCatalogChanged) { }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // The returned base URL becomes the NetClient server property, so the app's network calls
        // reach this server.
        url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        // create() runs onCreate only; commands reach the service later, through runCommands.
        service = Robolectric.buildService(SpeechService.class).create();
        SpeechDataManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        SpeechDataManager.getInstance().removeListener(listener);
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Four catalog entries for book 1001: "10010" + i gives item ids 100101 to 100104, e.g. 100104
     * for i = 4, the chapter the second test loads.
     */
    private ArrayList<Catalog> catalogs() {
        ArrayList<Catalog> list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            list.add(new Catalog("1001", "10010" + i));
        }
        return list;
    }

    /** Hands the commands SpeechDataManager sent to the service, as the system would. */
    private void runCommands() {
        Intent intent;
        // Loops until the started-service queue is empty, so intents queued while earlier ones ran
        // are delivered too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every command is delivered with flags 0 and the same startId 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        // Idling afterwards runs whatever the service posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playPauseResumeChapter() throws Exception {
        // ShadowMediaPlayer matches the data source by this exact string, so the service's stream
        // URL for chapter 100101 with an empty tone_id must stay identical. The MediaInfo gives a
        // 60000 ms duration and no preparation delay.
        String stream = url + "reading/reader/audio/stream/v1/?book_id=1001&item_id=100101&tone_id=";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The listening privilege, as the daily free grant saves it.
        PrivilegeManager.getInstance().saveLocalPrivilege("6670010539353051907", 3600, "TTS", 0);
        final SpeechDataManager manager = SpeechDataManager.getInstance();
        manager.loadBook("1001", "100101", catalogs(), true);
        // Each round delivers pending commands and succeeds once the manager reports the
        // registered 60000 ms duration, i.e. the media was prepared.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                return manager.getDuration() == 60000;
            }
        });
        // Playback is already running here with no separate play call, after loadBook was called
        // with true.
        assertTrue(manager.isCurrentPlaying());
        // playCurrent toggles: it pauses while playing and resumes while paused, as the assertion
        // after each runCommands shows.
        manager.playCurrent();
        runCommands();
        assertTrue(manager.isCurrentPaused());
        manager.playCurrent();
        runCommands();
        assertTrue(manager.isCurrentPlaying());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void chapterWithoutAudioReportsMinus404() throws Exception {
        final SpeechDataManager manager = SpeechDataManager.getInstance();
        // No media info is registered for 100104, and the manager reports -404 for it.
        manager.loadBook("1001", "100104", catalogs(), true);
        // This wait never replays service commands, so only the manager's own work and the main
        // looper run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !errors.isEmpty();
            }
        });
        assertEquals(-404, (int) errors.get(0));
        assertFalse(manager.isCurrentPlaying());
    }

    /**
     * Up to 250 rounds with 20 ms sleeps, so about 5 s plus the time the condition and looper
     * take, before an AssertionError. The looper is idled before each check so that posted
     * callbacks have run.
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
