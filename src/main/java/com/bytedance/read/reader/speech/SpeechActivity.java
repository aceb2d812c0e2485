/*
 * Runs the full-screen book-listening player. It takes a book id, chapter id and catalog list from
 * the launch intent, or falls back to the book already held by the SpeechDataManager singleton,
 * and asks that manager to load the book. The manager's callbacks then drive the seek bar, the
 * play/previous/next buttons, the chapter list and the sleep-timer label. User actions flow back
 * the other way: buttons, the seek bar and list rows call the manager, and the timer and settings
 * dialogs go through SpeechSettings. The catalog list passes from launch() to the activity through
 * LocalStorage, not intent extras. The manager listener and the timer callback are added in
 * onCreate and removed in onDestroy.
 */
package com.bytedance.read.reader.speech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.read.R;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.ad.exciting.video.inspire.InspireExtraModel;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.VideoPrivilegeModel;
import com.bytedance.read.base.transition.ActivityAnimType;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.reader.api.model.TtsInfo;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechData;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.speech.core.SpeechSettings;
import com.bytedance.read.reader.speech.dialog.SleepTimerDialog;
import com.bytedance.read.reader.speech.dialog.SpeechSettingsDialog;
import com.bytedance.read.reader.speech.floatview.FloatViewManager;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.bytedance.read.widget.list.BaseListAdapter;
import com.bytedance.read.widget.list.BaseViewHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书核心界面
 */
public class SpeechActivity extends AbsActivity implements SpeechDataManager.SpeechDataListener {

    private static final String TAG = "SpeechActivity";
    private static final String KEY_BOOK_ID = "key.book.id";
    /**
     * Despite its name, launch() stores the chapter id string under this key, and both readers
     * treat it as a chapter id.
     */
    private static final String KEY_CATALOG_INDEX = "key.catalog.index";
    private static final String KEY_CATALOG_LIST = "key.catalog.list";

    private ImageView backButton;
    private TextView exitButton;
    private SimpleDraweeView bookCover;
    private TextView bookNameView;
    private TextView toReaderView;
    private ListView catalogListView;
    /**
     * Rows are rebuilt by refreshCatalogList; at most the current chapter's row, and only if it
     * has TTS, uses the playing layout.
     */
    private CatalogAdapter catalogAdapter;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playToggleButton;
    private TextView setTimerView;
    private TextView settingsView;

    /**
     * 是否自动播放
     */
    private boolean autoPlay = false;

    /**
     * 用户手动拖动
     */
    private boolean userSeeking = false;

    /**
     * Used for the database query, the chapter_changed broadcast, opening the reader and click
     * reports.
     */
    private String bookId;
    /**
     * This is null or empty when the activity is started through launchLast; autoPlay then stays
     * false.
     */
    private String chapterId;
    /**
     * List positions match the manager's catalog index, so catalogs.get(getCatalogIndex()) looks
     * up the current chapter.
     */
    private ArrayList<Catalog> catalogs;

    /**
     * 免费听书权益过期
     */
    private boolean privilegeExpired = false;
    /**
     * Kept so a second expiry does not stack another dialog, and so onPrivilegeGranted can dismiss
     * it.
     */
    private Dialog privilegeDialog;
    /**
     * Held so the same instance can be removed from SpeechSettings later; a new anonymous instance
     * would not match.
     */
    private SpeechSettings.TimerListener sleepTimerCallback;

    /**
     * Handles a relaunch into the existing instance. It repeats onCreate's loading, with two
     * differences: it finishes when no catalog list can be found, and it starts playback exactly
     * when a chapter id was given.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() calls see the relaunch extras rather
        // than the first launch's.
        setIntent(intent);
        if (intent == null) {
            return;
        }
        String bookId = intent.getStringExtra(KEY_BOOK_ID);
        String chapterId = intent.getStringExtra(KEY_CATALOG_INDEX);

        ArrayList<Catalog> catalogs;
        // Without a book id, the activity reuses whatever book and catalogs the manager already
        // has. With one, it uses the list that launch() saved to LocalStorage.
        if (TextUtils.isEmpty(bookId)) {
            bookId = SpeechDataManager.getInstance().getBookId();
            if (!TextUtils.isEmpty(bookId)) {
                catalogs = SpeechDataManager.getInstance().getCatalogs();
            } else {
                catalogs = null;
            }
        } else {
            catalogs = loadSavedCatalogs();
        }

        if (TextUtils.isEmpty(bookId) || catalogs == null) {
            finish();
            return;
        }

        this.bookId = bookId;
        this.chapterId = chapterId;
        this.catalogs = catalogs;

        Logger2.info(TAG, "bookId=%s, chapterId=%s", bookId, chapterId);
        SpeechDataManager.getInstance().loadBook(bookId, chapterId, catalogs, !TextUtils.isEmpty(chapterId));
        // With null, the name shows "--" right away and the controls resync from the manager while
        // the database query runs.
        updateBookInfo(null);
        loadBookFromDb();
        refreshCatalogList();
        scrollToCurrentChapter();
    }

    @Override
    protected void onResume() {
        // Hides the floating player while this screen is in the foreground.
        FloatViewManager.getInstance().setVisible(false);
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentData();

        // Playback starts automatically only on a fresh start that names a chapter. After a
        // recreation, savedInstanceState is non-null, so reopening does not restart audio.
        if (TextUtils.isEmpty(chapterId)) {
            autoPlay = false;
        } else {
            autoPlay = savedInstanceState == null;
        }
        if (TextUtils.isEmpty(bookId)) {
            Logger2.info(TAG, "bookId is null or empty");
            finish();
            return;
        }

        // Paired with removeListener and unregisterSleepTimer in onDestroy.
        SpeechDataManager.getInstance().addListener(this);
        registerSleepTimer();

        // Views must exist before loadBook and updateBookInfo, because both paths write to the
        // seek bar and buttons.
        setContentView(R.layout.activity_speech);
        bindViews();

        Logger2.info(TAG, "bookId=%s, chapterId=%s", bookId, chapterId);
        SpeechDataManager.getInstance().loadBook(bookId, chapterId, catalogs, autoPlay);
        updateBookInfo(null);
        loadBookFromDb();
        refreshCatalogList();
        scrollToCurrentChapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeechDataManager.getInstance().removeListener(this);
        unregisterSleepTimer();
    }

    /**
     * Uses the same source rules as onNewIntent, but leaves catalogs null instead of finishing
     * when nothing is found.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        bookId = intent.getStringExtra(KEY_BOOK_ID);
        chapterId = intent.getStringExtra(KEY_CATALOG_INDEX);

        if (TextUtils.isEmpty(bookId)) {
            bookId = SpeechDataManager.getInstance().getBookId();
            if (!TextUtils.isEmpty(bookId)) {
                catalogs = SpeechDataManager.getInstance().getCatalogs();
            }
        } else {
            catalogs = loadSavedCatalogs();
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        // Back only closes the screen and leaves the manager's state as it is; the exit button
        // below resets the manager first.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exitButton = findViewById(R.id.tv_exit_speak);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechDataManager.getInstance().reset();
                finish();
            }
        });

        bookCover = findViewById(R.id.iv_book_cover);
        bookNameView = findViewById(R.id.tv_book_name);

        toReaderView = findViewById(R.id.tv_to_reader);
        toReaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookReader();
            }
        });

        catalogListView = findViewById(R.id.catalog_list_view);
        catalogAdapter = new CatalogAdapter(this);
        catalogListView.setAdapter(catalogAdapter);

        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_total_time);

        seekBar = findViewById(R.id.seek_bar);
        // While dragging, the time labels follow the thumb, and userSeeking blocks
        // onProgressUpdated from moving it back. The seek is sent once, on release.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                userSeeking = true;
                // For example, dragging to 90000 of a 300000 max makes the labels format 90 and
                // 300 seconds.
                setCurrentTime(progress);
                setTotalTime(seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A touch that never changed the progress leaves userSeeking false and sends no
                // seek.
                if (userSeeking) {
                    SpeechDataManager.getInstance().seekTo(seekBar.getProgress());
                }
                userSeeking = false;
            }
        });

        prevButton = findViewById(R.id.iv_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechDataManager.getInstance().playPrevious();
            }
        });
        nextButton = findViewById(R.id.iv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechDataManager.getInstance().playNext();
            }
        });
        playToggleButton = findViewById(R.id.iv_toggle);
        playToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is computed before playCurrent runs: "pause" when the manager is
                // active, otherwise "play", so it names the action the tap performs.
                reportClick("click", "audio",
                        SpeechDataManager.getInstance().isActive() ? "pause" : "play");
                SpeechDataManager.getInstance().playCurrent();
            }
        });

        setTimerView = findViewById(R.id.tv_set_timer);
        setTimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimerDialog();
            }
        });

        settingsView = findViewById(R.id.tv_settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog();
            }
        });
    }

    /**
     * Opens the reader at the chapter now playing and closes this screen without a transition
     * animation.
     */
    private void openBookReader() {
        PageRecorder pageRecorder = new PageRecorder(TAG, "speech", "reader", getPageRecorder());
        String chapterId = "";

        // If catalogs is null or the index is out of range, the exception is swallowed and the
        // reader opens with an empty chapter id.
        try {
            chapterId = catalogs.get(SpeechDataManager.getInstance().getCatalogIndex())
                               .getChapterId();
        } catch (Exception e) {
            // ignore
        }
        ReaderNavigator.openReader(this, bookId, chapterId, pageRecorder);
        ActivityAnimType.NO_ANIM.finish(this);
    }

    private void showTimerDialog() {
        SleepTimerDialog dialog = new SleepTimerDialog(this);
        dialog.setListener(new SleepTimerDialog.SleepTimerListener() {
            @Override
            public void onTimerSelected(int minutes) {
                SpeechSettings.getInstance().startTimer(minutes);
                // Choosing 0 also restores the default label here, because no countdown will run
                // to replace the shown time.
                if (minutes == 0) {
                    resetTimerText();
                }
            }
        });
        dialog.show();
    }

    private void showSettingsDialog() {
        TtsInfo ttsInfo = SpeechDataManager.getInstance().getTtsInfo();
        SpeechSettingsDialog settingsDialog = new SpeechSettingsDialog(getActivity(), ttsInfo);
        settingsDialog.setListener(new SpeechSettingsDialog.SpeechSettingsListener() {
            @Override
            public void onConfirm(boolean speakerChanged) {
                // Playback is reloaded from the current position only when the speaker changed;
                // other confirmed settings do not reload it.
                if (speakerChanged) {
                    SpeechDataManager.getInstance().reloadFromPosition();
                }
            }
        });
        settingsDialog.show();
    }

    private void loadBookFromDb() {
        // The database query runs off the UI thread, and the result is posted back to it. A book
        // not found in the database arrives as null and keeps the placeholders.
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                final BookInfo2 book = DBManager.queryBookInfo(UserManager.getInstance().getUserId(),
                        bookId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBookInfo(book);
                    }
                });
            }
        });
    }

    /**
     * Besides name and cover, this resyncs progress, previous/next enablement and the play icon
     * from the manager, so each call doubles as a full control refresh.
     */
    private void updateBookInfo(BookInfo2 bookInfo) {
        if (bookInfo == null) {
            bookNameView.setText("--");
            ImageLoader.display(bookCover, "");
        } else {
            bookNameView.setText(bookInfo.getBookName());
            ImageLoader.display(bookCover, bookInfo.getCoverUrl());
        }
        updateProgress(SpeechDataManager.getInstance().getPosition(),
                SpeechDataManager.getInstance().getDuration());
        updatePrevState();
        updateNextState();
        updatePlayToggle(SpeechDataManager.getInstance().isActive());
    }

    /**
     * Previous/next enablement is refreshed on every call. The list, scroll position, progress and
     * broadcast change only when the flag says the chapter really changed.
     */
    @Override
    public void onCatalogChanged(int catalogIndex, boolean catalogChangedFlag) {
        Logger2.info(TAG, "onItemChanged index=%d, isChanged=%b", catalogIndex, catalogChangedFlag);
        updateNextState();
        updatePrevState();
        if (!catalogChangedFlag) {
            return;
        }

        refreshCatalogList();
        smoothScrollToChapter(catalogIndex);

        // Clears the bar to 0/0, since the manager has not yet reported the new chapter's
        // duration.
        updateProgress(0, 0);

        // Sends a local chapter_changed broadcast with the book and chapter ids. If catalogs is
        // null or the index is out of range, the exception is swallowed and nothing is sent.
        try {
            Intent intent = new Intent();
            intent.setAction("chapter_changed");
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapterId", catalogs.get(catalogIndex).getChapterId());
            AppUtils.sendLocalBroadcast(intent);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onLoadStateChanged(int loadState) {
        Logger2.info(TAG, "onLoadStateChanged state=%d", loadState);
        // Only load state 2 shows the rotating thumb; every other value restores the static one.
        if (loadState != 2) {
            setThumbLoading(false);
        } else {
            setThumbLoading(true);
        }
    }

    @Override
    public void onPlayStateChanged(SpeechData speechData, int oldState, int newState) {
        Logger2.info(TAG, "onPlaybackStateChanged oldState=" + oldState + ", newState=" + newState);

        // Negative codes apply their UI updates directly. Codes 0, 1 and 2 apply the same updates
        // as -4, -2 and -3 respectively, but skip them when arriving from that paired code, since
        // the UI already matches. Code 3 skips repeats, and unlisted codes change nothing.
        switch (newState) {
            case -4:
                setThumbLoading(false);
                updatePlayToggle(false);
                refreshPlayingItem();
                break;
            case -3:
                setThumbLoading(false);
                updatePlayToggle(false);
                refreshPlayingItem();
                break;
            case -2:
                updatePlayToggle(true);
                refreshPlayingItem();
                break;
            case -1:
                setThumbLoading(true);
                updatePlayToggle(true);
                refreshPlayingItem();
                break;
            case 0:
                // For example, going from -4 to 0 changes nothing, while going from 1 to 0 clears
                // loading and shows the play icon.
                if (oldState != -4) {
                    setThumbLoading(false);
                    updatePlayToggle(false);
                    refreshPlayingItem();
                }
                break;
            case 1:
                if (oldState != -2) {
                    updatePlayToggle(true);
                    refreshPlayingItem();
                }
                break;
            case 2:
                if (oldState != -3) {
                    setThumbLoading(false);
                    updatePlayToggle(false);
                    refreshPlayingItem();
                }
                break;
            case 3:
                if (oldState != 3) {
                    setThumbLoading(false);
                    updatePlayToggle(false);
                    refreshPlayingItem();
                }
                break;
        }
    }

    @Override
    public void onPrepared(SpeechData speechData) {
        Logger2.info(TAG, "onPrepared");
        setThumbLoading(false);
        updatePlayToggle(SpeechDataManager.getInstance().isActive());

        if (SpeechSettings.getInstance().isAutoPlayNext()) {
            updateProgress(0, SpeechDataManager.getInstance().getDuration());
        }
    }

    @Override
    public void onProgressUpdated(SpeechData speechData, int progress, int duration) {
        // Ignored while the user drags, so the thumb and labels stay where the finger put them.
        if (userSeeking) {
            return;
        }
        updateProgress(progress, duration);
        // When the timer state is -1, the timer label counts down the rest of the current chapter.
        // For example, duration 300000 and progress 120000 leave 180000 ms, which is shown as 180
        // seconds.
        if (SpeechSettings.getInstance().getTimerState() == -1) {
            setTimeText(setTimerView, duration - progress);
        }
    }

    @Override
    public void onBufferProgress(SpeechData speechData, int percent) {
        // ignore
    }

    @Override
    public void onCompletion(SpeechData speechData) {
        Logger2.info(TAG, "onCompletion");
        setThumbLoading(false);
        updatePlayToggle(false);

        int duration = SpeechDataManager.getInstance().getDuration();
        // Fills the bar completely by using the duration as both position and max.
        updateProgress(duration, duration);
        if (SpeechSettings.getInstance().getTimerState() == -1) {
            resetTimerText();
        }
    }

    @Override
    public void onError(SpeechData speechData, int error) {
        Logger2.info(TAG, "onError error=%d", error);
        // Error -404 gets its own message; any other code is shown inside a generic playback-error
        // toast.
        if (error == -404) {
            ToastUtils.showToast("该章节音频暂未更新");
        } else {
            ToastUtils.showToast("播放异常 (" + error + ")");
        }
    }

    /**
     * Shows a single rewarded-video offer. The expired flag is set even when the dialog is already
     * up, so a later grant still restarts playback.
     */
    @Override
    public void onPrivilegeExpired() {
        Logger2.info(TAG, "onTTSPrivilegeExpired");
        privilegeExpired = true;
        if (privilegeDialog != null && privilegeDialog.isShowing()) {
            return;
        }

        privilegeDialog = new ConfirmDialogBuilder(this).
                setTitle("看视频可免费听书" + InspireAdManager.getInstance().getTtsFreeMinutes() + "分钟")
                .setConfirmButtonRes(R.string.watch_video, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRecorder recorder = ReportHelper.getPageRecorder((Object) SpeechActivity.this);
                        // The chapter number passed to the ad is 1-based: current index 4 is sent
                        // as "5".
                        InspireExtraModel model = new InspireExtraModel(recorder, chapterId,
                                String.valueOf(SpeechDataManager.getInstance().getCatalogIndex() + 1));
                        InspireAdManager.getInstance()
                                .showInspireAd(getActivity(), model, "audio", "tts",
                                        new InspireAdManager.RewardCallback() {
                                            @Override
                                            public void onReward(boolean isVerify) {
                                                // If the settings hold no privilege config, a
                                                // default VideoPrivilegeModel(5, 5) is used.
                                                VideoPrivilegeModel priv = ReadingSettings.getVideoPrivilegeConfig();
                                                if (priv == null) {
                                                    Logger2.warn("通过AB获取的权益为空");
                                                    priv = new VideoPrivilegeModel(5, 5);
                                                }
                                                // Converts the configured free minutes to seconds;
                                                // for example, 5 minutes gives 300 seconds, which
                                                // are granted under the fixed id below.
                                                int seconds = 60 * priv.getFreeTtsTime();

                                                PrivilegeManager.getInstance()
                                                                .addPrivilege(
                                                                        Long.parseLong("6670010539353051907"),
                                                                        seconds);
                                            }
                                        });
                        // The ad click is reported as "ad" on accept and as "later" on refusal,
                        // both with the current chapter id.
                        SpeechDataManager.getInstance().reportAdClick("ad", chapterId, SpeechActivity.this);
                    }
                })
                .setCancelButtonRes(R.string.refuse_watch_video, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeechDataManager.getInstance().reportAdClick("later", chapterId, SpeechActivity.this);
                    }
                }).show();

        // The listener is attached after show() and runs for every dismissal, including the one
        // made in onPrivilegeGranted, and each run stops the player.
        privilegeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SpeechDataManager.getInstance().stopPlayer();
            }
        });
    }

    @Override
    public void onPrivilegeGranted() {
        Logger2.info(TAG, "onGetTTSPrivilege");
        // Dismissal is wrapped so any exception it throws is swallowed rather than aborting the
        // rest of this callback.
        if (privilegeDialog != null && privilegeDialog.isShowing()) {
            try {
                privilegeDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }

        // The current chapter is prepared again only if this activity saw an expiry; the flag is
        // then cleared so a repeated grant does nothing.
        if (privilegeExpired) {
            SpeechDataManager.getInstance().prepareCurrent();
        }

        privilegeExpired = false;
    }

    public void setThumbLoading(boolean isLoading) {
        // When the thumb is already rotating, another loading request returns early instead of
        // replacing the drawable and restarting its rotation.
        if (seekBar.getThumb() instanceof AutoRotateDrawable && isLoading) {
            return;
        }
        final int thumbDrawableId;
        if (isLoading) {
            thumbDrawableId = R.drawable.speech_seek_thumb_loading;
        } else {
            thumbDrawableId = R.drawable.speech_seek_thumb;
        }
        Drawable thumbDrawable = getResources().getDrawable(thumbDrawableId);
        if (isLoading) {
            // Wraps the loading drawable in a Fresco AutoRotateDrawable with interval 1000, so it
            // spins while buffering.
            thumbDrawable = new AutoRotateDrawable(thumbDrawable, 1000);
        }
        seekBar.setThumb(thumbDrawable);
    }

    public void setCurrentTime(int millis) {
        setTimeText(currentTimeView, millis);
    }

    public void setTotalTime(int millis) {
        setTimeText(totalTimeView, millis);
    }

    /**
     * Integer division turns milliseconds into whole seconds before formatting, so 1999 ms becomes
     * 1.
     */
    public void setTimeText(TextView textView, long millis) {
        textView.setText(SpeechUtils.formatDuration(millis / 1000));
    }

    public void updateProgress(int position, int duration) {
        setCurrentTime(position);
        setTotalTime(duration);
        // The max is set before the progress because SeekBar clamps progress to the current max.
        // With an old max of 0, a progress of 5000 would otherwise be stored as 0.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
    }

    private void updatePrevState() {
        prevButton.setEnabled(SpeechDataManager.getInstance().hasPrevious());
    }

    private void updateNextState() {
        nextButton.setEnabled(SpeechDataManager.getInstance().hasNext());
    }

    private void updatePlayToggle(boolean isPlaying) {
        if (isPlaying) {
            playToggleButton.setImageResource(R.drawable.speech_pause);
        } else {
            playToggleButton.setImageResource(R.drawable.speech_play);
        }
    }

    /**
     * Selects the manager's current chapter now, then again 100 ms later with whatever index the
     * manager holds at that time.
     */
    private void scrollToCurrentChapter() {
        selectChapter(SpeechDataManager.getInstance().getCatalogIndex());
        catalogListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectChapter(SpeechDataManager.getInstance().getCatalogIndex());
            }
        }, 100);
    }

    private void selectChapter(int index) {
        // Out-of-range indexes, such as -1 before a chapter is known, are ignored instead of being
        // passed to the list.
        if (index < 0 || index >= catalogAdapter.getCount()) {
            return;
        }
        catalogListView.setSelection(index);
    }

    private void smoothScrollToChapter(int index) {
        if (index < 0 || index >= catalogAdapter.getCount()) {
            return;
        }

        // Rows more than 10 away from the first visible one are reached by jumping; closer rows
        // scroll smoothly. For example, first visible 3 and target 20 gives a difference of 17, so
        // the list jumps.
        final int first = catalogListView.getFirstVisiblePosition();
        final int diff = Math.abs(index - first);
        if (diff > 10) {
            catalogListView.setSelection(index);
        } else {
            catalogListView.smoothScrollToPosition(index);
        }
    }

    /**
     * Rebuilds every row from catalogs and stamps each catalog with its list position. Row clicks
     * later pass that index to playCatalog. It returns early until bindViews has created the
     * adapter.
     */
    private void refreshCatalogList() {
        if (catalogAdapter == null) {
            return;
        }
        // Locks the same adapter monitor that refreshPlayingItem uses.
        synchronized (catalogAdapter) {
            catalogAdapter.refreshItem();
            if (catalogs != null) {
                for (int i = 0; i < catalogs.size(); i++) {
                    Catalog catalog = catalogs.get(i);
                    catalog.setIndex(i);
                    // The playing layout is used only when the chapter is the manager's current
                    // one and has TTS; otherwise the normal row is used.
                    if (catalog.hasTts() && SpeechDataManager.getInstance().getCatalogIndex() == i) {
                        catalogAdapter.addItem(1, catalog);
                    } else {
                        catalogAdapter.addItem(0, catalog);
                    }
                }
            }
            catalogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only rebinds the first visible row whose tag is a PlayingViewHolder, to start or pause its
     * animation; an off-screen playing row is left alone.
     */
    private void refreshPlayingItem() {
        if (catalogAdapter == null) {
            return;
        }
        synchronized (catalogAdapter) {
            int count = catalogListView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = catalogListView.getChildAt(i);
                if (view == null) {
                    continue;
                }
                Object tag = view.getTag();
                if (tag instanceof CatalogAdapter.PlayingViewHolder) {
                    CatalogAdapter.PlayingViewHolder holder = (CatalogAdapter.PlayingViewHolder) tag;
                    holder.refresh();
                    break;
                }
            }
        }
    }

    private void resetTimerText() {
        setTimerView.setText(R.string.speech_set_timer);
    }

    /**
     * Any earlier callback is removed first, so repeated registration never leaves two listeners
     * updating the label.
     */
    private void registerSleepTimer() {
        unregisterSleepTimer();
        sleepTimerCallback = new SpeechSettings.TimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the remaining sleep-timer time in the timer label.
                setTimeText(setTimerView, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                resetTimerText();
            }
        };
        SpeechSettings.getInstance().addTimerListener(sleepTimerCallback);
    }

    private void unregisterSleepTimer() {
        if (sleepTimerCallback != null) {
            SpeechSettings.getInstance().removeTimerListener(sleepTimerCallback);
            sleepTimerCallback = null;
        }
    }

    /**
     * 打开听书
     */
    public static void launch(Context context, String bookId, String chapterId, List<Catalog> catalogs) {
        // The catalog list goes to LocalStorage instead of the intent. NEW_TASK lets callers that
        // are not activities start the screen, and the slide transition is applied only when the
        // caller is an Activity.
        Intent intent = new Intent(context, SpeechActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_BOOK_ID, bookId);
        intent.putExtra(KEY_CATALOG_INDEX, chapterId);
        saveCatalogs(catalogs);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        }
    }

    /**
     * 最近一次的听书
     */
    public static void launchLast(Context context) {
        // Carries no extras, so the activity falls back to the manager's current book and, having
        // no chapter id, does not auto-play.
        Intent intent = new Intent(context, SpeechActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        }
    }

    /**
     * Any storage exception yields null; onNewIntent then finishes, and onCreate keeps catalogs
     * null.
     */
    public static ArrayList<Catalog> loadSavedCatalogs() {
        try {
            return LocalStorage.get("0",
                    KEY_CATALOG_LIST);
        } catch (Exception e) {
            // ignore
            return null;
        }
    }

    /**
     * Copies the list into a new ArrayList. A null list makes that constructor throw, the
     * exception is ignored, and whatever list was stored before stays in place.
     */
    public static void saveCatalogs(List<Catalog> catalogs) {
        try {
            LocalStorage.put("0", KEY_CATALOG_LIST,
                    new ArrayList<>(catalogs), -1);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Item type 0 is a normal chapter row and type 1 the playing row, matching the types chosen in
     * refreshCatalogList.
     */
    private class CatalogAdapter extends BaseListAdapter<Catalog> {

        public CatalogAdapter(Context context) {
            super(context);
            addItemLayout(0, R.layout.holder_speech_catalog_item);
            addItemLayout(1, R.layout.holder_speech_playing_item);
        }

        @Override
        protected BaseViewHolder createViewHolder(int type, View itemView) {
            // Any type other than 1 falls back to the normal row holder.
            if (type == 1) {
                return new PlayingViewHolder(itemView);
            } else {
                return new CatalogViewHolder(itemView);
            }
        }

        private class CatalogViewHolder extends BaseViewHolder<Catalog> {

            protected TextView titleView;

            public CatalogViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) findViewById(R.id.tv_name);
            }

            /**
             * Chapters without TTS are drawn at 35% opacity but stay clickable. A click plays the
             * catalog index stamped by refreshCatalogList.
             */
            @Override
            public void bind(final Catalog catalog, int position) {
                titleView.setText(catalog.getName());
                itemView.setAlpha(catalog.hasTts() ? 1f : 0.35f);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeechDataManager.getInstance().playCatalog(catalog.getIndex());
                    }
                });
            }
        }

        private class PlayingViewHolder extends CatalogViewHolder {

            private LottieAnimationView lottieView;

            public PlayingViewHolder(View itemView) {
                super(itemView);
                lottieView = (LottieAnimationView) findViewById(R.id.lav_playing);
            }

            /**
             * The Lottie animation plays while the manager is active and pauses otherwise. The
             * null check covers a layout without that view.
             */
            @Override
            public void bind(Catalog catalog, int position) {
                if (lottieView != null) {
                    if (SpeechDataManager.getInstance().isActive()) {
                        lottieView.playAnimation();
                    } else {
                        lottieView.pauseAnimation();
                    }
                }

                super.bind(catalog, position);
            }

            /**
             * Rebinds with the holder's own data and position, so the animation updates without
             * touching the adapter.
             */
            public void refresh() {
                bind((Catalog) getData(), getPosition());
            }
        }
    }

    /**
     * Reports a click with book ids; the chapter id and a 1-based rank are added only when the
     * manager has a current catalog.
     */
    private void reportClick(String eventName, String module, String page) {
        PageRecorder pageRecorder =
                new PageRecorder("reader", module, page, ReportHelper.getPageRecorder((Object) this));
        pageRecorder.addParam("parent_type", "novel");
        pageRecorder.addParam("parent_id", bookId);

        Catalog catalog = SpeechDataManager.getInstance().getCurrentCatalog();
        if (catalog != null) {
            pageRecorder.addParam("item_id", catalog.getChapterId());
            pageRecorder.addParam("rank", catalog.getIndex() + 1);
        }
        EventReporter.report(eventName, pageRecorder);
    }
}
