/*
 * Process-wide singleton that drives chapter-by-chapter speech playback for one book at a time. It
 * holds the book id, catalog list, selected catalog index and the SpeechData in play. Control
 * calls record a new playState and send commands to SpeechService, and the player reports back
 * through the PlayerListener callbacks, which update playState and pass the event on to the
 * registered listeners and to ListenTimeReporter. Chapter audio comes from
 * SpeechApi.loadSpeechData and starts through startSpeech, with a TTS privilege check after each
 * load. Position, duration and playing queries return false or 0 until setPlayer supplies a live
 * player.
 */
package com.bytedance.read.reader.speech.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.read.R;
import com.bytedance.read.app.AppLifecycleMonitor;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.TtsDailyFirstModel;
import com.bytedance.read.base.ssconfig.model.VideoPrivilegeModel;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.reader.api.model.TtsInfo;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.SpeechUtils;
import com.bytedance.read.reader.speech.core.api.SpeechApi;
import com.bytedance.read.reader.speech.repository.PageData;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.user.model.PrivilegeModel;
import com.bytedance.read.util.TimeUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class SpeechDataManager implements AppLifecycleMonitor.AppLifecycleListener,
        SpeechPlayer.PlayerListener {
    /**
     * -1 means no chapter is selected. Every index-taking path bounds-checks against catalogs
     * before use, and both hasNext and hasPrevious return false for -1.
     */
    private int catalogIndex = -1;
    /**
     * Catalog list of the loaded book. loadBook and prepare renumber each entry's index to its
     * list position, so catalogs.get(i) has index i.
     */
    private ArrayList<Catalog> catalogs;
    private String bookId;
    /**
     * Compared by isCurrentIndex against bookId and catalogIndex. It is nulled before each fresh
     * load, so the index-based player queries match nothing until setCurrentData supplies new
     * data.
     */
    private SpeechData currentData;
    /**
     * Every use checks both the reference and get() for null; a cleared reference makes the
     * queries fall back to false or 0.
     */
    private WeakReference<SpeechPlayer> playerRef;
    private BookInfo2 bookInfo;
    private WeakContainer<SpeechDataListener> listeners = new WeakContainer<>();
    /**
     * Millisecond timestamp of the last grantDailyPrivilege call, persisted under
     * key_speech_last_click_time so the once-per-day check survives restarts.
     */
    private long lastClickTime = 0;
    /**
     * Set by prepare and read back by getCachedPageData.
     */
    private PageData pageData;

    // 播放状态：-4 停止，-3 用户暂停，-2 准备中，-1 加载中，1 播放中，2 暂停，3 出错
    private int playState = 0;
    /**
     * Player held directly by this manager and used to play the expired-privilege sample;
     * initPlayer creates it lazily, and setSpeed and stopPlayer also reach it.
     */
    private SpeechPlayer player;

    /**
     * Runs on each action_tts_privilege_update broadcast. The paused check is taken before pause()
     * is called, so the expired sample plays only when the current chapter was already paused or
     * completed. With privilege restored, listeners are only notified and playback is not resumed
     * here.
     */
    private final BroadcastReceiver privilegeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("SpeechDataManager", "TTSPrivilegeReceiver onReceive", new Object[0]);
            if (!hasTtsPrivilege()) {
                boolean isPause = isCurrentPaused();
                pause();
                notifyPrivilegeExpired();
                if (isPause) {
                    playExpiredSample();
                }
            } else {
                notifyPrivilegeGranted();
            }
        }
    };

    /**
     * Private, so the single instance comes from InstanceHolder. It registers for bus events,
     * privilege broadcasts and app lifecycle, then restores lastClickTime. A missing value
     * (unboxing null throws) or a non-long value falls back to 0 through the catch.
     */
    private SpeechDataManager() {
        BusProvider.register(this);
        registerPrivilegeReceiver();
        AppLifecycleMonitor.getInstance().addListener(this);
        try {
            lastClickTime = (long) LocalStorage.getObject("key_speech_last_click_time");
        } catch (Exception e) {
            lastClickTime = 0;
        }
    }

    /**
     * Holder idiom: InstanceHolder's field is initialized once, when the holder is first touched,
     * with thread safety from Java class initialization.
     */
    public static SpeechDataManager getInstance() {
        return SpeechDataManager.InstanceHolder.instance;
    }

    /**
     * Only in state 1 is the elapsed segment reported for the current catalog, with the switch
     * flag false, and timing restarted. In any other state ListenTimeReporter is just told the app
     * is in front.
     */
    @Override
    public void onEnterForeground() {
        Logger2.debug("SpeechDataManager", "onEnterForeground", new Object[0]);
        ListenTimeReporter.getInstance().onForeground();
        if (playState == 1) {
            ListenTimeReporter.getInstance().reportOnSwitch(getCurrentCatalog(), false);
            ListenTimeReporter.getInstance().restartTiming();
        }
    }

    /**
     * Mirror of onEnterForeground, with the switch flag true and startTiming in place of
     * restartTiming.
     */
    @Override
    public void onEnterBackground() {
        Logger2.debug("SpeechDataManager", "onEnterBackground", new Object[0]);
        ListenTimeReporter.getInstance().onBackground();
        if (playState == 1) {
            ListenTimeReporter.getInstance().reportOnSwitch(getCurrentCatalog(), true);
            ListenTimeReporter.getInstance().startTiming();
        }
    }

    @Override
    public void onLoadStateChanged(int state) {
        Logger2.debug("SpeechDataManager", "onLoadStateChanged state=%d", state);
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onLoadStateChanged(state);
            }
        }
    }

    /**
     * Every state change passes through here, whether it comes from the player or from this
     * class's own play, pause, stop and load paths. lastState is captured first so listeners see
     * the transition: pause() while playing delivers (1, -3). Entering 1 starts listen-time timing
     * and entering 2 reports the current catalog and stops timing. Other states leave timing
     * untouched.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        Logger2.debug("SpeechDataManager", "onPlaybackStateChanged state=%d", state);
        int lastState = playState;
        playState = state;
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onPlayStateChanged(currentData, lastState, state);
            }
        }
        switch (state) {
            case 1:
                ListenTimeReporter.getInstance().onPlayStart();
                ListenTimeReporter.getInstance().startTiming();
                break;
            case 2:
                ListenTimeReporter.getInstance().report(getCurrentCatalog());
                ListenTimeReporter.getInstance().stopTiming();
                break;
        }
    }

    @Override
    public void onBufferProgress(int progress) {
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onBufferProgress(currentData, progress);
            }
        }
    }

    @Override
    public void onPrepared() {
        Logger2.debug("SpeechDataManager", "onPrepared", new Object[0]);
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onPrepared(currentData);
            }
        }
        // When the finish-this-chapter timer ended, onCompletion set this flag. The next chapter
        // still loads, and here the flag is cleared and playback paused, so listening halts at the
        // start of that chapter.
        if (SpeechSettings.getInstance().isAutoPlayNext()) {
            SpeechSettings.getInstance().setAutoPlayNext(false);
            getInstance().pause();
        }
    }

    @Override
    public void onProgressUpdated(int position, int duration) {
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onProgressUpdated(currentData, position, duration);
            }
        }
    }

    @Override
    public void onCompletion() {
        Logger2.debug("SpeechDataManager", "onCompletion=" + currentData, new Object[0]);
        if (currentData == null) return;

        // Time is reported and timing stopped before listeners hear of the completion.
        ListenTimeReporter.getInstance().report(getCurrentCatalog());
        ListenTimeReporter.getInstance().stopTiming();
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onCompletion(currentData);
            }
        }
        // Read once, so the timer branch and the next-chapter branch below agree.
        boolean isAutoNext = hasNext();
        Logger2.debug("SpeechDataManager", "onCompletion isAutoPlayNext=%b", isAutoNext);
        // -1：听完本章后停止
        if (SpeechSettings.getInstance().getTimerState() == -1) {
            SpeechSettings.getInstance().clearTimerState();
            SpeechSettings.getInstance().resetTimer();
            // True only if a next chapter exists. The playNext below then loads it, and onPrepared
            // pauses it.
            SpeechSettings.getInstance().setAutoPlayNext(isAutoNext);
        }
        if (isAutoNext) {
            SpeechDataManager.getInstance().playNext();
        } else if (currentData != null && playerRef != null && playerRef.get() != null) {
            playerRef.get().seekTo(0);
            playerRef.get().pause();
        }
    }

    @Override
    public void onError(int code) {
        Logger2.debug("SpeechDataManager", "onError code=%d", code);
        // This code also makes SpeechApi invalidate its entry for the current catalog before the
        // state changes.
        if (code == -499897) {
            SpeechApi.getInstance().invalidate(getCurrentCatalog());
        }
        // Apart from codes -404 and -400, listen time is reported when the failure hit while
        // preparing (-2) or playing (1).
        if (code != -404 && code != -400) {
            if (playState == -2 || playState == 1) {
                ListenTimeReporter.getInstance().report(getCurrentCatalog());
                ListenTimeReporter.getInstance().stopTiming();
            }
        }
        // State 3 is set before the listeners' onError is called, so each listener gets
        // onPlayStateChanged with state 3 first.
        onPlaybackStateChanged(3);
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onError(currentData, code);
            }
        }
    }

    /**
     * False when no book or catalogs are loaded, when bookInfo is known but has an empty cover
     * URL, or while the state is stopped (-4) or still at the initial 0. A null bookInfo, as
     * before the background query returns, does not block.
     */
    public boolean isPlayable() {
        if (TextUtils.isEmpty(bookId)
                || catalogs == null
                || catalogs.isEmpty()
                || (bookInfo != null && TextUtils.isEmpty(bookInfo.getCoverUrl()))) {
            return false;
        }
        return playState != -4 && playState != 0;
    }

    /**
     * True for preparing (-2), loading (-1) and playing (1). User-paused, paused, stopped, error
     * and the initial 0 are inactive. prepare uses this to avoid restarting a chapter already
     * under way.
     */
    public boolean isActive() {
        switch (playState) {
            case -2:
            case -1:
            case 1:
                return true;
            default:
                return false;
        }
    }

    public boolean isCurrentPlaying() {
        return isPlayingAt(catalogIndex);
    }

    public boolean isCurrentPaused() {
        return isPausedAt(catalogIndex);
    }

    public boolean isPausedAt(int index) {
        if (isCurrentIndex(index) && playerRef != null && playerRef.get() != null) {
            // A completed player also counts as paused, so a finished chapter still reads as
            // paused at its index.
            return playerRef.get().isPaused() || playerRef.get().isCompleted();
        }
        return false;
    }

    public boolean isPlayingAt(int index) {
        if (isCurrentIndex(index) && playerRef != null && playerRef.get() != null) {
            return playerRef.get().isPlaying();
        }
        return false;
    }

    /**
     * Needs currentData to belong to the loaded book and to sit at the given catalog position. A
     * null currentData, as during loading, gives false.
     */
    private boolean isCurrentIndex(int index) {
        if (currentData == null) return false;
        return TextUtils.equals(currentData.bookId, bookId) && currentData.index == index;
    }

    public void reset() {
        // Reported before stop(), because stop() moves the state to -4 and the playing check would
        // fail afterwards.
        if (playState == 1) {
            ListenTimeReporter.getInstance().report(getCurrentCatalog());
            ListenTimeReporter.getInstance().stopTiming();
        }
        stop();
        catalogIndex = -1;
        currentData = null;
        bookId = null;
        bookInfo = null;
        catalogs = null;
    }

    /**
     * Marks the state as preparing (-2) before the play command goes out, with the start offset
     * carried in key.start.time. The Wi-Fi check only shows a toast and does not block playback.
     */
    private void startSpeech(SpeechData data, int startTime) {
        onPlaybackStateChanged(-2);

        Intent intent = SpeechService.createPlayIntent(getContext(), data);
        intent.putExtra("key.start.time", startTime);
        SpeechService.sendCommand(getContext(), intent);

        if (!NetworkUtils.isWifi(getContext())) {
            ToastUtils.showToast(getContext(), R.string.network_not_wifi_tips);
        }
    }

    public void stop() {
        // The state is set locally before the command reaches SpeechService, so listeners and
        // isActive see it at once. Later player callbacks overwrite it.
        onPlaybackStateChanged(-4);
        Intent intent = SpeechService.createStopIntent(getContext());
        SpeechService.sendCommand(getContext(), intent);
    }

    public void pause() {
        // -3 is not 2, so this call by itself neither reports listen time nor stops timing.
        onPlaybackStateChanged(-3);
        Intent intent = SpeechService.createPauseIntent(getContext());
        SpeechService.sendCommand(getContext(), intent);
    }

    /**
     * Sends a resume command for whatever the service already holds rather than loading new data.
     * The state stays -2 until the player reports otherwise.
     */
    public void play() {
        onPlaybackStateChanged(-2);
        Intent intent = SpeechService.createResumeIntent(getContext());
        SpeechService.sendCommand(getContext(), intent);

        if (!NetworkUtils.isWifi(getContext())) {
            ToastUtils.showToast(getContext(), R.string.network_not_wifi_tips);
        }
    }

    private Context getContext() {
        return AppUtils.getApplication();
    }

    public void seekTo(long msec) {
        if (playerRef != null && playerRef.get() != null) {
            playerRef.get().seekTo(msec);
        }
    }

    public void setCurrentData(SpeechData data) {
        this.currentData = data;
    }

    /**
     * Rebinds the weak reference and routes that player's callbacks to this manager. Passing null
     * clears the binding, so queries return false or 0.
     */
    public void setPlayer(SpeechPlayer player) {
        playerRef = new WeakReference<>(player);
        if (player != null) {
            player.setListener(this);
        }
    }

    public int getCatalogIndex() {
        return catalogIndex;
    }

    public Catalog getCurrentCatalog() {
        return getCatalog(catalogIndex);
    }

    @Nullable
    private Catalog getCatalog(int index) {
        if (catalogs != null && index >= 0 && index < catalogs.size()) {
            return catalogs.get(index);
        }
        return null;
    }

    /**
     * Uses the current catalog's TTS info when it has TTS. Otherwise it falls back to the first
     * catalog in list order that has TTS, and returns null when none does.
     */
    public TtsInfo getTtsInfo() {
        Catalog catalog = getCurrentCatalog();
        if (catalog != null && catalog.hasTts()) {
            return catalog.getTtsInfo();
        } else if (catalogs != null) {
            for (Catalog item : catalogs) {
                if (item != null && item.hasTts()) {
                    return item.getTtsInfo();
                }
            }
        }
        return null;
    }

    public int getDuration() {
        return getDurationAt(catalogIndex);
    }

    public int getDurationAt(int index) {
        if (isCurrentIndex(index) && playerRef != null && playerRef.get() != null) {
            return playerRef.get().getDuration();
        }
        return 0;
    }

    public int getPosition() {
        return getPositionAt(catalogIndex);
    }

    public int getPositionAt(int index) {
        if (isCurrentIndex(index) && playerRef != null && playerRef.get() != null) {
            return playerRef.get().getPosition();
        }
        return 0;
    }

    public void addListener(SpeechDataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SpeechDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * False at index 0 or -1. With 5 catalogs, index 3 gives true.
     */
    public boolean hasPrevious() {
        return catalogs != null && catalogIndex > 0 && catalogIndex < catalogs.size();
    }

    /**
     * Relies on playCatalog's bounds check, so at the first chapter this does nothing.
     */
    public void playPrevious() {
        playCatalog(catalogIndex - 1);
    }

    /**
     * With 5 catalogs, index 3 gives true, while index 4 (the last) and index -1 both give false.
     */
    public boolean hasNext() {
        return catalogs != null && catalogIndex >= 0 && catalogIndex < catalogs.size() - 1;
    }

    public void playNext() {
        playCatalog(catalogIndex + 1);
    }

    public void playCurrent() {
        playCatalog(catalogIndex);
    }

    /**
     * Out-of-range indexes and a missing catalog list are ignored. lastCatalog is read before
     * catalogIndex changes, so listen time is charged to the chapter being left. Listeners get
     * onCatalogChanged before any playback change, with the flag false when the same index is
     * chosen again.
     */
    public void playCatalog(int index) {
        if (index < 0 || catalogs == null || index >= catalogs.size()) return;
        Catalog lastCatalog = getCurrentCatalog();
        boolean isCatalogChanged = catalogIndex != index;
        catalogIndex = index;
        for (SpeechDataListener listener : listeners) {
            listener.onCatalogChanged(catalogIndex, isCatalogChanged);
        }

        // These checks use the new index. If its data is already loaded and playing, it is
        // paused. If it is paused, it is resumed, or listeners are told the privilege expired.
        if (isCurrentPlaying()) {
            pause();
        } else {
            if (isCurrentPaused()) {
                if (!hasTtsPrivilege()) {
                    notifyPrivilegeExpired();
                } else {
                    play();
                }
            } else {
                // Reported before stop(), since stop() sets -4.
                if (playState == 1) {
                    ListenTimeReporter.getInstance().report(lastCatalog);
                    ListenTimeReporter.getInstance().stopTiming();
                }
                stop();
                // Cleared so the index-based queries stop matching the old data while the new
                // chapter loads.
                currentData = null;
                onPlaybackStateChanged(-1);

                // On success playback starts from 0. If the privilege is missing it is paused at
                // once and listeners are told. A failure goes through onError with the API's code.
                SpeechApi.getInstance().loadSpeechData(catalogs.get(catalogIndex), new SpeechApi.SpeechLoadCallback() {
                    @Override
                    public void onSuccess(SpeechData data) {
                        startSpeech(data, 0);
                        if (!hasTtsPrivilege()) {
                            pause();
                            notifyPrivilegeExpired();
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        onError(error);
                    }
                });
            }
        }
    }

    public void prepareCurrent() {
        prepareCatalog(catalogIndex);
    }

    /**
     * Same selection and loading as playCatalog, but it never toggles. A paused chapter stays
     * paused, and without privilege it is paused again with a notice. A playing chapter gets
     * play() again. Anything else is stopped and loaded anew, which starts playback.
     */
    public void prepareCatalog(int index) {
        if (index < 0 || catalogs == null || index >= catalogs.size()) return;
        Catalog lastCatalog = getCurrentCatalog();
        boolean isCatalogChanged = catalogIndex != index;
        catalogIndex = index;
        for (SpeechDataListener listener: listeners) {
            listener.onCatalogChanged(catalogIndex, isCatalogChanged);
        }
        if (isCurrentPaused()) {
            if (!hasTtsPrivilege()) {
                pause();
                notifyPrivilegeExpired();
            }
        } else if (isCurrentPlaying()) {
            if (!hasTtsPrivilege()) {
                notifyPrivilegeExpired();
            } else {
                play();
            }
        } else {
            if (playState == 1) {
                ListenTimeReporter.getInstance().report(lastCatalog);
                ListenTimeReporter.getInstance().stopTiming();
            }
            stop();
            currentData = null;
            onPlaybackStateChanged(-1);

            SpeechApi.getInstance().loadSpeechData(catalogs.get(catalogIndex), new SpeechApi.SpeechLoadCallback() {
                @Override
                public void onSuccess(SpeechData data) {
                    startSpeech(data, 0);
                    if (!hasTtsPrivilege()) {
                        pause();
                        notifyPrivilegeExpired();
                    }
                }

                @Override
                public void onFailure(int error, String msg) {
                    onError(error);
                }
            });
        }
    }

    public void reloadFromPosition() {
        if(catalogIndex < 0 || catalogs == null || catalogIndex >= catalogs.size()) return;
        // Read before stop() and before currentData is cleared, because afterwards getPosition no
        // longer matches the index and returns 0. A position of 125000 is passed on unchanged as
        // the start time.
        final int position = getPosition();

        if (playState == 1) {
            ListenTimeReporter.getInstance().report(getCurrentCatalog());
            ListenTimeReporter.getInstance().stopTiming();
        }
        stop();

        currentData = null;
        onPlaybackStateChanged(-1);

        SpeechApi.getInstance().loadSpeechData(catalogs.get(catalogIndex), new SpeechApi.SpeechLoadCallback() {
            @Override
            public void onSuccess(SpeechData data) {
                startSpeech(data, position);
                if (!hasTtsPrivilege()) {
                    pause();
                    notifyPrivilegeExpired();
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                onError(error);
            }
        });
    }

    /**
     * Applies the index to both the bound chapter player and the sample player; either one may be
     * absent.
     */
    public void setSpeed(int speedIndex) {
        if (playerRef != null && playerRef.get() != null) {
            playerRef.get().setSpeed(speedIndex);
        }
        if (player != null) player.setSpeed(speedIndex);
    }

    /**
     * Empty ids and empty catalogs are ignored. Each catalog is renumbered to its list position
     * before the chapter for itemId is looked up, so the found index lines up with catalogIndex.
     */
    public void loadBook(String bookId, String itemId, ArrayList<Catalog> catalogs, boolean isCatalogPriority) {
        if (TextUtils.isEmpty(bookId) || catalogs == null || catalogs.isEmpty()) return;
        for (int i = 0; i < catalogs.size(); i++) {
            catalogs.get(i).setIndex(i);
        }
        int index = SpeechUtils.findChapterIndex(catalogs, itemId);
        // First book: select the chapter for itemId.
        if (this.bookId == null) {
            bookInfo = null;
            this.bookId = bookId;
            this.catalogs = catalogs;
            prepareCatalog(index);
        } else if (this.bookId.equals(bookId)) {
            this.bookId = bookId;
            this.catalogs = catalogs;
            // Same book: the list is replaced, but the current chapter is kept unless
            // isCatalogPriority asks for itemId's chapter.
            if (isCatalogPriority) {
                prepareCatalog(index);
            } else {
                prepareCatalog(catalogIndex);
            }
        } else {
            // Another book: its playback is stopped and its bookInfo dropped before the switch.
            stop();
            bookInfo = null;
            this.bookId = bookId;
            this.catalogs = catalogs;
            prepareCatalog(index);
        }
        // Runs after prepareCatalog, so the cover is filled in only if currentData already exists
        // when the query returns.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                bookInfo = DBManager.queryBookInfo(UserManager.getInstance().getUserId(), SpeechDataManager.this.bookId);
                if (bookInfo != null && currentData != null) {
                    currentData.coverImage = bookInfo.getCoverUrl();
                }
            }
        });
    }

    public boolean isLoaded() {
        return !TextUtils.isEmpty(bookId) && catalogs != null && catalogs.size() > 0;
    }

    public BookInfo2 getBookInfo() {
        if (TextUtils.isEmpty(bookId)) return null;
        return bookInfo;
    }

    public String getBookId() {
        return bookId;
    }

    public ArrayList<Catalog> getCatalogs() {
        return catalogs;
    }

    /**
     * Three sources are checked in order and the first true wins: an available privilege from
     * PrivilegeManager, a video privilege config with free TTS time -1, or a daily-first config
     * whose firstTimeTts is the string "-1". A null config at any step moves on to the next.
     */
    private boolean hasTtsPrivilege() {
        PrivilegeModel privilege = PrivilegeManager.getInstance().getTtsPrivilege();
        Logger2.debug("SpeechDataManager", "PrivilegeManager.getInstance().getTTS()=" + privilege, new Object[0]);
        if (privilege != null && privilege.available()) {
            return true;
        }
        VideoPrivilegeModel privilegeConfig = ReadingSettings.getVideoPrivilegeConfig();
        Logger2.debug("SpeechDataManager", "ABTestManager.getVideoPrivilege()=" + privilegeConfig, new Object[0]);
        if (privilegeConfig != null && privilegeConfig.getFreeTtsTime() == -1) {
            return true;
        }
        TtsDailyFirstModel ttsModelConfig = ReadingSettings.getTtsDailyFirstConfig();
        Logger2.debug("SpeechDataManager", "ABTestManager.getTTSDailyFirstConfig()=" + ttsModelConfig, new Object[0]);
        if (ttsModelConfig != null && "-1".equals(ttsModelConfig.firstTimeTts)) {
            return true;
        }
        Logger2.debug("SpeechDataManager", "No tts privilege", new Object[0]);
        return false;
    }

    /**
     * Reuses the sample player after stopping it, or creates a type 0 player on first use. It is
     * called from playExpiredSample's background thread.
     */
    private void initPlayer() {
        if (player != null) {
            player.stop();
        } else {
            player = PlayerFactory.createPlayer(getContext(), 0);
        }
    }

    /**
     * Extracts the tts_expired.mp3 asset off the main thread and builds unencrypted SpeechData
     * with the file URI as both main and backup URL. Playback is then posted to the foreground
     * after 50 ms through the sample player, bypassing SpeechService. Nothing plays if extraction
     * yields no file.
     */
    public void playExpiredSample() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                File file = SpeechUtils.extractAsset(getContext(), "tts_expired.mp3");
                if (file != null && file.exists()) {
                    final SpeechData data = new SpeechData();
                    data.mainUrl = Uri.fromFile(file).toString();
                    data.backupUrl = data.mainUrl;
                    data.isEncrypt = false;
                    data.encryptionKey = "";
                    initPlayer();
                    ThreadUtils.postInForeground(new Runnable() {
                        @Override
                        public void run() {
                            player.play(data, 0);
                        }
                    }, 50);
                }
            }
        });
    }

    /**
     * Stops only the sample player; chapter playback through SpeechService is not touched.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    private void notifyPrivilegeExpired() {
        Logger2.debug("SpeechDataManager", "onTTSPrivilegeExpired", new Object[0]);
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onPrivilegeExpired();
            }
        }
    }

    private void notifyPrivilegeGranted() {
        Logger2.debug("SpeechDataManager", "onGetTTSPrivilege", new Object[0]);
        for (SpeechDataListener listener : listeners) {
            if (listener != null) {
                listener.onPrivilegeGranted();
            }
        }
    }

    private void registerPrivilegeReceiver() {
        // Unregisters before registering, so constructing this twice does not register the same
        // receiver twice.
        unregisterPrivilegeReceiver();
        AppUtils.registerReceiver2(privilegeReceiver, "action_tts_privilege_update");
    }

    private void unregisterPrivilegeReceiver() {
        AppUtils.unregisterReceivers(new BroadcastReceiver[]{privilegeReceiver});
    }

    /**
     * Triggers privilegeReceiver, which reevaluates hasTtsPrivilege.
     */
    @SuppressWarnings("unused")
    public static void sendPrivilegeUpdate() {
        AppUtils.sendLocalBroadcast(new Intent("action_tts_privilege_update"));
    }

    /**
     * Logs a click with page reader and popup, the loaded book as parent_id and the position
     * argument as item_id.
     */
    public void reportAdClick(String group, String position, Activity activity) {
        EventReporter.report("click", new PageRecorder("reader", "popup", group, ReportHelper.getParentPage(activity, group)).addParam("parent_type", "novel").addParam("string", "audio_inspire_ad").addParam("parent_id", bookId).addParam("item_id", position));
    }

    /**
     * Only the first call of a day grants anything. It converts firstTimeTts minutes to seconds
     * and stores a local privilege plus a network add, both under the same fixed value: "30" gives
     * 1800 seconds. A null or non-numeric value fails parsing and leaves 0, and "-1" parses below
     * 1, so neither grants. The timestamp is refreshed and saved on every call.
     */
    public void grantDailyPrivilege() {
        int secondLeftTime = 0;
        if (!TimeUtils.isToday(lastClickTime)) {
            TtsDailyFirstModel ttsModelConfig = ReadingSettings.getTtsDailyFirstConfig();
            if (ttsModelConfig != null) {
                try {
                    secondLeftTime = Integer.parseInt(ttsModelConfig.firstTimeTts);
                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                }

            }
            Logger2.info("新的一天, leftTime: %1s", secondLeftTime);
            if (secondLeftTime > 0) {
                secondLeftTime *= 60;
                PrivilegeManager.getInstance().saveLocalPrivilege("6670010539353051907", secondLeftTime, "TTS权益", 0);
                try {
                    PrivilegeManager.getInstance().addPrivilege(Long.parseLong("6670010539353051907"), secondLeftTime);
                } catch (Exception e) {
                    Logger2.error("每日首次点击网络添加权益出错：%1s", e.getMessage());
                }
            }

        } else {
            Logger2.info("同一天，按旧逻辑");
        }
        lastClickTime = System.currentTimeMillis();
        LocalStorage.putObject("key_speech_last_click_time", lastClickTime, -1);
    }

    /**
     * The page data AudioActivity last prepared, if it is of this book; null otherwise.
     */
    public PageData getCachedPageData(String bookId) {
        // Dereferences pageData.bookInfo, so prepare must receive PageData whose bookInfo is set.
        return pageData != null && TextUtils.equals(bookId, pageData.bookInfo.bookId) ? pageData : null;
    }

    /**
     * Loads pageData's book at its current chapter (AudioActivity). A book that is already loaded
     * keeps its state; another book stops the one that plays. Playback starts only with autoPlay.
     */
    public void prepare(PageData data, boolean autoPlay) {
        pageData = data;
        // A new list holding the same Catalog objects. setIndex still changes those shared
        // objects, but the list order of data.catalogs is untouched.
        ArrayList<Catalog> list = new ArrayList<>(data.catalogs);
        // Same book already loaded: only with autoPlay, and when nothing is preparing, loading or
        // playing, is the current chapter started.
        if (isLoaded() && bookId.equals(data.bookInfo.bookId)) {
            if (autoPlay && !isActive()) {
                playCurrent();
            }
        } else if (autoPlay) {
            loadBook(data.bookInfo.bookId, data.chapterId, list, true);
        } else {
            // Another book without autoPlay: reset stops and clears everything, then the book is
            // selected without loading audio. playState stays -4 from stop(), so isPlayable is
            // false until a play call.
            reset();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setIndex(i);
            }
            bookId = data.bookInfo.bookId;
            catalogs = list;
            catalogIndex = SpeechUtils.findChapterIndex(list, data.chapterId);
        }
    }

    public boolean isBookPlaying(String bookId) {
        return TextUtils.equals(bookId, this.bookId) && isCurrentPlaying();
    }

    private interface InstanceHolder {
        SpeechDataManager instance = new SpeechDataManager();
    }

    /**
     * All callbacks come from this manager. State arguments use the playState codes, and
     * currentData may be null, for example while a chapter loads.
     */
    public interface SpeechDataListener {
        void onPrepared(SpeechData currentData);
        void onBufferProgress(SpeechData currentData, int percent);
        void onCompletion(SpeechData currentData);
        void onPlayStateChanged(SpeechData currentData, int lastState, int curState);
        void onError(SpeechData currentData, int errorCode);
        void onProgressUpdated(SpeechData currentData, int position, int duration);
        void onLoadStateChanged(int state);
        void onPrivilegeExpired();
        void onPrivilegeGranted();
        void onCatalogChanged(int catalogIndex, boolean isCatalogChanged);
    }
}
