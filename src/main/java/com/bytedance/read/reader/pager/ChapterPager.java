/*
 * Keeps a three-slot window of previous, current and next reader pages and pairs each slot with a
 * reusable page view. A page is placed in the middle slot by updatePages or a flip. Its neighbours
 * are then filled from the loader, and the real content is fetched asynchronously while the views
 * show placeholders. When the fetch ends on the main thread, the slots are recomputed and redrawn,
 * and error and first-entry timing events are reported. Flips rotate the view array so views are
 * reused rather than rebuilt, and pageDatas and pageViews must stay index-aligned for refreshView
 * to draw the right data into the right view.
 */
package com.bytedance.read.reader.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bytedance.article.common.monitor.exception.ExceptionReporter;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.reader.AdPageLoader;
import com.bytedance.read.reader.CatalogManager;
import com.bytedance.read.reader.ChapterPageLoader;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.ad.front.FrontChapterLine;
import com.bytedance.read.reader.model.ErrorInfo;
import com.bytedance.read.reader.model.InterceptPageData;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.SinglePageData;
import com.bytedance.read.reader.widget.PageContainerView;
import com.bytedance.read.reader.widget.SinglePageView;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ErrorCodeUtils;
import com.bytedance.read.util.ImpressionUtils;
import com.ss.android.ad.utils.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

public class ChapterPager extends Pager {
    /**
     * Always an AdPageLoader wrapping a ChapterPageLoader, as set in the constructor, so the
     * instanceof checks in clearCache and keepOnlyChapter always pass.
     */
    private final PagerBase dataLoader;
    private final PageContainerView[] pageViews;
    /**
     * Slot 0 is the previous page, 1 the current page and 2 the next page; a null slot means there
     * is no page in that direction.
     */
    private final SinglePageData[] pageDatas = new SinglePageData[3];
    /**
     * Holds a SystemClock.elapsedRealtime value; -1 or any non-positive value means no first-entry
     * duration is pending.
     */
    private long firstEnterTime = -1;

    public ChapterPager(Activity activity, CatalogManager catalogManager) {
        super(activity);
        ChapterPageLoader chapterPageLoader = new ChapterPageLoader(catalogManager.getBookId(), activity);
        dataLoader = new AdPageLoader(catalogManager, activity, chapterPageLoader);
        pageViews = createPageViews(activity, catalogManager);
    }

    public void setFirstEnterTime(long enterTime) {
        this.firstEnterTime = enterTime;
    }

    private PageContainerView[] createPageViews(final Context context, final CatalogManager catalogManager) {
        SinglePageView.PercentProvider percentProvider = new SinglePageView.PercentProvider() {
            @Override
            @NonNull
            public String getPercent(@NonNull SinglePageData pageData) {
                // Maps chapter position plus page position to an overall percentage. For example,
                // with 10 catalog entries, chapter index 2 and page index 1 of 4:
                // chapterPercentage is 0.2, pagePercentage is (0.3 - 0.2) * 2 / 4 = 0.05, and the
                // result is "25.00%".
                int totalCatalogCount = catalogManager.getCatalogCount();
                // Checking for zero here avoids division by zero in both fractions below.
                if (pageData.getCount() == 0 || totalCatalogCount == 0) {
                    return "";
                }
                int catalogIndex = catalogManager.getCatalogIndex(pageData.getChapterId());
                float chapterPercentage = catalogIndex * 1.0f / totalCatalogCount;
                float pagePercentage = ((catalogIndex + 1) * 1.0f / totalCatalogCount - chapterPercentage) * (pageData.getIndex() + 1) / pageData.getCount();
                float percentage = chapterPercentage + pagePercentage;
                // A negative catalog index makes chapterPercentage negative, so the percentage is
                // hidden rather than shown as a negative number.
                if (chapterPercentage < 0 || pagePercentage < 0) {
                    return "";
                }
                return String.format(Locale.getDefault(), "%.2f%%", percentage * 100);
            }
        };

        // Exactly three views, one per pageDatas slot, all sharing the same percent provider and
        // the background colour read at creation time.
        PageContainerView[] result = new PageContainerView[3];

        for (int i = 0; i < 3; i++) {
            PageContainerView pageContainerView = new PageContainerView(context);
            pageContainerView.setExtraDataGetter(percentProvider);
            result[i] = pageContainerView;
            pageContainerView.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
        }
        return result;
    }

    /**
     * A null page leaves both slots and views untouched, so a flip toward a missing neighbour does
     * not clear the window.
     */
    public void updatePages(SinglePageData pageData) {
        if (pageData == null) {
            return;
        }
        // The neighbours are derived from the page passed in, before it is loaded, so they may be
        // recomputed in onPageLoaded once the real data arrives.
        pageDatas[0] = dataLoader.previousPage(pageData);
        pageDatas[1] = pageData;
        pageDatas[2] = dataLoader.nextPage(pageData);
        // Drawing before loading lets the current view show its loading placeholder or the cached
        // content straight away.
        refreshAllViews();
        loadCurrentPage();
    }

    public SinglePageData getPreviousPage(SinglePageData pageData) {
        return dataLoader.previousPage(pageData);
    }

    private void loadCurrentPage() {
        // Disposing an unfinished earlier load keeps its late result from overwriting pageDatas
        // after the window has already moved on.
        Disposable task = dataLoader.getLoadTask();
        if (task != null && !task.isDisposed()) {
            Logger2.info("新的任务启动的时候，上一个加载任务还没结束，legacy task isDisposed = " + task.isDisposed());
            task.dispose();
        }

        // Captured as a final local so the background callbacks use the page this load started
        // for, even if slot 1 changes meanwhile.
        final SinglePageData current = pageDatas[1];

        // page turn type 4 prefetches the neighbouring chapters only after the current one is loaded
        if (ReaderSettings.getInstance().getPageTurnType() != 4) {
            // In other page turn modes, the neighbouring pages are fetched fire-and-forget, in
            // parallel with the current page.
            prefetchChapter(current).subscribeOn(Schedulers.io()).subscribe();
        }

        dataLoader.setLoadTask(fetchPage(current)
                .map(new Function<ApiResponse<SinglePageData>, ApiResponse<SinglePageData>>() {
                    @Override
                    public ApiResponse<SinglePageData> apply(ApiResponse<SinglePageData> pageDataApiResponse) throws Exception {
                        // Runs on the io thread, so blockingFirst holds back delivery of the
                        // current page until both neighbours have been fetched or have failed.
                        if (ReaderSettings.getInstance().getPageTurnType() == 4) {
                            prefetchChapter(current).blockingFirst();
                        }
                        return pageDataApiResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse<SinglePageData>>() {
                    @Override
                    public void accept(ApiResponse<SinglePageData> pageDataApiResponse) throws Exception {
                        // The order matters: the slots are updated first, the views redrawn from
                        // them second, and the report last, because it reads the updated slot 1.
                        onPageLoaded(pageDataApiResponse);
                        refreshAllViews();
                        reportError();
                    }
                }));
    }

    private Observable<Object> prefetchChapter(SinglePageData current) {
        // A synthetic page 0 of the current chapter with no lines, used only to ask the loader for
        // the pages on either side of that position.
        SinglePageData chapter = new SinglePageData(current.getBookId(), current.getChapterId(), 0, current.getName(), Collections.<Line>emptyList());
        SinglePageData previousPage = dataLoader.previousPage(chapter);
        SinglePageData nextPage = dataLoader.nextPage(chapter);
        // zip completes only after both fetches emit; fetchPage turns a null neighbour into an
        // immediate EMPTY response, so a missing neighbour does not stall the zip.
        return Observable.zip(fetchPage(previousPage), fetchPage(nextPage), new BiFunction<ApiResponse<SinglePageData>, ApiResponse<SinglePageData>, Object>() {
            @Override
            public Object apply(ApiResponse<SinglePageData> previous, ApiResponse<SinglePageData> next) throws Exception {
                return Object.class;
            }
        }).onErrorReturn(new Function<Throwable, Object>() {
            @Override
            public Object apply(Throwable throwable) throws Exception {
                Logger2.error("预加载章节数据异常，error = %s", throwable);
                return Object.class;
            }
        });
    }

    private void reportError() {
        SinglePageData pageData = pageDatas[1];
        if (pageData == null) {
            return;
        }
        // A page without errorInfo skips the error event but still reaches the first-entry timing
        // below.
        ErrorInfo errorInfo = pageData.getErrorInfo();
        if (errorInfo != null) {
            int errorCode = errorInfo.getCode();

            String type;
            switch (errorCode) {
                case 101001:
                    //审核中
                    type = "auditing";
                    break;
                case 101004:
                    //已删除
                    type = "deleted";
                    break;
                // 100000001 is the code that buildErrorInfo and loadPage assign when the network
                // is unavailable.
                case 100000001:  //无网络
                    type = "nooffline";
                    break;
                case 101109:  //已下架
                    type = "offshelf";
                    break;
                default:
                    type = "other";
                    break;
            }

            EventReporter.report("show",
                    new PageRecorder("reader", "content", "error", ReportHelper.getParentPage(getActivity()))
                            .addParam("type", type)
                            .addParam("parent_type", "novel")
                            .addParam("parent_id", pageData.getBookId())
                            .addParam("item_id", pageData.getChapterId()));
        }
        // Called on every load, but only the first call after setFirstEnterTime reports, because
        // that method resets the timestamp.
        reportFirstEnterDuration(pageData.getBookId(), pageData.getChapterId());
    }

    private void reportFirstEnterDuration(String bookId, String chapterId) {
        // Guards against a missing or already reported start time.
        if (firstEnterTime <= 0) {
            return;
        }
        long curTimeStamp = SystemClock.elapsedRealtime();
        // Both values come from elapsedRealtime, so setFirstEnterTime must also be given an
        // elapsedRealtime value. For example, entering at 10000 ms and loading at 10850 ms reports
        // 850.
        long elapsedTime = curTimeStamp - firstEnterTime;
        // Resetting before the report makes the duration a one-time event per entry.
        firstEnterTime = -1;
        Logger2.info("首次进入阅读器耗时：elapsedTime = %s", elapsedTime);

        JSONObject catetory = new JSONObject();
        JSONObject extraLogValue = new JSONObject();

        // A failure while building the JSON is reported, but the monitor call still runs with
        // whatever fields were set.
        try {
            catetory.putOpt("reader_first_enter_time", elapsedTime);
            extraLogValue.putOpt("bookId", bookId);
            extraLogValue.putOpt("chapterId", chapterId);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionReporter.reportException(e);
        }

        MonitorManager.monitorDuration("reader_chapter_duration_v2", null, catetory, extraLogValue);
    }

    private void onPageLoaded(ApiResponse<SinglePageData> pageResponse) {
        // EMPTY comes only from fetchPage for a null page, and such a response carries no result
        // to apply.
        if (pageResponse.data == SinglePageData.EMPTY) {
            return;
        }
        if (pageResponse.isSuccess()) {
            // A successful response replaces the placeholder; a failed one keeps the placeholder,
            // since error responses can carry null data, and attaches errorInfo to it instead.
            pageDatas[1] = pageResponse.data;
        } else {
            pageDatas[1].setErrorInfo(buildErrorInfo(pageResponse));
            Logger2.error("章节加载有错：error = %s", pageResponse.message);
        }
        SinglePageData curPageData = pageDatas[1];
        // The neighbours are recomputed from the loaded page, so they reflect that page's actual
        // position rather than the placeholder's.
        pageDatas[0] = dataLoader.previousPage(curPageData);
        pageDatas[2] = dataLoader.nextPage(curPageData);
    }

    private ErrorInfo buildErrorInfo(ApiResponse<SinglePageData> pageResponse) {
        Context context = AppUtils.getApplication();
        String errorMessage;
        int errorCode;
        final int icon;
        final int darkIcon;
        // Connectivity is checked first, so when offline the network message and code win over
        // whatever code the server returned.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            errorMessage = context.getString(R.string.network_unavailable);
            errorCode = 100000001;

            darkIcon = R.drawable.network_unavailable_black;
            icon = R.drawable.network_unavailable;
        } else if (pageResponse.code == 101001) {
            errorMessage = context.getString(R.string.chapter_under_review);
            errorCode = pageResponse.code;

            darkIcon = R.drawable.chapter_under_review_black;
            icon = R.drawable.chapter_under_review;
        } else if (pageResponse.code == 101004) {
            // For 101004 the server's own message is shown instead of a local string.
            errorMessage = pageResponse.message;
            errorCode = pageResponse.code;

            darkIcon = R.drawable.empty_black;
            icon = R.drawable.empty;
        } else {
            errorMessage = context.getString(R.string.chapter_request_error_hint);
            errorCode = pageResponse.code;

            darkIcon = R.drawable.empty_black;
            icon = R.drawable.empty;
        }

        // The theme is read on every getDrawable or getTextColor call, so an error page redrawn
        // after a theme switch picks up the matching icon and colour.
        return new ErrorInfo(errorCode, errorMessage) {
            private boolean isNightTheme() {
                // Theme value 5 selects the dark icon set and the 303030 text colour; any other
                // theme uses the light set.
                return ReaderSettings.getInstance().getTheme() == 5;
            }

            @Override
            public Drawable getDrawable() {
                return ContextCompat.getDrawable(context, isNightTheme() ? darkIcon : icon);
            }

            @Override
            public int getTextColor() {
                return ContextCompat.getColor(context, isNightTheme() ? R.color.color_303030 : R.color.color_CACACA);
            }
        };
    }

    private Observable<ApiResponse<SinglePageData>> fetchPage(SinglePageData pageData) {
        // Gives null neighbours a successful response with EMPTY data instead of an error.
        if (pageData == null) {
            return Observable.just(new ApiResponse<SinglePageData>(0, SinglePageData.EMPTY, ""));
        }
        return loadPage(pageData.getChapterId(), pageData.getIndex());
    }

    /**
     * Wraps the loader's result in an ApiResponse with code 0; the onErrorReturn below turns any
     * failure into an error response, so subscribers never see an onError.
     */
    public Observable<ApiResponse<SinglePageData>> loadPage(String chapterId, int pageIndex) {
        return dataLoader
                .loadPage(chapterId, pageIndex)
                .map(new Function<SinglePageData, ApiResponse<SinglePageData>>() {
                    @Override
                    public ApiResponse<SinglePageData> apply(SinglePageData pageData) throws Exception {
                        return new ApiResponse<>(0, pageData, "");
                    }
                })
                .onErrorReturn(new Function<Throwable, ApiResponse<SinglePageData>>() {
                    @Override
                    public ApiResponse<SinglePageData> apply(Throwable throwable) throws Exception {
                        // Connectivity is checked again at failure time: offline failures get code
                        // 100000001 with null data, and others get a code derived from the
                        // throwable.
                        if (NetworkUtils.isNetworkAvailable(AppUtils.getApplication())) {
                            return ApiResponse.error(
                                    ErrorCodeUtils.getErrorCode(throwable),
                                    throwable.getLocalizedMessage()
                            );
                        } else {
                            return new ApiResponse<SinglePageData>(100000001, null, "network is unavailable");
                        }
                    }
                });
    }

    private void refreshAllViews() {
        for (int i = 0; i < pageDatas.length; i++) {
            refreshView(i);
        }
    }

    private void refreshView(int index) {
        SinglePageData pageData = pageDatas[index];
        PageContainerView pageView = pageViews[index];
        // The checks run in order: null clears the view, an error shows a hint, an empty line list
        // means the page is still a placeholder and shows loading, and anything else is rendered.
        if (pageData == null) {
            pageView.setPageData(null);
        } else if (pageData.getErrorInfo() != null) {
            pageView.showHintWithColor(
                    pageData.getErrorInfo().getDrawable(),
                    pageData.getErrorInfo().getMessage(),
                    pageData.getErrorInfo().getTextColor()
            );
        } else if (pageData.getLineList().isEmpty()) {
            pageView.showLoading();
        } else {
            pageView.setPageData(pageData);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        refreshAllViews();
    }

    @Override
    public View getCurrentView() {
        return pageViews[1];
    }

    @Override
    public View getNextView() {
        return pageViews[2];
    }

    @Override
    public boolean hasPreviousPage() {
        return pageDatas[0] != null;
    }

    @Override
    public boolean hasNextPage() {
        return pageDatas[2] != null;
    }

    @Override
    public int getPageStatus() {
        // Intercept pages report their own status before the null and empty checks below.
        if (pageDatas[1] instanceof InterceptPageData) {
            return ((InterceptPageData) pageDatas[1]).currentPageStatus;
        }
        if (pageDatas[1] == null) {
            // A missing current page reports status 2, and a page whose lines have not loaded yet
            // reports status 3.
            return 2;
        } else if (pageDatas[1].getLineList().isEmpty()) {
            return 3;
        } else {
            return super.getPageStatus();
        }
    }

    public boolean isSingleSpecialLine() {
        // True only when the current page holds exactly one line, and that line has style 3.
        return pageDatas[1] != null
                && !CollectionUtils.isEmpty(pageDatas[1].getLineList())
                && pageDatas[1].getLineList().size() == 1
                && pageDatas[1].getLineList().get(0).getStyle() == 3;
    }

    public boolean isFrontAdInteractive() {
        // Returns false only when the first line is a FrontChapterLine that reports itself
        // non-interactive; every other case, including no page or no lines, returns true.
        if (pageDatas[1] != null && !CollectionUtils.isEmpty(pageDatas[1].getLineList())) {
            Line line = pageDatas[1].getLineList().get(0);
            if (line instanceof FrontChapterLine) {
                return ((FrontChapterLine) line).isInteractive();
            }
            return true;
        }
        return true;

    }

    public SinglePageData getCurrentPageData() {
        return pageDatas[1];
    }

    public int getChapterPageCount(String chapterId) {
        return dataLoader.getChapterPageCount(chapterId);
    }

    @Override
    public View getPreviousView() {
        return pageViews[0];
    }

    @Override
    public Pager flipToNext() {
        // The old current view becomes the previous view, the old next view becomes current, and
        // the old previous view is reused as the next slot before updatePages redraws all three.
        rotateViews(1, 2, 0);
        updatePages(pageDatas[2]);
        return this;
    }

    @Override
    public Pager flipToPrevious() {
        // The mirror of flipToNext: the old previous view becomes current, the old current view
        // becomes next, and the old next view is reused as the previous slot.
        rotateViews(2, 0, 1);
        updatePages(pageDatas[0]);
        return this;
    }

    private synchronized void rotateViews(int first, int second, int third) {
        // All three views are read into locals before any write, because each write overwrites a
        // slot that a later assignment still needs.
        PageContainerView previousView = pageViews[first];
        PageContainerView currentView = pageViews[second];
        PageContainerView nextView = pageViews[third];
        pageViews[0] = previousView;
        pageViews[1] = currentView;
        pageViews[2] = nextView;
    }

    @Override
    public void notifyPageChanged() {
        // With no current page there is nothing to activate or announce.
        if (pageDatas[1] == null) {
            return;
        }
        updateActiveView();
        // Intercept pages make only the current view show its lines, and are not announced through
        // the frame_page_changed broadcast.
        if (pageDatas[1] instanceof InterceptPageData) {
            return;
        }
        Intent intent = new Intent("frame_page_changed");
        intent.putExtra("value", pageDatas[1]);
        AppUtils.sendLocalBroadcast(intent);
    }

    private void updateActiveView() {
        for (PageContainerView view : pageViews) {
            // Reference comparison picks out the view now in slot 1, so after a rotation only the
            // current view shows its lines.
            boolean active = view == pageViews[1];
            view.setLinesVisible(active);
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // The parent's recycle runs first, and the page loader is then handed to ImpressionUtils
        // for its own cleanup.
        ImpressionUtils.recycle(dataLoader);
    }

    public void clearCache() {
        // Cache control exists only on AdPageLoader, so the cast is guarded even though the
        // constructor always installs one.
        if (dataLoader instanceof AdPageLoader) {
            ((AdPageLoader) dataLoader).clearCache();
        }
    }

    public void keepOnlyChapter(String chapterId) {
        // Limits the loader's cached data to the given chapter, through the same guarded cast as
        // clearCache.
        if (dataLoader instanceof AdPageLoader) {
            ((AdPageLoader) dataLoader).keepOnlyChapter(chapterId);
        }
    }
}
