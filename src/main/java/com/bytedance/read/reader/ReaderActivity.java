/*
 * Hosts the book reader: it loads the first page and catalog for the book id from the launch
 * intent, shows pages through a FramePager whose frame data is a ChapterPager, and keeps a catalog
 * drawer in sync. Page changes, setting changes and chapter jumps arrive as local broadcasts on
 * readerReceiver, which routes each action to a handler that saves progress, reports reading time,
 * re-applies theme or reloads the current page. The three reload handlers share pageSubscription,
 * so a newer reload disposes the older one. Reading time is measured by pageTimer between
 * onResume, chapter changes and onPause. The screen-timeout helper restarts on touches and
 * volume-key page turns.
 */
package com.bytedance.read.reader;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.read.R;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.app.PermissionDialog;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.transition.ActivityAnimType;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.util.DensityUtils;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.base.util.ThreadUtils;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.pages.record.ReadRecordManager;
import com.bytedance.read.polaris.progress.ReadingProgressOverlay;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.ad.front.FrontAdInterceptPageData;
import com.bytedance.read.reader.ad.front.FrontChapterAdManager;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.SinglePageData;
import com.bytedance.read.reader.pager.ChapterPager;
import com.bytedance.read.reader.pager.FramePager;
import com.bytedance.read.reader.pager.PagerClickListener;
import com.bytedance.read.reader.pager.PagerFirstFinalListener;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.PageTimer;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.report.StayPageRecorder;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ErrorCodeUtils;
import com.bytedance.read.util.ImpressionUtils;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.ad.utils.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@RouteUri
public class ReaderActivity extends AbsActivity {
  /**
   * Book being read, taken from the "bookId" intent extra; it scopes every progress, catalog, ad
   * and report call.
   */
  private String bookId;
  /**
   * Chapter whose reading time is being measured; it stays null until the first page-changed
   * broadcast, and a null or empty value makes reportReadTime do nothing.
   */
  private String lastChapterId;

  private DrawerLayout drawerLayout;
  private FramePager pager;
  private View eyeProtectionView;

  private CatalogAdapter catalogAdapter;
  private ListView catalogListView;

  /**
   * Wraps the CatalogManager that owns the catalog list; getSource() is shared with ChapterPager,
   * the menu dialog, the adapter and ReaderTracker.
   */
  private ReaderPageHelper catalogManager;

  /**
   * Elapsed-realtime timestamp taken at the start of onCreate and handed to the first ChapterPager
   * as its first-enter time.
   */
  private long startTime;

  /**
   * Latest reload started by a text-size, turn-type or ad-privilege change; it is disposed before
   * a new reload and in onDestroy, so only the newest reload can jump the pager.
   */
  private Disposable pageSubscription;

  /**
   * Subscription of the first-page load, disposed in onDestroy; a retry from the error view
   * replaces it.
   */
  private Disposable firstPageSubscription;

  private final int defaultFlag = 1;

  /**
   * Timer read by trackReadTime and onPause; onResume starts it again after each pause.
   */
  private PageTimer pageTimer = new PageTimer();

  /**
   * Result of PrivilegeManager.isReadEndBook for this book, read once in onCreate and later passed
   * to resolveAdAction.
   */
  private boolean isCollected = false;

  /**
   * Builds the views, applies the stored reader settings, wires listeners and receivers, then
   * starts the asynchronous first-page load. setupDrawer must run before loadCatalog because both
   * the load callback and the catalog-update runnable write to catalogAdapter.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    PageInstrumentation.onAction("com.bytedance.read.reader.ReaderActivity", "onCreate");
    ActivityInstrumentation.onTrace("com.bytedance.read.reader.ReaderActivity", "onCreate", true);
    super.onCreate(savedInstanceState);
    startTime = SystemClock.elapsedRealtime();
    setContentView(R.layout.activity_reader);
    // Returning true consumes every touch on this bar so it never reaches the views beneath it.
    findViewById(R.id.fake_action_bar).setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    checkPermissions();
    lockScreenHelper.startLockScreen();
    bookId = getIntent().getStringExtra("bookId");
    drawerLayout = findViewById(R.id.drawer_layout);
    pager = findViewById(R.id.frame_pager);
    pager.setTurningType(ReaderSettings.getInstance().getPageTurnType());

    eyeProtectionView = findViewById(R.id.reader_eye_protection_view);
    if (ReaderSettings.getInstance().isEyeProtectionOn()) {
      eyeProtectionView.setVisibility(View.VISIBLE);
    } else {
      eyeProtectionView.setVisibility(View.INVISIBLE);
    }
    // The update runnable writes to catalogAdapter, which is assigned only later in setupDrawer,
    // and re-sorts the list by the current ascend setting on each catalog update.
    catalogManager = new ReaderPageHelper(
        new CatalogManager(bookId, new Runnable() {
          @Override public void run() {
            Logger2.info("收到阅读器目录更新的消息， bookId = %s", bookId);
            catalogAdapter.setCatalogs(catalogManager.getSource().getCatalogList(),
                ReaderSettings.getInstance().isAscend());
          }
        }));
    ReaderTracker.getInstance().register(this, catalogManager.getSource());

    // Every action listed here is dispatched by readerReceiver; an action added here also needs a
    // branch there to have any effect.
    AppUtils.registerReceiver2(readerReceiver, "reader_text_size_changed",
        "reader_theme_changed",
        "frame_page_changed",
        "page_turn_type_changed",
        "more_settings_lock_screen_time_changed",
        "eye_protection_change",
        "chapter_changed",
        "chapter_changed",
        "action_no_ad_changed",
        "action_iblt_changed");
    setupPagerListener();
    setupDrawer();
    applyTheme();
    loadCatalog();

    showGuideIfFirstEnter();

    // Preloads rewarded ads for the two placements this screen uses, keyed by book id.
    initInspireAds();
    ReadingProgressOverlay.getInstance().init(this);
    isCollected = PrivilegeManager.getInstance().isReadEndBook(bookId);
    ActivityInstrumentation.onTrace("com.bytedance.read.reader.ReaderActivity", "onCreate", false);
  }

  private void initInspireAds() {
    InspireAdManager.getInstance().preloadReward(bookId, this, "reader_ad");
    InspireAdManager.getInstance().preloadReward(bookId, this, "tts");
  }

  /**
   * Returns the pager's frame data only when it is a ChapterPager; before the first load succeeds
   * it is null, so every caller must handle null.
   */
  @Nullable
  private ChapterPager getReaderFrame() {
    if (pager == null) {
      return null;
    }
    if (pager.getFrameData() instanceof ChapterPager) {
      return (ChapterPager) pager.getFrameData();
    }
    return null;
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    // Each finger lift restarts the screen-timeout countdown; the event then goes on to normal
    // dispatch.
    if (ev.getAction() == MotionEvent.ACTION_UP) {
      lockScreenHelper.startLockScreen();
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Timeout callback clears the keep-screen-on window flag, except when the stored lock time is
   * -1, in which case the flag is left as it is.
   */
  public final LockScreenController lockScreenHelper = new LockScreenController(this, new LockScreenController.TimeoutListener() {
    @Override public void onTimeout() {
      int lockScreenTime = ReaderSettings.getInstance().getLockScreenTime();
      if (lockScreenTime != -1) {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  });

  /**
   * Connects tap zones of the pager to page turns and the menu; both turn handlers need a
   * ChapterPager and report a page turn even when no turn happened.
   */
  private void setupPagerListener() {
    pager.setPagerClickListener(new PagerClickListener() {

      // Status 5 is the value openPage gives a front-ad intercept page, so turning past it depends
      // on whether that ad is interactive; statuses 3 and 4 block turns, and any other status
      // allows them.
      private boolean canTurnPage() {
        ChapterPager readerFrame = getReaderFrame();
        if (readerFrame == null) {
          return false;
        }
        int pageStatus = readerFrame.getPageStatus();
        if (pageStatus == 5) {
          return readerFrame.isFrontAdInteractive();
        }
        if (pageStatus == 3
            || pageStatus == 4) {
          return false;
        }
        return true;
      }

      // The menu is blocked on statuses 4 and 5 only, so status 3 still opens the menu even though
      // it blocks turns.
      private boolean isMenuAllowed() {
        ChapterPager readerFrame = getReaderFrame();
        if (readerFrame == null) {
          return false;
        }
        int pageStatus = readerFrame.getPageStatus();
        return pageStatus != 4
            && pageStatus != 5;
      }

      @Override public void onPreviousClick(FramePager pager) {
        ChapterPager readerFrame = getReaderFrame();
        if (readerFrame == null) {
          return;
        }
        if (readerFrame.hasPreviousPage() && canTurnPage()) {
          pager.previousPage(false);
        }
        ReaderPageHelper.reportPageTurn();
      }

      @Override public void onMenuClick(FramePager pager) {
        if (!isMenuAllowed()) {
          return;
        }
        ReaderMenuDialog dialog = new ReaderMenuDialog(catalogManager.getSource(), getActivity());
        // Eye protection state is captured before the dialog opens so onDismiss can compare it
        // with the state after the user's changes.
        final boolean isOn = ReaderSettings.getInstance().isEyeProtectionOn();
        // The pager may store the last touch point as its tag; only a PointF is passed on to the
        // dialog.
        if (pager.getTag() instanceof PointF) {
          dialog.setTouchPoint((PointF) pager.getTag());
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dialog) {
            // Re-applies the same full-screen, navigation-bar and status-bar styling that onResume
            // uses; theme value 5 gives a non-light status bar.
            DensityUtils.applyFullScreen(getWindow());
            DensityUtils.setNavigationBarColor(getWindow(), 0xff000000, 200);
            DensityUtils.setStatusBarLight(getWindow(), ReaderSettings.getInstance().getTheme()
                != 5);
            reportEyeProtectionChange(isOn);
          }
        });
        dialog.setCatalogListener(new ReaderMenuDialog.CatalogListener() {
          @Override public void onCatalogButtonClick(View view) {
            // Opening the drawer from the menu unlocks it through the drawer listener set up in
            // setupDrawer, then refreshes the header and centres the current chapter.
            drawerLayout.openDrawer(GravityCompat.START);
            refreshCatalogHeader();
            scrollCatalogToCurrent();
          }

          @Override public void onChapterChanged(Catalog catalog) {
            // A chapter jump always starts at page index 0 with no lines; jumpToPage keeps the
            // front-ad check enabled.
            SinglePageData singlePageData = new SinglePageData(bookId, catalog.getChapterId(), 0,
                catalog.getName(), Collections.<Line>emptyList());
            jumpToPage(singlePageData);
          }
        });
        dialog.show();
      }

      @Override public void onNextClick(FramePager pager) {
        ChapterPager readerFrame = getReaderFrame();
        if (readerFrame == null) {
          return;
        }
        if (readerFrame.hasNextPage() && canTurnPage()) {
          pager.nextPage(false);
        }
        ReaderPageHelper.reportPageTurn();
      }
    });
    // Reaching the first page shows a toast; reaching the last page is only logged.
    pager.setFirstFinalListener(new PagerFirstFinalListener() {
      @Override public void onFirstPage() {
        Logger2.info("用户已经滑倒第一页了");
        ToastUtils.showToast("已到第一页");
      }

      @Override public void onLastPage() {
        Logger2.info("用户已经滑倒最后一页了");
      }
    });
  }

  /**
   * Reports a click event only when the setting actually flipped: on to off reports "off", off to
   * on reports "on", and no change reports nothing.
   */
  private void reportEyeProtectionChange(boolean isLastOn) {
    boolean isNowOn = ReaderSettings.getInstance().isEyeProtectionOn();
    if (isLastOn && !isNowOn) {
      PageRecorder recorder = new PageRecorder("reader", "setting", "eye",
          ReportHelper.getParentPage(this));
      recorder.addParam("type", "off");
      EventReporter.report("click", recorder);
    } else if (!isLastOn && isNowOn) {
      PageRecorder recorder = new PageRecorder("reader", "setting", "eye",
          ReportHelper.getParentPage(this));
      recorder.addParam("type", "on");
      EventReporter.report("click", recorder);
    }
  }

  /**
   * Stores progress for the page: the catalog position of its chapter, the chapter name, the page
   * index and a fraction of chapters read rounded to four decimals. Example with 10 chapters:
   * catalogIndex 4 gives 5 / 10 = 0.5, times 10000 is 5000, rounded and divided back to 0.5. With
   * 3 chapters and index 0: 0.33333 becomes 3333 and then 0.3333.
   */
  private void saveReadingProgress(SinglePageData pageData) {
    int catalogIndex = catalogManager.getSource().getCatalogIndex(pageData.getChapterId());
    String chapterName = catalogManager.getSource().getCatalogName(catalogIndex);
    int pageIndex = pageData.getIndex();
    float percent = 0f;
    try {
      percent = Math.round((catalogIndex + 1) * 1f
          / catalogManager.getSource().getCatalogCount() * 10000) / 10000f;
      // The last chapter would give exactly 1, for example index 9 of 10, and it is stored as 0.99
      // instead.
      if (percent == 1) {
        percent = percent - 0.01f;
      }
    } catch (Exception e) {
    }
    ProgressRecord record = new ProgressRecord(bookId, pageData.getChapterId(), catalogIndex,
        chapterName, pageIndex, 0, System.currentTimeMillis(), percent);
    ProgressManager.getInstance().addOrUpdateProgress(record);
  }

  /**
   * Handles each page change broadcast by the pager: the SinglePageData in the "value" extra
   * drives progress saving, read-time tracking and the page-start record, in that order; any other
   * extra type is ignored.
   */
  private void onFramePageChanged(Intent intent) {
    Serializable serializable = intent.getSerializableExtra("value");
    if (serializable instanceof SinglePageData) {
      SinglePageData pageData = (SinglePageData) serializable;
      saveReadingProgress(pageData);
      trackReadTime(pageData);
      catalogManager.recordPageStart(pageData.getChapterId(), pageData.getIndex());
      Logger2.info("当前选择的章节名：%s，章节ID = %s，pageIndex = %s", pageData.getName(), pageData.getChapterId(), pageData.getIndex());
    }
  }

  /**
   * The first call starts the timer and remembers the chapter. Later calls compare chapter ids
   * ignoring case, and on a change end the timer, report the time for the previous chapter and
   * switch to the new one.
   */
  private void trackReadTime(SinglePageData pageData) {
    if (lastChapterId == null) {
      lastChapterId = pageData.getChapterId();
      pageTimer.start();
    }
    if (!lastChapterId.equalsIgnoreCase(pageData.getChapterId())) {
      long readTime = pageTimer.end();
      reportReadTime(lastChapterId, readTime);
      lastChapterId = pageData.getChapterId();
    }
  }

  /**
   * Sends one "read" event for a chapter. Rank is the catalog index plus one, so index 0 reports
   * rank 1. When the pager knows a positive page count for the chapter it also reports ad shows
   * for that chapter.
   */
  private void reportReadTime(String chapterId, long readTime) {
    if (TextUtils.isEmpty(chapterId)) {
      return;
    }
    EventReporter.report("read", new PageRecorder("reader", "content", "time",
        getPageRecorder())
        .addParam("parent_type", "novel")
        .addParam("parent_id", bookId)
        .addParam("item_id", chapterId)
        .addParam("rank", catalogManager.getSource().getCatalogIndex(chapterId) + 1)
        .addParam("type", ReaderSettings.getInstance().getCurrentThemeName())
        .addParam("time", readTime)
    );
    ChapterPager chapterPager = getReaderFrame();
    if (chapterPager != null) {
      int pageCount = chapterPager.getChapterPageCount(chapterId);
      if (pageCount > 0) {
        catalogManager.reportAdShow(bookId, chapterId, getPageRecorder(),
            pageCount);
      }
    }
  }

  /**
   * Shows the guide overlay until it is tapped once; the tap stores is_first_enter as false and
   * removes the view from its parent, so the guide does not return on later visits.
   */
  private void showGuideIfFirstEnter() {
    final SharedPreferences prefs = LocalStorage.getPreferences(this, "first_enter_reader");
    if (prefs.getBoolean("is_first_enter", true)) {
      View guideView = findViewById(R.id.reader_guide);
      if (guideView != null) {
        guideView.setVisibility(View.VISIBLE);
        guideView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            ClickInstrumentation.onClick(v);
            prefs.edit().putBoolean("is_first_enter", false).apply();
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
              parent.removeView(v);
            }
          }
        });
      }
    }
  }

  /**
   * Starts the first-page load for the intent's "chapterId". The progress bar is shown before the
   * load and doFinally hides it on both success and error. Success builds a new ChapterPager from
   * the shared source and fills the catalog; failure shows the error view whose image retries this
   * method.
   */
  private void loadCatalog() {
    showProgress(true);
    firstPageSubscription = catalogManager.loadFirstPage(getIntent().getStringExtra("chapterId"))
        .doFinally(new Action() {
          @Override public void run() throws Exception {
            showProgress(false);
          }
        })
        .subscribe(new Consumer<SinglePageData>() {
          @Override public void accept(SinglePageData singlePageData) throws Exception {
            ChapterPager chapterPager = new ChapterPager(getActivity(), catalogManager.getSource());
            chapterPager.setFirstEnterTime(startTime);
            chapterPager.updatePages(singlePageData);
            pager.setFrameData(chapterPager);
            catalogAdapter.setCatalogs(catalogManager.getSource().getCatalogList(),
                ReaderSettings.getInstance().isAscend());
            refreshCatalogHeader();
            hideLoadError();
            // Status 0 is reported for success; failures report the code from ErrorCodeUtils.
            reportLoadingStatus(0);
            ReadRecordManager.getInstance().addRecord(bookId);
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            Logger2.debug(" 首次请求目录发生失错误, error = " + throwable.getLocalizedMessage());
            showLoadError(throwable);
            reportLoadingStatus(ErrorCodeUtils.getErrorCode(throwable));
          }
        });
  }

  /**
   * Sends the load status to the monitor only when the network is available; any exception from
   * building or sending the event is printed and swallowed.
   */
  private void reportLoadingStatus(int status) {
    try {
      if (!NetworkUtils.isNetworkAvailable(this)) {
        return;
      }
      MonitorManager.monitorEvent("reader_book_info_loading_status",
          new JSONObject().putOpt("status", status), null, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the status view with an image and message chosen by theme: theme value 5 picks the
   * _black image and color_303030 text. The message text comes from catalogManager for the given
   * error.
   */
  private void showLoadError(@NonNull Throwable throwable) {
    View status = findViewById(R.id.reader_status);
    ImageView imageView = status.findViewById(R.id.image);
    TextView textView = status.findViewById(R.id.text);
    status.setVisibility(View.VISIBLE);
    boolean isDark = ReaderSettings.getInstance().getTheme() == 5;
    imageView.setImageResource(
        isDark ? R.drawable.network_unavailable_black : R.drawable.network_unavailable);
    textView.setTextColor(
        ContextCompat.getColor(this, isDark ? R.color.color_303030 : R.color.color_CACACA));
    String message = catalogManager.getErrorMessage(getApplicationContext(), throwable);
    textView.setText(message);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ClickInstrumentation.onClick(v);
        loadCatalog();
      }
    });
  }

  private void hideLoadError() {
    View status = findViewById(R.id.reader_status);
    status.setVisibility(View.GONE);
  }

  /**
   * The drawer stays locked closed so it cannot be swiped open; it unlocks while open so it can be
   * swiped shut, and locks again after closing.
   */
  private void setupDrawer() {
    catalogListView = findViewById(R.id.catalog_list_view);
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      }

      @Override public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }
    });
    catalogAdapter = new CatalogAdapter(catalogManager.getSource(), Collections.<Catalog>emptyList());
    catalogListView.setAdapter(catalogAdapter);
    catalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // A catalog tap closes the drawer, jumps to page 0 of the tapped chapter and reports the
      // click with the position as zero-based rank.
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.debug("catalog item clicked - " + position);
        drawerLayout.closeDrawer(GravityCompat.START);
        Catalog catalog = catalogAdapter.getCatalog(position);
        SinglePageData singlePageData = new SinglePageData(bookId, catalog.getChapterId(), 0,
            catalog.getName(), Collections.<Line>emptyList());
        jumpToPage(singlePageData);
        reportCatalogClick("click", "catalog", "reader", catalog.getChapterId(), position, "");
      }
    });
    // Sorting flips the stored ascend flag, re-sorts the adapter, scrolls to the top and updates
    // the header label and icon; the label and the icon share this listener.
    View.OnClickListener sortListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        ClickInstrumentation.onClick(v);
        ReaderSettings settings = ReaderSettings.getInstance();
        settings.setAscend(!settings.isAscend());
        if (catalogAdapter != null) {
          catalogAdapter.setCatalogs(catalogManager.getSource().getCatalogList(), settings.isAscend());
        }
        catalogListView.setSelection(0);
        refreshCatalogHeader();
      }
    };
    View drawerContent = findViewById(R.id.drawer_content);
    drawerContent.findViewById(R.id.chapter_sort).setOnClickListener(sortListener);
    drawerContent.findViewById(R.id.sort_icon).setOnClickListener(sortListener);
    refreshCatalogHeader();
  }

  private void jumpToPage(SinglePageData singlePageData) {
    openPage(singlePageData, false);
  }

  /**
   * Shows the given page, first checking the front-ad manager unless ignoreFrontAd is set. When an
   * ad line exists for the book and chapter, the target is wrapped in an intercept page with
   * status 5, whose next page is the target and whose previous page is the page before the target
   * with its index set to -1. The pager's frame data is set again after updatePages.
   */
  private void openPage(SinglePageData singlePageData, boolean ignoreFrontAd) {
    ChapterPager readerFrame = getReaderFrame();
    if (readerFrame == null) {
      return;
    }
    SinglePageData displayData = singlePageData;
    { // 前贴广告
      if (!ignoreFrontAd && FrontChapterAdManager.getInstance().hasLine(singlePageData.getBookId(),
          singlePageData.getChapterId())) {
        Line line = FrontChapterAdManager.getInstance().obtainLine(singlePageData.getBookId(),
            singlePageData.getChapterId());
        if (line != null) {
          FrontAdInterceptPageData pageData = new FrontAdInterceptPageData(line);
          pageData.currentPageStatus = 5;
          pageData.next = displayData;
          SinglePageData previous = readerFrame.getPreviousPage(displayData);
          if (previous != null) {
            previous.setIndex(-1);
          }
          pageData.previous = previous;
          pageData.updateLineInfo();
          displayData = pageData;
        }
      }
    }
    readerFrame.updatePages(displayData);
    pager.setFrameData(readerFrame);
  }

  /**
   * Reports a catalog event; an empty type is sent as null, and rank is shifted by one from the
   * zero-based position.
   */
  private void reportCatalogClick(String eventName, String pageName, String position,
      String chapterId, int rank, String type) {
    EventReporter.report(eventName, new PageRecorder("reader", pageName, position,
        getPageRecorder(null))
        .addParam("parent_type", "novel")
        .addParam("parent_id", bookId)
        .addParam("type", TextUtils.isEmpty(type) ? null : type)
        .addParam("item_id", chapterId)
        .addParam("rank", rank + 1));
  }

  /**
   * Updates the drawer header. Sort text, icon rotation (0 ascending, 180 descending) and colors
   * are set at once; book name and chapter total come from a database query on a background thread
   * and are posted back to the bookName view. The chapter total uses the catalog list read at call
   * time, and a missing book record leaves both texts unchanged.
   */
  private void refreshCatalogHeader() {
    View drawerContent = findViewById(R.id.drawer_content);
    final TextView bookName = drawerContent.findViewById(R.id.book_name);
    final TextView totalChapters = drawerContent.findViewById(R.id.total_chapters);
    TextView chapterSort = drawerContent.findViewById(R.id.chapter_sort);
    ImageView sortIcon = drawerContent.findViewById(R.id.sort_icon);
    ReaderSettings settings = ReaderSettings.getInstance();
    final List<Catalog> catalogs = catalogManager.getSource().getCatalogList();
    boolean ascend = settings.isAscend();
    chapterSort.setText(ascend ? R.string.ascending : R.string.descending);
    sortIcon.setRotation(ascend ? 0 : 180);
    sortIcon.setImageResource(settings.getAscendOrderRes());
    int textColor = settings.getTextColor();
    bookName.setTextColor(textColor);
    totalChapters.setTextColor(textColor);
    chapterSort.setTextColor(textColor);
    ThreadUtils.runOnBackground(new Runnable() {
      @Override public void run() {
        final BookInfo2 bookInfo = DBManager.queryBookInfo(UserManager.getInstance().getUserId(), bookId);
        if (bookInfo != null) {
          bookName.post(new Runnable() {
            @Override public void run() {
              bookName.setText(bookInfo.getBookName());
              int id = bookInfo.isFinished() ? R.string.total_chapter_info_finished : R.string.total_chapter_info_ing;
              totalChapters.setText(getString(id, catalogs.size()));
            }
          });
        }
      }
    });
  }

  /**
   * Re-applies the reader's background color to the pager and drawer, calls onVisible on the
   * current frame data, swaps the fast-scroll thumb, refreshes the header and sets status bar
   * lightness, with theme value 5 giving a non-light bar.
   */
  private void applyTheme() {
    int backgroundColor = ReaderSettings.getInstance().getBackgroundColor();
    if (pager != null) {
      pager.setBackgroundColor(backgroundColor);
      if (pager.getFrameData() != null) {
        pager.getFrameData().onVisible();
      }
    }
    View drawerContent = findViewById(R.id.drawer_content);
    drawerContent.setBackgroundColor(backgroundColor);
    ListView catalogListView = drawerContent.findViewById(R.id.catalog_list_view);
    setScrollbarDrawable(catalogListView, getResources().getDrawable(
        ReaderSettings.getInstance().getListViewThumbRes()));
    refreshCatalogHeader();
    DensityUtils.setStatusBarLight(getWindow(),
        ReaderSettings.getInstance().getTheme() != 5);
  }

  /**
   * Reaches the list's private fast-scroller through reflection: the field is "mFastScroll" from
   * Lollipop on and "mFastScroller" before. From KitKat on the thumb is an ImageView whose
   * drawable is replaced; earlier the thumb drawable field is overwritten. Any reflection failure,
   * including a null scroller, is only logged.
   */
  private void setScrollbarDrawable(AbsListView absListView, Drawable drawable) {
    try {
      Field fastScroll = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        fastScroll = AbsListView.class.getDeclaredField("mFastScroll");
      } else {
        fastScroll = AbsListView.class.getDeclaredField("mFastScroller");
      }
      fastScroll.setAccessible(true);
      Object scroller = fastScroll.get(absListView);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Field thumbImage = fastScroll.getType().getDeclaredField("mThumbImage");
        thumbImage.setAccessible(true);
        ((ImageView) thumbImage.get(scroller)).setImageDrawable(drawable);
      } else {
        Field thumbImage = fastScroll.getType().getDeclaredField("mThumbDrawable");
        thumbImage.setAccessible(true);
        thumbImage.set(scroller, drawable);
      }
    } catch (Exception e) {
      Logger2.error("fail to change scrollbar style ,error = " + e);
    }
  }

  private void showProgress(boolean show) {
    View progressBar = findViewById(R.id.progress_bar);
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Restarts read timing and the screen-timeout countdown, and re-applies full-screen and bar
   * styling each time the screen returns to the front.
   */
  @Override protected void onResume() {
    PageInstrumentation.onAction("com.bytedance.read.reader.ReaderActivity", "onResume");
    ActivityInstrumentation.onTrace("com.bytedance.read.reader.ReaderActivity", "onResume", true);
    super.onResume();
    pageTimer.start();
    lockScreenHelper.startLockScreen();
    DensityUtils.applyFullScreen(getWindow());
    DensityUtils.setNavigationBarColor(getWindow(), 0xff000000, 200);
    DensityUtils.setStatusBarLight(getWindow(),
        ReaderSettings.getInstance().getTheme() != 5);
    ActivityInstrumentation.onTrace("com.bytedance.read.reader.ReaderActivity", "onResume", false);
  }

  /**
   * Ends timing for the current chapter and reports it, then reports the stay event for the whole
   * page; onResume restarts the timer.
   */
  @Override protected void onPause() {
    super.onPause();
    long readTime = pageTimer.end();
    reportReadTime(lastChapterId, readTime);
    EventReporter.report("stay", new StayPageRecorder("reader", getPageStayTime(),
        getPageRecorder()));
  }

  /**
   * Routes each registered action to its handler. Matching ignores case for every action except
   * page_turn_type_changed, which needs an exact match; unknown actions are only logged.
   */
  private final BroadcastReceiver readerReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      Logger2.info("收到广播信息：action = %s", intent.getAction());
      if ("reader_text_size_changed".equalsIgnoreCase(intent.getAction())) {
        onTextSizeChanged();
      } else if ("reader_theme_changed".equalsIgnoreCase(intent.getAction())) {
        Logger2.debug("themeChangedReceiver");
        applyTheme();
      } else if ("frame_page_changed".equalsIgnoreCase(intent.getAction())) {
        onFramePageChanged(intent);
      } else if ("action_no_ad_changed".equalsIgnoreCase(intent.getAction())
          || "action_iblt_changed".equalsIgnoreCase(intent.getAction())) {
        refreshOnAdChanged(intent.getAction());
      } else if ("eye_protection_change".equalsIgnoreCase(intent.getAction())) {
        updateEyeProtection();
      } else if ("page_turn_type_changed".equals(intent.getAction())) {
        onTurningTypeChanged();
      } else if ("more_settings_lock_screen_time_changed".equalsIgnoreCase(
          intent.getAction())) {
        Logger2.debug("lockScreenTimeChangedReceiver");
        lockScreenHelper.refreshLockTime();
      } else if ("chapter_changed".equalsIgnoreCase(intent.getAction())) {
        handleChapterChanged(intent);
      }
    }
  };

  /**
   * Opens a chapter requested by broadcast only when both extras are non-empty, the book id
   * matches this reader, the catalog source and adapter exist and the chapter's catalog index lies
   * within the adapter's count. The page index defaults to 0 and the front-ad check runs unless
   * "ignore_front_ad" is true.
   */
  private void handleChapterChanged(Intent intent) {
    String chapterBookId = intent.getStringExtra("bookId");
    String chapterId = intent.getStringExtra("chapterId");
    if (TextUtils.isEmpty(chapterBookId) || TextUtils.isEmpty(chapterId)) {
      return;
    }
    if (!TextUtils.equals(chapterBookId, this.bookId)) {
      return;
    }
    if (catalogManager == null || catalogManager.getSource() == null) {
      return;
    }
    if (catalogAdapter == null) {
      return;
    }
    int chapterPosition = catalogManager.getSource().getCatalogIndex(chapterId);
    if (chapterPosition < 0 || chapterPosition >= catalogAdapter.getCount()) {
      return;
    }
    int pageIndex = intent.getIntExtra("target_page_index", 0);
    Catalog catalog = catalogManager.getSource().getCatalog(chapterId);
    if (catalog != null) {
      openPage(
          new SinglePageData(bookId, catalog.getChapterId(), pageIndex, catalog.getName(),
              Collections.<Line>emptyList()),
          intent.getBooleanExtra("ignore_front_ad", false)
      );
    }
  }

  /**
   * Applies the new turn type, then reloads the page stored in cached progress and jumps to it.
   * Without cached progress or a ChapterPager only the turn type changes.
   */
  private void onTurningTypeChanged() {
    Logger2.debug("翻页方式发生改变");
    pager.setTurningType(ReaderSettings.getInstance().getPageTurnType());
    ProgressRecord record = ProgressManager.getInstance().getCachedProgress(bookId);
    if (record == null) {
      return;
    }
    ChapterPager readerFrame = getReaderFrame();
    if (readerFrame == null) {
      return;
    }
    if (pageSubscription != null) {
      pageSubscription.dispose();
    }
    pageSubscription = readerFrame.loadPage(record.getChapterId(), record.getPageIndex())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ApiResponse<SinglePageData>>() {
          @Override public void accept(ApiResponse<SinglePageData> response) throws Exception {
            // A failed response is only logged; the data is still checked and used below.
            if (!response.isSuccess()) {
              Logger2.error("翻页方式切换触发的请求更新失败 error = %s", response.toString());
            }
            // EMPTY is compared by identity, so only that shared instance stops the jump.
            if (response.data == SinglePageData.EMPTY) {
              return;
            }
            jumpToPage(response.data);
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            Logger2.debug("error text changed = " + throwable.getLocalizedMessage());
          }
        });
  }

  private void updateEyeProtection() {
    if (ReaderSettings.getInstance().isEyeProtectionOn()) {
      eyeProtectionView.setVisibility(View.VISIBLE);
    } else {
      eyeProtectionView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Reacts to a change in ad-free or related privileges by relaying out from the cached progress
   * position. resolveAdAction decides the work: 0 clears all cached pages, 1 keeps only the
   * current chapter, and any other result returns with no reload. The earlier reload is disposed
   * before that decision, even when no new reload follows.
   */
  private void refreshOnAdChanged(String action) {
    Logger2.info("reader 免广告权益发生变化，重新获取内容并排版");
    ProgressRecord record = ProgressManager.getInstance().getCachedProgress(bookId);
    if (record == null) {
      return;
    }
    ChapterPager readerFrame = getReaderFrame();
    if (readerFrame == null) {
      return;
    }
    if (pageSubscription != null) {
      pageSubscription.dispose();
    }
    int isNoAdChanged = catalogManager.resolveAdAction(bookId, action, isCollected);
    if (isNoAdChanged == 0) {
      Logger2.info("reader 当前书籍整体免广告权益从无到有");
      // 立即清空当前已排版的内容
      readerFrame.clearCache();
    } else if (isNoAdChanged == 1) {
      Logger2.info("reader 当前书籍整体免广告权益从有到无");
      readerFrame.keepOnlyChapter(record.getChapterId());
    } else {
      Logger2.info("reader 当前书籍整体免广告权益没变化");
      return;
    }
    pageSubscription = readerFrame.loadPage(record.getChapterId(), record.getPageIndex())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ApiResponse<SinglePageData>>() {
          @Override public void accept(ApiResponse<SinglePageData> response) throws Exception {
            if (!response.isSuccess()) {
              Logger2.error("免广告权益发生变化触发的请求更新失败 error = %s", response.toString());
            }
            if (response.data == SinglePageData.EMPTY) {
              return;
            }
            jumpToPage(response.data);
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            Logger2.debug("error text changed = " + throwable.getLocalizedMessage());
          }
        });
  }

  /**
   * Reloads the page at the cached progress position after a text-size change and jumps to it;
   * without cached progress or a ChapterPager nothing happens.
   */
  private void onTextSizeChanged() {
    Logger2.debug("字体发生改变");
    ProgressRecord record = ProgressManager.getInstance().getCachedProgress(bookId);
    if (record == null) {
      return;
    }
    ChapterPager readerFrame = getReaderFrame();
    if (readerFrame == null) {
      return;
    }
    if (pageSubscription != null) {
      pageSubscription.dispose();
    }
    pageSubscription = readerFrame.loadPage(record.getChapterId(), record.getPageIndex())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ApiResponse<SinglePageData>>() {
          @Override public void accept(ApiResponse<SinglePageData> response) throws Exception {
            if (!response.isSuccess()) {
              Logger2.error("字体切换触发的请求更新失败 error = %s", response.toString());
            }
            if (response.data == SinglePageData.EMPTY) {
              return;
            }
            jumpToPage(response.data);
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            Logger2.debug("error text changed = " + throwable.getLocalizedMessage());
          }
        });
  }

  /**
   * Unregisters the receiver, stops the lock-screen helper and disposes both subscriptions, so no
   * callback can touch the destroyed views. It then records the current page as a page start
   * before catalogManager.onExit, and clears InspireBookRepository's book infos.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    AppUtils.unregisterReceivers(readerReceiver);
    ImpressionUtils.recycle(pager);
    lockScreenHelper.stopLockScreen();
    if (firstPageSubscription != null) {
      firstPageSubscription.dispose();
    }
    if (pageSubscription != null) {
      pageSubscription.dispose();
    }
    ChapterPager readerFrame = getReaderFrame();
    if (readerFrame != null) {
      SinglePageData currentPageData = readerFrame.getCurrentPageData();
      catalogManager.recordPageStart(currentPageData.getChapterId(), currentPageData.getIndex());
    }
    catalogManager.onExit(this);
    InspireBookRepository.clearBookInfos();
  }

  /**
   * True while the ChapterPager shows a single special line; volume-key paging is disabled during
   * that time.
   */
  private boolean isReaderBusy() {
    ChapterPager readerFrame = getReaderFrame();
    return readerFrame != null && readerFrame.isSingleSpecialLine();
  }

  /**
   * With volume-key paging on, volume up and down are consumed here unless the reader is busy, so
   * the key-down is not passed to the default handling; the actual turn happens in onKeyUp.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (!ReaderSettings.getInstance().isVolumeKeyPageTurn()) {
      return super.onKeyDown(keyCode, event);
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        return !isReaderBusy();
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        return !isReaderBusy();
      default:
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        // Turns to the next page, restarts the screen-timeout countdown and reports the turn to
        // the monitor.
        if (ReaderSettings.getInstance().isVolumeKeyPageTurn() && !isReaderBusy()) {
          lockScreenHelper.startLockScreen();
          pager.nextPage(false);
          reportPageTurning();
          return true;
        }
      case KeyEvent.KEYCODE_VOLUME_UP:
        if (ReaderSettings.getInstance().isVolumeKeyPageTurn() && !isReaderBusy()) {
          lockScreenHelper.startLockScreen();
          pager.previousPage(false);
          reportPageTurning();
          return true;
        }
        break;
      default:
        break;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Sends a page-turning monitor event with type 1; only a JSON build error is caught and printed.
   */
  private void reportPageTurning() {
    try {
      MonitorManager.monitorEvent("reader_page_turning", new JSONObject().put("type", 1), null, null);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    handleExitRequest();
  }

  /**
   * Back has finished the activity; it leaves with the same exit animation as the menu's back button.
   */
  private void handleExitRequest() {
    ActivityAnimType.RIGHT_OUT_LEFT_IN.play(this);
  }

  /**
   * Centres the cached chapter in the catalog list. The adapter is detached and reattached before
   * positioning, and an unknown chapter stops after that reset. The offset puts the 50dp row in
   * the middle: a 1000px list with a 150px row (50dp at density 3) gives 500 - 75 = 425px from the
   * top.
   */
  private void scrollCatalogToCurrent() {
    ProgressRecord record = ProgressManager.getInstance().getCachedProgress(bookId);
    if (record == null) {
      return;
    }
    int position = catalogAdapter.findPositionByChapterId(record.getChapterId());
    catalogListView.setAdapter(null);
    catalogListView.setAdapter(catalogAdapter);
    if (position < 0 || position >= catalogAdapter.getCount()) {
      return;
    }
    int listViewHeight = catalogListView.getHeight();
    int itemHeight = DensityUtils.dp2px(getActivity(), 50);
    catalogListView.setSelectionFromTop(position, listViewHeight / 2 - itemHeight / 2);
  }

  /**
   * Once the request flag is set, later visits go to the dialog path in requestStoragePermission.
   * Otherwise, from Android M on it asks for whichever of the two permissions is missing with
   * request code 1 and then sets the flag. Below M it returns before setting the flag.
   */
  private void checkPermissions() {
    boolean isAuth = ReaderSettings.getInstance().isRequest();
    if (isAuth) {
      Logger2.debug("request permission:" + ReaderSettings.getInstance().isRequest());
      requestStoragePermission();
      return;
    }
    List<String> permissions = new ArrayList<>(2);
    permissions.add(Manifest.permission.READ_PHONE_STATE);
    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    // Walks backwards so that removing a granted permission by index does not shift entries still
    // to be checked.
    for (int i = permissions.size() - 1; i >= 0; i--) {
      if (ContextCompat.checkSelfPermission(this, permissions.get(i))
          == PackageManager.PERMISSION_GRANTED) {
        permissions.remove(i);
      }
    }
    if (permissions.size() == 0) {//说明已经获取到所有需要的权限了
    } else {//将需要申请的权限放到数组中
      ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
    }
    ReaderSettings.getInstance().setRequest(true);
  }

  /**
   * For request code 1, every denied permission is stored as a false flag under its permission
   * name; granted results store nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    if (requestCode == 1) {
      for (int i = 0; i < grantResults.length; i++) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          ReaderSettings.getInstance().putFlag(permissions[i], false);
        }
      }
    }
  }

  /**
   * Shows the permission dialog when the phone-state or storage permission is missing, at most
   * once, because the dialog flag is stored right after showing it and checked first on later
   * calls.
   */
  private void requestStoragePermission() {
    if (!ReaderSettings.getInstance().isRequest()
        && ReaderSettings.getInstance().getFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        && ReaderSettings.getInstance().getFlag(Manifest.permission.READ_PHONE_STATE)) {
      return;
    }
    if (ReaderSettings.getInstance().isRequestPermissionDialog()) {
      return;
    }
    boolean isLackPhone = ContextCompat.checkSelfPermission(this,
        Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED;
    boolean isLackStorage = ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED;
    if (isLackStorage || isLackPhone) {
      PermissionDialog.show(this, getString(R.string.request_permission));
      ReaderSettings.getInstance().setRequestPermissionDialog(true);
    }
  }
  
  /**
   * Marks the start of a focus-change trace before the default handling.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    ActivityInstrumentation.onTrace("com.bytedance.read.reader.ReaderActivity", "onWindowFocusChanged", true);
    super.onWindowFocusChanged(hasFocus);
  }
}
