/*
 * Exercises SpeechActivity as it is launched from the reader. open loads the book's catalogs from
 * a local server, sets the manager's daily free-listening timestamp by reflection, grants the
 * daily privilege and builds the activity from the Intent that SpeechActivity.launch started.
 * SpeechService is created by hand, and runCommands hands it each started Intent, so every control
 * click is followed by delivering commands and draining the main looper. A create listener keeps
 * the newest MediaPlayer for checks on position, state and data source, and a local receiver
 * records "chapter_changed" broadcasts. tearDown destroys the activity and resets the process-wide
 * manager, timer and server property.
 */
package com.bytedance.read.reader.speech;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.reader.CatalogManager;
import com.bytedance.read.reader.ReaderActivity;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.speech.core.SpeechService;
import com.bytedance.read.reader.speech.core.SpeechSettings;
import com.bytedance.read.reader.speech.dialog.SleepTimerDialog;
import com.bytedance.read.reader.speech.dialog.SpeechSettingsDialog;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.model.PrivilegeModel;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The listen screen as the reader menu opens it (SpeechActivity.launch with the book's catalogs from
 * the stand-in server), with SpeechDataManager's commands carried out by SpeechService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechActivityTest.ShadowSpeedPlayer.class)
public class SpeechActivityTest {
    private final StandInServer server = new StandInServer();
    /**
     * Every "chapter_changed" Intent, in arrival order; the tests read the last one.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;
    private String url;
    private ServiceController<SpeechService> service;
    private ActivityController<SpeechActivity> controller;
    private SpeechActivity activity;
    /**
     * The newest MediaPlayer created. It is replaced each time the service builds a player, as the
     * voice-change test checks.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Preparation delay in ms given to each stream; 0 unless a test sets it before open, as the
     * privilege test does with 300.
     */
    private int preparation;

    /** MediaPlayer's playback speed, which the JVM has no native code for. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedPlayer extends ShadowMediaPlayer {
        /**
         * Starts as a default PlaybackParams; the setter keeps whatever the app passes, so
         * getPlaybackParams().getSpeed() reads the speed it chose.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        // blockingAwait makes the settings from the server available before anything else reads
        // them.
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
        service = Robolectric.buildService(SpeechService.class).create();
        // Every chapter stream lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // preparation is read each time a stream is described, so a value set in a test
                // before open applies to its streams.
                return new ShadowMediaPlayer.MediaInfo(60000, preparation);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // Overwritten on every creation, so after a reload it points at the new player.
                mediaPlayer = player;
            }
        });
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("chapter_changed"));
    }

    @After
    public void tearDown() {
        // controller is still null when a test stops before open builds the activity.
        if (controller != null) {
            controller.destroy();
        }
        SpeechDataManager.getInstance().reset();
        SpeechSettings.getInstance().startTimer(0);
        // Both the countdown and the timer's own state are cleared, so a sleep timer from one test
        // cannot end playback in another.
        SpeechSettings.getInstance().resetTimer();
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    /** As the reader menu: the book's catalogs, the daily free listening, then the listen screen. */
    private void open(String chapterId) throws Exception {
        open(chapterId, 0L);
    }

    private void open(String chapterId, long lastClickTime) throws Exception {
        CatalogManager catalogs = new CatalogManager("1001", null);
        // blockingAwait fills the catalog list synchronously before it is passed to launch.
        catalogs.loadCatalog("").blockingAwait();
        // When the daily free listening was last taken (the manager lives for the whole process).
        Field lastClick = SpeechDataManager.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(SpeechDataManager.getInstance(), lastClickTime);
        SpeechDataManager.getInstance().grantDailyPrivilege();
        // Only the fresh grant is awaited on the server; with a recent timestamp the test expects
        // the prompt instead.
        if (lastClickTime == 0L) {
            // Granted on the server too (the user-info refresh on the first screen keeps it).
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return server.store().bucket("0", "privilege").containsKey("6670010539353051907");
                }
            });
        }
        SpeechActivity.launch(app, "1001", chapterId, catalogs.getCatalogList());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // launch starts the activity through the app context, so the test reads back the recorded
        // Intent and builds the activity from it; setup() runs it up to resumed.
        controller = Robolectric.buildActivity(SpeechActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Hands the commands SpeechDataManager sent to the service, as the system would. */
    private void runCommands() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void waitForPlaying(final int index) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                SpeechDataManager manager = SpeechDataManager.getInstance();
                // Both conditions are needed: the index alone changes before the new chapter's
                // player has started.
                return manager.getCatalogIndex() == index && manager.isCurrentPlaying();
            }
        });
    }

    /**
     * Checks before each wait and once more at the end, so a condition met on the last round still
     * passes. It allows up to 250 waits of 20 ms plus looper idling, then fails the assertion.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Every click is followed by delivering the commands it caused.
        runCommands();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int toggleIcon() {
        // The toggle's drawable resource id tells play from pause.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_toggle)).getDrawable()).getCreatedFromResId();
    }

    private View catalogRow(int position) {
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.catalog_list_view);
        // A ListView only has child views for visible rows, so the child index is the adapter
        // position minus the first visible position; the idle above gives it a layout first.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View item(Dialog dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        // Returns null for a position that has not been laid out, which is why callers idle the
        // looper first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void advance(int seconds) {
        // Moves the looper clock forward, running delayed posts such as the timer and progress
        // ticks due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsTheChapterAndTheToggleAndTimeLabelsFollowIt() throws Exception {
        open("100101");
        waitForPlaying(0);
        assertEquals(R.drawable.speech_pause, toggleIcon());
        // After 5.5 s of playback the label reads 00:05, whole seconds only; 60000 ms shows as
        // 01:00.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:05", text(R.id.tv_current_time));
        assertEquals("01:00", text(R.id.tv_total_time));

        // Dragging the bar seeks on release.
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        bar.setProgress(30000);
        // A user-driven progress change only moves the label to 00:30; the seek itself happens on
        // release below, landing within 100 ms of 30000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        assertEquals("00:30", text(R.id.tv_current_time));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(getMainLooper()).idle();
        assertEquals(30000, mediaPlayer.getCurrentPosition(), 100);

        click(R.id.iv_toggle);
        assertTrue(SpeechDataManager.getInstance().isCurrentPaused());
        assertEquals(R.drawable.speech_play, toggleIcon());
        click(R.id.iv_toggle);
        assertTrue(SpeechDataManager.getInstance().isCurrentPlaying());
        assertEquals(R.drawable.speech_pause, toggleIcon());
    }

    @Test
    public void nextPreviousAndACatalogRowPlayTheirChapterAndTellTheReader() throws Exception {
        open("100101");
        waitForPlaying(0);
        // Previous is disabled on the first chapter, index 0.
        assertFalse(activity.findViewById(R.id.iv_prev).isEnabled());

        click(R.id.iv_next);
        waitForPlaying(1);
        assertTrue(activity.findViewById(R.id.iv_prev).isEnabled());
        // Moving to index 1 broadcasts chapter 100102 together with book 1001 for the reader.
        assertEquals("100102", broadcasts.get(broadcasts.size() - 1).getStringExtra("chapterId"));
        assertEquals("1001", broadcasts.get(broadcasts.size() - 1).getStringExtra("bookId"));

        click(R.id.iv_prev);
        waitForPlaying(0);
        // Row 2 plays the third chapter, so index 2 and chapter id 100103 are expected.
        catalogRow(2).performClick();
        waitForPlaying(2);
        assertEquals("100103", broadcasts.get(broadcasts.size() - 1).getStringExtra("chapterId"));

        // The reader opens on the chapter that plays; the listen screen closes.
        click(R.id.tv_to_reader);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("100103", reader.getStringExtra("chapterId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chapterWithoutAudioShowsTheToastAndDoesNotPlay() throws Exception {
        open("100101");
        waitForPlaying(0);
        View row = catalogRow(3);
        // Row 3 is dimmed to alpha 0.35, the chapter with no audio.
        assertEquals(0.35f, row.getAlpha(), 0.001f);
        row.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches every toast shown so far rather than only the latest.
                for (Toast toast : shadowOf(app).getShownToasts()) {
                    if (toast.getView() != null && "该章节音频暂未更新".equals(
                            ((TextView) toast.getView().findViewById(R.id.tv_toast_message)).getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
        runCommands();
        // The index moves to the chosen chapter even though nothing plays; the toggle shows play.
        assertEquals(3, SpeechDataManager.getInstance().getCatalogIndex());
        assertFalse(SpeechDataManager.getInstance().isCurrentPlaying());
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(R.drawable.speech_play, toggleIcon());
    }

    @Test
    public void sleepTimerCountsDownAndOffResetsTheLabel() throws Exception {
        open("100101");
        waitForPlaying(0);
        click(R.id.tv_set_timer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SleepTimerDialog);
        shadowOf(getMainLooper()).idle();
        // Grid position 2 starts a 15-minute timer, so ten seconds later the label reads 14:50.
        item(dialog, R.id.grid_view, 2).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        advance(10);
        assertEquals("14:50", text(R.id.tv_set_timer));

        click(R.id.tv_set_timer);
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        // Position 0 turns the timer off: the label goes back to the default text at once, stays
        // there five seconds later, and playback goes on.
        item(dialog, R.id.grid_view, 0).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(app.getString(R.string.speech_set_timer), text(R.id.tv_set_timer));
        advance(5);
        assertEquals(app.getString(R.string.speech_set_timer), text(R.id.tv_set_timer));
        assertTrue(SpeechDataManager.getInstance().isCurrentPlaying());

        // To the end of the chapter: the label shows what is left; the next chapter waits paused.
        click(R.id.tv_set_timer);
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        // Position 1 stops at the chapter's end. After seeking to 40000 of 60000 and one second of
        // play, about 19 s are left, so the label shows 00:19.
        item(dialog, R.id.grid_view, 1).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        SpeechDataManager.getInstance().seekTo(40000);
        advance(1);
        assertEquals("00:19", text(R.id.tv_set_timer));
        // Twenty more seconds pass the end of the chapter. The next chapter, index 1, must then be
        // loaded but paused, with the player stopped and the label reset.
        advance(20);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                return SpeechDataManager.getInstance().getCatalogIndex() == 1 && SpeechDataManager.getInstance().isCurrentPaused();
            }
        });
        assertEquals(app.getString(R.string.speech_set_timer), text(R.id.tv_set_timer));
        assertFalse(mediaPlayer.isPlaying());
    }

    @Test
    public void settingsChangeTheSpeedAndAnotherVoiceReloadsAtThePosition() throws Exception {
        open("100101");
        waitForPlaying(0);
        click(R.id.tv_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SpeechSettingsDialog);
        shadowOf(getMainLooper()).idle();
        ((SeekBar) dialog.findViewById(R.id.isb_speed)).setProgress(3);
        assertEquals(1.25f, ((ShadowSpeedPlayer) Shadow.extract(mediaPlayer)).getPlaybackParams().getSpeed(), 0.001f);

        // The position is moved to 20000 before the voice change so the reload can be checked
        // against it.
        SpeechDataManager.getInstance().seekTo(20000);
        shadowOf(getMainLooper()).idle();
        MediaPlayer first = mediaPlayer;
        // Speaker row 1 is saved as "2". The service then builds a new player whose stream URL
        // carries tone_id=2, and it resumes at or after 20000 ms.
        item(dialog, R.id.rv_speaker_list, 1).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("2", SpeechSettings.getInstance().getLastSpeaker());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                return SpeechDataManager.getInstance().isCurrentPlaying();
            }
        });
        assertTrue(first != mediaPlayer);
        assertEquals(DataSource.toDataSource(url + "reading/reader/audio/stream/v1/?book_id=1001&item_id=100101&tone_id=2"),
                ((ShadowMediaPlayer) Shadow.extract(mediaPlayer)).getDataSource());
        assertTrue(mediaPlayer.getCurrentPosition() >= 20000);
    }

    @Test
    public void exitStopsPlaybackAndClosesTheScreen() throws Exception {
        open("100101");
        waitForPlaying(0);
        // Exit finishes the screen, stops the player and clears the manager's book id.
        click(R.id.tv_exit_speak);
        assertTrue(activity.isFinishing());
        assertFalse(mediaPlayer.isPlaying());
        assertNull(SpeechDataManager.getInstance().getBookId());
    }

    @Test
    public void withoutPrivilegeTheVideoPromptGrantsListeningAndPlaybackGoesOn() throws Exception {
        // Today's free listening was taken and has run out. The stream takes a while to load.
        preparation = 300;
        // An empty list leaves no listening privilege, and the current timestamp in open means no
        // daily grant either.
        PrivilegeManager.getInstance().updatePrivileges(new ArrayList<PrivilegeModel>());
        open("100101", System.currentTimeMillis());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_confirm) != null;
            }
        });
        // One second is more than the 300 ms preparation, yet playback has still not started
        // without a privilege.
        advance(1);
        assertFalse(SpeechDataManager.getInstance().isCurrentPlaying());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("看视频可免费听书30分钟", ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());

        // Confirming the prompt is expected to grant an available privilege, close the prompt and
        // leave the chapter paused; one toggle click then plays index 0.
        prompt.findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runCommands();
                PrivilegeModel privilege = PrivilegeManager.getInstance().getTtsPrivilege();
                return privilege != null && privilege.available() && SpeechDataManager.getInstance().isCurrentPaused();
            }
        });
        assertFalse(prompt.isShowing());
        click(R.id.iv_toggle);
        waitForPlaying(0);
    }
}
