/*
 * Shows one book's audio player screen. It gets its page data (book info, catalog,
 * recommendations) from the SpeechDataManager cache or, failing that, from a repository request.
 * It then binds the header, playback controls, option buttons and recommend list, and keeps them
 * current from player and sleep-timer callbacks. onCreate loads the data and registers both
 * listeners; onDestroy disposes every pending Rx request and removes both listeners. chapterId is
 * the shared state: the load paths set it, changeCatalog moves it, and every click handler reads
 * it for reports, dialogs and navigation.
 */
package com.bytedance.read.reader.speech;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.utils.ContextUtils;
import com.bytedance.read.base.utils.LogWrapper;
import com.bytedance.read.databinding.ActivityAudioBinding;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.speech.core.SpeechData;
import com.bytedance.read.reader.speech.core.SpeechSettings;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.reader.speech.core.progress.Progress;
import com.bytedance.read.reader.speech.dialog.CatalogDialog;
import com.bytedance.read.reader.speech.dialog.SpeedDialog;
import com.bytedance.read.reader.speech.dialog.TimerDialog;
import com.bytedance.read.reader.speech.repository.PageData;
import com.bytedance.read.reader.speech.repository.SpeechRepository;
import com.bytedance.read.reader.speech.repository.SpeechRepositoryImpl;
import com.bytedance.read.reader.speech.tts.TtsController;
import com.bytedance.read.reader.widget.AbstractionRenderer;
import com.bytedance.read.report.CurrentRecorder;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.DisposableUtils;
import com.bytedance.read.util.ImageUtils;
import com.bytedance.read.util.NavigationUtils;
import com.bytedance.read.util.ScreenUtils;
import com.bytedance.read.util.StatusBarUtils;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.XsScrollView;
import com.bytedance.read.widget.decoration.SpacingItemDecoration;
import com.bytedance.read.widget.dialog.options.OptionListener;
import com.bytedance.router.annotation.RouteUri;
import com.facebook.drawee.drawable.AutoRotateDrawable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Screen that plays one book's audio. It follows player events through SpeechDataManager.SpeechDataListener and
 * the sleep timer through a SpeechSettings.TimerListener, and keeps chapterId in step with the item
 * the player reports as current.
 */
@RouteUri
public class AudioActivity extends AbsActivity implements SpeechDataManager.SpeechDataListener {

    private static final String TAG = "AudioActivity";

    /**
     * Inflated binding for activity_audio; it is created first in onCreate because setupTitleBar
     * and every bind method read views through it.
     */
    private ActivityAudioBinding binding;

    /**
     * bookId comes from the launching intent, and an empty value ends the screen at once;
     * chapterId is filled in later by loadPageData and changeCatalog.
     */
    private String bookId = "";
    private String chapterId = "";
    /**
     * Passed to SpeechDataManager.prepare on both load paths to decide whether playback starts by
     * itself.
     */
    private boolean autoPlay = false;

    /**
     * Used on the network path of loadPageData and for recommend refreshes; cached page data
     * carries its own repository for the catalog refresh.
     */
    private SpeechRepository repository = new SpeechRepositoryImpl();
    /**
     * One handle per request kind, all disposed in onDestroy; shelfDisposable and
     * recommendDisposable also act as busy flags through DisposableUtils.isRunning, so a second
     * click during a request is ignored.
     */
    private Disposable pageDisposable;
    private Disposable catalogDisposable;
    private Disposable shelfDisposable;
    private Disposable shelfStateDisposable;
    private Disposable recommendDisposable;

    /**
     * Sleep-timer listener while registered, null otherwise; the null lets
     * unregisterPlayerListener run more than once.
     */
    private SpeechSettings.TimerListener progressListener;
    /**
     * True from the first user-made seek change until onStopTrackingTouch; meanwhile
     * onProgressUpdated drops player progress, so the thumb stays where the finger put it.
     */
    private boolean seeking = false;
    /**
     * Drawable used as the seek bar thumb, so the elapsed/total text moves with the thumb;
     * updateProgress rewrites its text.
     */
    private TimeLabel timeText = new TimeLabel("00/00:00/00");

    /**
     * Chooses what the shelf button does: open the bookshelf when true, start an add request when
     * false.
     */
    private boolean inBookshelf = false;
    private RecommendAdapter recommendAdapter;
    /**
     * Last catalog dialog opened; the catalog refresh result refreshes it only while it is
     * showing.
     */
    private CatalogDialog catalogDialog;
    /**
     * Receives the TTS privilege callbacks forwarded from onPrivilegeExpired and
     * onPrivilegeGranted.
     */
    private TtsController ttsController = new TtsController(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_audio);
        setupTitleBar();

        // Only bookId and autoPlay are read here; on an empty bookId the screen finishes before
        // any request or listener is set up.
        this.bookId = getIntent().getStringExtra("bookId");
        this.autoPlay = getIntent().getBooleanExtra("autoPlay", false);
        if (TextUtils.isEmpty(bookId)) {
            LogWrapper.error(TAG, "bookId is empty");
            finish();
            return;
        }
        LogWrapper.info(TAG, "onCreate bookId:%s, chapterId:%s, startPlay:%s", bookId, chapterId, autoPlay);
        // The data load starts before this screen is added as a SpeechDataListener and before the
        // timer listener is registered.
        loadPageData();
        SpeechDataManager.getInstance().addListener(this);
        registerPlayerListener();
    }

    private void refreshShelfState() {
        // Any earlier lookup is disposed first, so only the newest result sets the button text;
        // this runs on every loadPageData, retries included.
        DisposableUtils.dispose(shelfStateDisposable);
        shelfStateDisposable = BookshelfManager.getInstance().isBookInBookshelf(UserManager.getInstance().getUserId(), bookId).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean inBookshelf) throws Exception {
                        AudioActivity.this.inBookshelf = inBookshelf;
                        binding.titleBar.shelfButton.setText(getString(AudioActivity.this.inBookshelf
                                ? R.string.look_bookshelf : R.string.add_bookshelf));
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the requests first, so no subscriber touches the views of a destroyed activity,
        // then drops both listener registrations.
        disposeRequests();
        SpeechDataManager.getInstance().removeListener(this);
        unregisterPlayerListener();
    }

    private void disposeRequests() {
        DisposableUtils.dispose(pageDisposable);
        DisposableUtils.dispose(catalogDisposable);
        DisposableUtils.dispose(shelfDisposable);
        DisposableUtils.dispose(shelfStateDisposable);
        DisposableUtils.dispose(recommendDisposable);
    }

    /**
     * 1 shows the loader, 2 the content and 3 the error view; any other value leaves visibility as
     * it is.
     */
    private void showLoadState(int state) {
        switch (state) {
            case 1:
                binding.loadingView.setVisibility(View.VISIBLE);
                binding.contentLayout.setVisibility(View.GONE);
                binding.errorView.setVisibility(View.GONE);
                break;
            case 2:
                binding.loadingView.setVisibility(View.GONE);
                binding.contentLayout.setVisibility(View.VISIBLE);
                binding.errorView.setVisibility(View.GONE);
                break;
            case 3:
                binding.loadingView.setVisibility(View.GONE);
                binding.contentLayout.setVisibility(View.GONE);
                binding.errorView.setVisibility(View.VISIBLE);
                ((ImageView)binding.errorView.findViewById(R.id.image)).setImageResource(R.drawable.empty);
                ((TextView)binding.errorView.findViewById(R.id.text)).setText(R.string.data_request_error_retry);
                // Tapping the error view reruns loadPageData, which goes back to state 1 unless a
                // matching cache entry has appeared in the meantime.
                binding.errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPageData();
                    }
                });
                break;
        }
    }

    /**
     * There are two paths. A cached PageData for the same bookId is bound at once. Otherwise the
     * repository is queried on the io scheduler and the result is bound on the main thread. Both
     * paths set chapterId before binding, because bindHeader and bindPlayerControls look up the
     * catalog by it.
     */
    private void loadPageData() {
        PageData pageData = SpeechDataManager.getInstance().getCachedPageData(bookId);
        // The cache hit also needs the stored book id to match, so another book's data is never
        // shown.
        if (pageData != null && TextUtils.equals(bookId, pageData.bookInfo.bookId)) {
            try {
                LogWrapper.info(TAG, "use cached audio page info");
                // The chapter comes from the cached currentIndex. An index outside catalogs
                // throws, and the catch below finishes the screen.
                chapterId = pageData.catalogs.get(pageData.currentIndex).getChapterId();
                showLoadState(2);
                bindPageData(pageData);
                // The bound flag is set only on the network path, so the catalog refresh is
                // started only when no screen has already bound this data.
                if (!pageData.bound) {
                    observeCatalogRefresh(pageData.repository);
                }
                SpeechDataManager.getInstance().prepare(pageData, autoPlay);
            } catch (Throwable e) {
                LogWrapper.error(TAG, "init with cached audio page info error:" + e);
                finish();
            }
        } else {
            // Cache miss: the loader is shown until the request succeeds (state 2) or fails (state
            // 3, with retry on tap).
            showLoadState(1);
            pageDisposable = repository.loadPageData(bookId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<PageData>() {
                        @Override
                        public void accept(PageData pageData) throws Exception {
                            LogWrapper.info(TAG, "get page data, bookName:%s, genreType:%d catalogSize:%d",
                                    pageData.bookInfo.bookName, pageData.bookInfo.genreType, pageData.catalogs.size());
                            // On this path the chapter comes from the loaded data's chapterId
                            // field, not from currentIndex, and prepare runs before binding.
                            chapterId = pageData.chapterId;
                            showLoadState(2);
                            SpeechDataManager.getInstance().prepare(pageData, autoPlay);
                            bindPageData(pageData);
                            // Marks the data as bound; a later cached load of the same data then
                            // skips a second catalog refresh.
                            pageData.bound = true;
                            observeCatalogRefresh(repository);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            showLoadState(3);
                            LogWrapper.error(TAG, "get audio page info failed:" + e);
                        }
                    });
        }
        // Runs on both paths, even when the page request fails, so the shelf button text is
        // requested every time.
        refreshShelfState();
    }

    /**
     * The success value is not used. An open catalog dialog is told to refresh its data, and
     * failures are only logged.
     */
    private void observeCatalogRefresh(final SpeechRepository repo) {
        catalogDisposable = repo.refreshCatalogs().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (catalogDialog != null && catalogDialog.isShowing()) {
                            LogWrapper.info(TAG, "catalogDialog is showing, refresh data");
                            catalogDialog.refreshData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogWrapper.error(TAG, "refresh catalogs failed:" + e);
                    }
                });
    }

    /**
     * The order matters little for views but every step reads chapterId, so the callers set it
     * before calling this.
     */
    private void bindPageData(final PageData pageData) {
        bindHeader(pageData);
        bindPlayerControls(pageData);
        bindOptionControls(pageData);
        bindRecommendList(pageData);
    }


    /* header begin */

    private void bindHeader(final PageData pageData) {
        // The title bar colour changes only when the scroll crosses the top: white when leaving
        // y=0, light grey when returning to exactly 0.
        binding.scrollView.setScrollViewListener(new XsScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                if (oldY == 0 && scrollY != 0) {
                    binding.titleBar.getRoot().setBackgroundColor(getResources().getColor(R.color.white));
                } else if (oldY != 0 && scrollY == 0) {
                    binding.titleBar.getRoot().setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
                }
            }
        });
        binding.titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.titleBar.titleText.setText(pageData.bookInfo.bookName);
        binding.titleBar.shelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an add request is running, extra taps are dropped, so two add requests
                // never overlap.
                if (DisposableUtils.isRunning(shelfDisposable)) {
                    LogWrapper.info(TAG, "adding to shelf is requesting");
                    return;
                }
                if (inBookshelf) {
                    NavigationUtils.openBookshelf(AudioActivity.this,
                            new CurrentRecorder("SpeechActivity", "speech", "bookshelf"));
                } else {
                    addToBookshelf(pageData);
                }
            }
        });

        // Chapter name comes from the catalog entry for chapterId as it is at bind time;
        // changeCatalog updates it later.
        Catalog catalog = pageData.getCatalog(chapterId);
        binding.bookInfoLayout.chapterName.setText(catalog.getName());
        binding.bookInfoLayout.authorText.setText(pageData.bookInfo.author);
        binding.bookInfoLayout.categoryText.setText(pageData.bookInfo.category);
        ImageUtils.loadImage(binding.bookInfoLayout.coverImage, pageData.bookInfo.thumbUrl);
    }

    /**
     * On success the local flag and pageData.bookInfo.inBookshelf are both set, so later binds of
     * the same page data see it. The button text switches, a local broadcast goes out, and the add
     * is reported. On failure only a toast is shown and the state stays unchanged.
     */
    private void addToBookshelf(final PageData pageData) {
        shelfDisposable = BookshelfManager.getInstance().addToBookshelf(
                UserManager.getInstance().getUserId(), new String[]{bookId})
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                ToastUtils.showToast("加入书架成功");
                AppUtils.sendLocalBroadcast(new Intent("action_add_shelf_success"));
                inBookshelf = true;
                pageData.bookInfo.inBookshelf = 1;
                binding.titleBar.shelfButton.setText(R.string.look_bookshelf);
                SpeechReporter.reportAddShelf(AudioActivity.this, bookId, pageData.getCatalog(chapterId));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                ToastUtils.showToast("添加书架失败");
            }
        });
    }

    /* header end */


    /* player control begin */

    private void bindPlayerControls(final PageData pageData) {
        // Drag handling: user changes relabel the thumb and show a floating hint, and the seek is
        // sent once, on release.
        binding.controlLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private TextView hintView;

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Calls from updateProgress arrive with fromUser false and are skipped, so player
                // updates never move the hint or set seeking.
                if (!fromUser) {
                    return;
                }
                updateProgress(progress, bar.getMax());
                showHint(bar);
                seeking = true;
            }

            // Places the hint above the thumb centre in the window's decor view. For example, with
            // seekRect.left 40, thumb bounds 100..160 and a 282px hint (94dp at 3x), the left
            // margin is 40+160-141-30=29. The top sits 42dp above the bar, so the 36dp-high hint
            // leaves a 6dp gap.
            private void showHint(SeekBar bar) {
                Context context = bar.getContext();
                Rect thumbRect = bar.getThumb().getBounds();
                Rect seekRect = new Rect();
                bar.getGlobalVisibleRect(seekRect);

                int width = ScreenUtils.dpToPx(context, 94f);
                int height = ScreenUtils.dpToPx(context, 36f);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.setMargins(seekRect.left + thumbRect.right - (width / 2) - (thumbRect.width() / 2),
                        seekRect.top - ScreenUtils.dpToPx(context, 42f), 0, 0);

                // The hint view is built once per drag and reused across changes; hideHint clears
                // it, so the next drag builds a fresh one.
                if (hintView == null) {
                    hintView = new TextView(context);
                    hintView.setTextColor(getResources().getColor(R.color.white));
                    hintView.setTextSize(12f);
                    hintView.setGravity(Gravity.CENTER);
                    hintView.setBackground(getResources().getDrawable(R.drawable.bg_audio_seek_bar_hint));
                }

                hintView.setText(formatProgress(bar.getProgress(), bar.getMax()));
                FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                // If the hint is already attached, only its layout params move; otherwise it is
                // added to the decor view.
                if (decor.indexOfChild(hintView) != -1) {
                    hintView.setLayoutParams(params);
                } else {
                    decor.addView(hintView, params);
                }
            }

            private void hideHint() {
                FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                if (decor.indexOfChild(hintView) != -1) {
                    decor.removeView(hintView);
                }
                hintView = null;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The seek is sent only when a user change happened; a tap with no movement just
                // hides the hint. The bar value is passed as is, in the same units as the progress
                // the player reports.
                if (seeking) {
                    LogWrapper.info(TAG, "seek to:%d / %d", bar.getProgress(), bar.getMax());
                    SpeechDataManager.getInstance().seekTo((long) bar.getProgress());
                }
                seeking = false;
                hideHint();
            }
        });
        // On API 21 and newer the track is drawn whole under the thumb, with no gap cut around it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.controlLayout.seekBar.setSplitTrack(false);
        }
        // The time label becomes the thumb, and its offset is taken from TimeLabel.THUMB_OFFSET.
        binding.controlLayout.seekBar.setThumb(timeText);
        binding.controlLayout.seekBar.setThumbOffset(TimeLabel.THUMB_OFFSET);

        // The starting position comes from the saved Progress for this book and chapter, not from
        // the player.
        updateProgress(Progress.getProgress(bookId, chapterId), Progress.getDuration(bookId, chapterId));
        if (SpeechDataManager.getInstance().isBookPlaying(bookId)) {
            updatePlayIcon(true);
        } else {
            updatePlayIcon(false);
        }
        updateStepButtons();

        // The report uses the catalog for chapterId as it stands at click time; chapterId itself
        // changes later, through onCatalogChanged.
        binding.controlLayout.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWrapper.info(TAG, "click play prev");
                SpeechDataManager.getInstance().playPrevious();
                SpeechReporter.reportPlayAction(AudioActivity.this, bookId,
                        "play",
                        "item_switch",
                        pageData.getCatalog(chapterId));
            }
        });
        binding.controlLayout.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWrapper.info(TAG, "click play next");
                SpeechDataManager.getInstance().playNext();
                SpeechReporter.reportPlayAction(AudioActivity.this, bookId,
                        "play",
                        "item_switch",
                        pageData.getCatalog(chapterId));
            }
        });
        // The reported action is read before playCurrent runs, so it names what this click does:
        // pause if this book was playing, play otherwise.
        binding.controlLayout.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWrapper.info(TAG, "click toggle");
                SpeechReporter.reportPlayAction(AudioActivity.this, bookId,
                        SpeechDataManager.getInstance().isBookPlaying(bookId)
                                ? "pause" : "play",
                        "click_btn", pageData.getCatalog(chapterId));
                SpeechDataManager.getInstance().playCurrent();
            }
        });
    }

    /* player control end */


    /* option controls begin */

    private void bindOptionControls(final PageData pageData) {
        // Each tap builds a new TimerDialog.
        binding.controlLayout.timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimerDialog dialog = new TimerDialog(AudioActivity.this);
                dialog.setOptionListener(new OptionListener<Integer>() {
                    @Override
                    public void onSelected(String category, int index, Integer value) {
                        LogWrapper.info(TAG, "timer select index:%d value:%d", index, value);
                        // An empty category together with index -1 counts as no choice and is only
                        // reported. Otherwise the index is saved and the timer is started with the
                        // value. Value -1 shows the this-chapter label and value 0 restores the
                        // default text; other values get their text from the timer listener's
                        // ticks.
                        if (!TextUtils.isEmpty(category) || index != -1) {
                            SpeechSettings.getInstance().setTimerIndex(index);
                            SpeechSettings.getInstance().startTimer(value);
                            if (value == -1) {
                                showTimerText(getString(R.string.listen_this_chapter));
                            }
                            if (value == 0) {
                                resetTimerText();
                            }
                            SpeechReporter.reportTimer(AudioActivity.this, bookId, category,
                                    pageData.getCatalog(chapterId));
                        } else {
                            SpeechReporter.reportTimer(AudioActivity.this, bookId, category,
                                    pageData.getCatalog(chapterId));
                        }
                    }
                });
                dialog.show();
            }
        });

        // Sets the icon from the saved speed index before any dialog is opened.
        updateSpeedIcon();
        binding.controlLayout.speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedDialog dialog = new SpeedDialog(getActivity());
                dialog.setOptionListener(new OptionListener<Integer>() {
                    @Override
                    public void onSelected(String type, int index, Integer value) {
                        LogWrapper.info(TAG, "audio speed select index:%d", index);
                        // The same no-choice rule as the timer. The speed pushed to the player is
                        // read back from SpeechSettings after the index is stored, so the player
                        // and the icon use the same mapping.
                        if (!TextUtils.isEmpty(type) || index != -1) {
                            SpeechSettings.getInstance().setSpeedIndex(index);
                            SpeechDataManager.getInstance().setSpeed(SpeechSettings.getInstance().getSpeedValue());
                            updateSpeedIcon();
                            SpeechReporter.reportSpeed(AudioActivity.this, bookId, type, pageData.getCatalog(chapterId));
                        } else {
                            SpeechReporter.reportSpeed(AudioActivity.this, bookId, type, pageData.getCatalog(chapterId));
                        }
                    }
                });
                dialog.show();
            }
        });

        // The jump-to-reader button appears only for books SpeechUtils treats as TTS by genreType.
        // It opens the reader at the current chapterId and closes this screen.
        if (SpeechUtils.isTtsBook(pageData.bookInfo.genreType)) {
            binding.controlLayout.readerButton.setVisibility(View.VISIBLE);
            binding.controlLayout.readerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogWrapper.info(TAG, "tts jump to reader");
                    PageRecorder pageRecorder = new PageRecorder("SpeechActivity",
                            "speech", "reader", getPageRecorder());
                    NavigationUtils.openReader(AudioActivity.this, bookId, chapterId, pageRecorder);
                    finish();
                }
            });
        } else {
            binding.controlLayout.readerButton.setVisibility(View.GONE);
        }

        // The label shows the catalog count; the dialog is rebuilt on each tap with the current
        // chapterId and the shared catalogs list.
        binding.controlLayout.catalogButton.setText(getString(R.string.speech_chapter_count, pageData.catalogs.size()));
        binding.controlLayout.catalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catalogDialog = new CatalogDialog(AudioActivity.this,
                        pageData.catalogs, bookId, chapterId);
                catalogDialog.setListener(catalogListener);
                catalogDialog.show();
            }
        });
    }

    /**
     * A dialog pick goes through the same changeCatalog path as chapter changes reported by the
     * player.
     */
    private CatalogDialog.Listener catalogListener = new CatalogDialog.Listener() {
        @Override
        public void onCatalogSelected(Catalog catalog) {
            LogWrapper.info(TAG, "change catalog from dialog");
            changeCatalog(catalog);
        }
    };

    /* option controls end */


    /* recommend list begin */

    private void bindRecommendList(final PageData pageData) {
        // Waits for the first layout pass, so the renderer gets a measured text view; the listener
        // removes itself first, so it runs only once.
        binding.abstractLayout.abstractText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.abstractLayout.abstractText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                AbstractionRenderer renderer = new AbstractionRenderer(
                        binding.abstractLayout.abstractText, binding.abstractLayout.abstractMore);
                renderer.setText(pageData.bookInfo.abstraction);
            }
        });
        RecyclerView recommendList = binding.recommendLayout.recommendList;
        // Two-column vertical grid.
        recommendList.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false));
        SpacingItemDecoration gridDecoration = new SpacingItemDecoration(this,
                RecyclerView.VERTICAL, 100);
        int itemWidth = 150;
        // Horizontal item margin is half of what remains after 20dp padding on each side and two
        // 150dp items. For example, at 1080px and 3x density: (1080-120-900)/2=30px. Screens
        // narrower than 340dp give a negative value.
        int marginHor = (ScreenUtils.getScreenWidth(this) -
                ScreenUtils.dpToPx(this, 20 + 20) -
                ScreenUtils.dpToPx(this, itemWidth) * 2) / 2;
        gridDecoration.setItemMargin(marginHor);
        gridDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.vertical_divider_transparent_25));
        gridDecoration.setShowFirstDivider(false);
        gridDecoration.setShowLastDivider(false);
        recommendList.addItemDecoration(gridDecoration);

        recommendAdapter = new RecommendAdapter(recommendListener);
        recommendList.setAdapter(recommendAdapter);
        recommendList.setNestedScrollingEnabled(true);

        // The first list comes from the page data; refreshes reset the adapter from the same
        // field.
        recommendAdapter.setData(pageData.recommends);

        binding.recommendLayout.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a refresh is in flight. On success the emitted hasMore is
                // unused and the adapter is reset from pageData.recommends; failures are only
                // logged.
                if (DisposableUtils.isRunning(recommendDisposable)) {
                    LogWrapper.info(TAG, "refresh recommend list is requesting");
                    return;
                }
                LogWrapper.info(TAG, "click recommend changed");
                recommendDisposable = repository.refreshRecommends(pageData)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {

                            @Override
                            public void accept(Boolean hasMore) throws Exception {
                                recommendAdapter.setData(pageData.recommends);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                LogWrapper.error(TAG, "refresh recommend list error:" + e);
                            }
                        });

            }
        });
    }

    /**
     * Opens a new player screen for the tapped book with no chapter. It autoplays only if the
     * book's genre parses as an int and counts as TTS. A missing or non-numeric genre falls back
     * to false. This screen stays open.
     */
    private RecommendAdapter.ItemListener recommendListener = new RecommendAdapter.ItemListener() {
        @Override
        public void onItemClick(BookInfoResp item) {
            LogWrapper.info(TAG, "click recommend item:" + item);
            boolean isTTSBook = false;
            try {
                isTTSBook = SpeechUtils.isTtsBook(Integer.parseInt(item.getGenre()));
            } catch (Exception e) {
                // ignore
            }
            start(AudioActivity.this, item.getBookId(), "", isTTSBook);
        }
    };

    /* recommend list end */


    public String getBookId() {
        return bookId;
    }

    /**
     * --------------------------------------- action impl ---------------------------------------
     */

    public void onPlayStopped() {
        // Only the icon changes; the seek bar and chapter are left as they are.
        updatePlayIcon(false);
    }

    @Override
    public void onCatalogChanged(int currentIndex, boolean changed) {
        LogWrapper.info(TAG, "onItemChanged currentIndex=%d, changed=%s", currentIndex, changed);
        // Callbacks with changed false are ignored. The catalog comes from the manager's current
        // catalog, not from currentIndex.
        if (!changed) return;
        changeCatalog(SpeechDataManager.getInstance().getCurrentCatalog());
    }

    /**
     * Shared by player callbacks and dialog picks. A null catalog is ignored. Otherwise it updates
     * the step buttons, moves chapterId, reloads the saved progress, sends a local chapter_changed
     * broadcast with bookId and chapterId, and sets the chapter name. Any throw resets the bar to
     * 0/0, but chapterId may already hold the new value.
     */
    private void changeCatalog(final Catalog catalog) {
        if (catalog == null) {
            return;
        }
        updateStepButtons();
        try {
            chapterId = catalog.getChapterId();

            updateProgress(Progress.getProgress(bookId, chapterId), Progress.getDuration(bookId, chapterId));

            Intent intent = new Intent();
            intent.setAction("chapter_changed");
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapterId", chapterId);
            AppUtils.sendLocalBroadcast(intent);

            binding.bookInfoLayout.chapterName.setText(catalog.getName());
        } catch (Throwable e) {
            LogWrapper.error(TAG, "onItemChanged error:" + e);
            updateProgress(0, 0);
        }
    }


    @Override
    public void onLoadStateChanged(int state) {
        LogWrapper.info(TAG, "onLoadStateChanged state=%d", state);

        // 0 and 3 show the play icon, 1 the pause icon, 2 the spinner; other states leave the
        // button unchanged.
        switch (state) {
            case 0:
            case 3:
                updatePlayIcon(false);
                break;
            case 1:
                updatePlayIcon(true);
                break;
            case 2:
                showLoadingIcon();
                break;
        }
    }

    @Override
    public void onPlayStateChanged(SpeechData item, int oldState, int newState) {
        LogWrapper.info(TAG, "onPlaybackStateChanged oldState=" + oldState + ", newState=" + newState);
        // Negative states are mapped along with the others: -2 and 1 show pause, -1 shows the
        // spinner, and the rest listed show play. Unlisted states change nothing.
        switch (newState) {
            case -4:
            case -3:
            case 0:
            case 2:
            case 3:
                updatePlayIcon(false);
                break;
            case -2:
            case 1:
                updatePlayIcon(true);
                break;
            case -1:
                showLoadingIcon();
                break;
        }
    }

    @Override
    public void onPrepared(SpeechData item) {
        LogWrapper.info(TAG, "onPrepared");
        // The bar is reset to 0 over the new duration only when the timer state is not 0;
        // otherwise the saved progress stays on screen.
        if (SpeechSettings.getInstance().getTimerState() != 0) {
            updateProgress(0, SpeechDataManager.getInstance().getDuration());
        }
    }

    @Override
    public void onBufferProgress(SpeechData item, int buffered) {

    }

    @Override
    public void onProgressUpdated(SpeechData item, int progress, int duration) {
        // While the user drags, player progress is dropped, so the thumb stays under the finger.
        if (seeking) {
            return;
        }
        updateProgress(progress, duration);
    }

    @Override
    public void onCompletion(SpeechData item) {
        LogWrapper.info(TAG, "onCompletion");
        updatePlayIcon(false);
        // The bar is filled to the end (duration/duration), so it shows complete even if the last
        // progress tick came short of it.
        int duration = SpeechDataManager.getInstance().getDuration();
        updateProgress(duration, duration);
        // With timer state -1 the timer label goes back to its default text at chapter end.
        if (SpeechSettings.getInstance().getTimerState() == -1) {
            resetTimerText();
        }
    }

    @Override
    public void onError(SpeechData item, int errCode) {
        LogWrapper.error(TAG, "onError error=%d", errCode);
        // Error -404 gets its own message; every other code is shown in a generic message with the
        // number.
        if (errCode == -404) {
            ToastUtils.showToast("该章节音频暂未更新");
        } else {
            ToastUtils.showToast("播放异常 (" + errCode + ")");
        }
    }

    @Override
    public void onPrivilegeExpired() {
        LogWrapper.info(TAG, "onTTSPrivilegeExpired");
        ttsController.onPrivilegeExpired();
    }

    @Override
    public void onPrivilegeGranted() {
        LogWrapper.info(TAG, "onGetTTSPrivilege");
        ttsController.onPrivilegeGranted();
    }

    /**
     * ---------------------------------------- views impl ----------------------------------------
     */

    private void updateSpeedIcon() {
        // The index must lie within SpeechSettings.SPEED_ICONS.
        int index = SpeechSettings.getInstance().getSpeedIndex();
        binding.controlLayout.speedButton.setCompoundDrawablesWithIntrinsicBounds(0,
                SpeechSettings.SPEED_ICONS[index], 0, 0);
    }

    private void resetTimerText() {
        binding.controlLayout.timerButton.setText(R.string.speech_set_timer);
    }

    /**
     * Millis are turned into whole seconds by integer division before formatting, so 59999 ms
     * shows as 59 s.
     */
    public void showTimerRemaining(long millis) {
        binding.controlLayout.timerButton.setText(SpeechUtils.formatDuration(millis / 1000));
    }

    public void showTimerText(String timerText) {
        binding.controlLayout.timerButton.setText(timerText);
    }

    private void setupTitleBar() {
        // Padding is applied only when the translucent status bar was set. The top padding
        // includes the status bar height, so the bar's content sits below it. For example, 11dp is
        // 33px at 3x, and with a 72px status bar the top padding is 105px.
        if (StatusBarUtils.setTranslucentStatusBar(this, true)) {
            int leftRight = ScreenUtils.dpToPx(this, 20f);
            int top = ScreenUtils.dpToPx(this, 11f) + ScreenUtils.getStatusBarHeight(this);
            int bottom = ScreenUtils.dpToPx(this, 9f);
            binding.titleBar.getRoot().setPadding(leftRight, top, leftRight, bottom);
        }
    }

    private void showLoadingIcon() {
        // Each call wraps a new loading drawable that turns once per 1000 ms, replacing whatever
        // icon the button had.
        Drawable drawable = getResources().getDrawable(R.drawable.audio_icon_loading);
        AutoRotateDrawable autoRotateDrawable = new AutoRotateDrawable(drawable, 1000);
        binding.controlLayout.playButton.setImageDrawable(autoRotateDrawable);
    }

    private void updatePlayIcon(boolean playing) {
        // While playing, the button shows the pause icon, the action a tap would take.
        if (playing) {
            binding.controlLayout.playButton.setImageResource(R.drawable.audio_icon_pause);
        } else {
            binding.controlLayout.playButton.setImageResource(R.drawable.audio_icon_play);
        }
    }

    /**
     * Only the icons change to their disabled look; the click listeners stay and still call
     * playPrevious and playNext.
     */
    private void updateStepButtons() {
        if (SpeechDataManager.getInstance().hasPrevious()) {
            binding.controlLayout.prevButton.setImageResource(R.drawable.audio_icon_step_left);
        } else {
            binding.controlLayout.prevButton.setImageResource(R.drawable.audio_icon_step_left_dis);
        }

        if (SpeechDataManager.getInstance().hasNext()) {
            binding.controlLayout.nextButton.setImageResource(R.drawable.audio_icon_step_right);
        } else {
            binding.controlLayout.nextButton.setImageResource(R.drawable.audio_icon_step_right_dis);
        }
    }

    private String formatProgress(int progress, int maxProgress) {
        // Milliseconds are divided as ints before the long cast, so 65432 becomes 65 s; the total
        // is formatted the same way.
        return SpeechUtils.formatDuration((long) (progress / 1000)) + "/" + SpeechUtils.formatDuration((long) (maxProgress / 1000));
    }

    private void updateProgress(int progress, int maxProgress) {
        // The max is set before the progress, so a new position is not clamped by the old max. For
        // example, with an old max of 100, progress 5000 would stick at 100 if set first.
        binding.controlLayout.seekBar.setMax(maxProgress);
        binding.controlLayout.seekBar.setProgress(progress);

        String numText = formatProgress(progress, maxProgress);
        timeText.setText(numText);
    }


    /**
     * ----------------------------------------- progress listener -----------------------------------------
     */

    private void registerPlayerListener() {
        // Removes any earlier listener first, so repeated registration never leaves two listeners
        // ticking.
        unregisterPlayerListener();

        progressListener = new SpeechSettings.TimerListener() {
            @Override
            public void onTick(long millis) {
                showTimerRemaining(millis);
            }

            @Override
            public void onFinish() {
                resetTimerText();
            }
        };
        SpeechSettings.getInstance().addTimerListener(progressListener);
    }

    private void unregisterPlayerListener() {
        if (progressListener != null) {
            SpeechSettings.getInstance().removeTimerListener(progressListener);
            progressListener = null;
        }
    }

    /**
     * Puts bookId, chapterId and the autoplay flag into the intent under the keys onCreate reads
     * for bookId and autoPlay, then starts the screen through ContextUtils.
     */
    public static void start(Context context, String bookId, String chapterId, boolean startPlay) {
        Intent intent = new Intent(context, AudioActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("autoPlay", startPlay);
        ContextUtils.startActivity(context, intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the error and back paths, uses the slide-down exit animation.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_bottom_out_alpha);
    }

}
