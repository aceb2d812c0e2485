/*
 * Supports the reader screen. It chooses the first chapter and page to open, times how long each
 * page is read and adds that to reading time, maps ad privilege changes to a result code, and
 * builds ad-show reports and error messages. Page timing keeps the current page key and its start
 * time in lastPageKeyAndTime, and a capped map remembers which pages have already been counted.
 */
package com.bytedance.read.reader;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.read.R;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.base.ssconfig.model.ReaderExpireConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.polaris.PolarisTask;
import com.bytedance.read.polaris.progress.ReadingProgressOverlay;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.ad.front.FrontChapterAdManager;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.SinglePageData;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.model.PrivilegeModel;
import com.bytedance.read.util.ErrorCodeUtils;
import com.ss.android.ad.utils.NetworkUtils;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ReaderPageHelper {

    /**
     * Insertion-ordered and capped at 500 keys: putting the 501st key drops the oldest one, so
     * that page could be counted again if it is read again.
     */
    private final LinkedHashMap<String, Object> pageCache = new LinkedHashMap<String, Object>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 500;
        }
    };

    @NonNull
    private Pair<String, Long> lastPageKeyAndTime = Pair.create("", 0L);

    private final CatalogManager source;

    public ReaderPageHelper(CatalogManager source) {
        this.source = source;
    }

    public CatalogManager getSource() {
        return source;
    }

    /**
     * Loads the catalog first, then emits an empty placeholder page at the chosen start, with work
     * on the io scheduler and results on the main thread.
     */
    public Observable<SinglePageData> loadFirstPage(final String chapterId) {
        final long startTime = SystemClock.elapsedRealtime();
        final String bookId = source.getBookId();
        return source.loadCatalog(chapterId)
                .andThen(Observable.defer(new Callable<ObservableSource<SinglePageData>>() {
                    @Override
                    public ObservableSource<SinglePageData> call() throws Exception {
                        ProgressRecord progressRecord = ProgressManager.getInstance().queryProgressById(bookId);
                        String currentChapterId = chapterId;
                        int pageIndex = 0;
                        // Order of choice: the given id if it is in the catalog, otherwise the
                        // saved progress chapter with its page index, otherwise the first catalog
                        // chapter at page 0; for example, an empty id with saved progress at
                        // chapter X page 3 opens X at index 3.
                        if (TextUtils.isEmpty(currentChapterId) || source.getCatalogIndex(currentChapterId) < 0) {
                            if (progressRecord != null) {
                                currentChapterId = progressRecord.getChapterId();
                                if (TextUtils.isEmpty(currentChapterId) || source.getCatalogIndex(currentChapterId) < 0) {
                                    currentChapterId = source.getCatalogList().get(0).getChapterId();
                                } else {
                                    pageIndex = progressRecord.getPageIndex();
                                }
                            } else {
                                currentChapterId = source.getCatalogList().get(0).getChapterId();
                            }
                        }
                        Logger2.info("进入阅读器，请求目录信息总共耗时为：%s ms", Long.valueOf(SystemClock.elapsedRealtime() - startTime));
                        return Observable.just(new SinglePageData(bookId, currentChapterId, pageIndex, "", Collections.<Line>emptyList()));
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Any exception from building the JSON or making the call is printed and swallowed.
     */
    public static void reportPageTurn() {
        try {
            com.bytedance.framwork.core.monitor.e.a("reader_page_turning", new JSONObject().put("type", 2), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * noAd is true when the no-ad privilege exists and is available, and inspireBook when bookId
     * is in its readEndBookIds. For action_no_ad_changed the result is 2 if inspireBook, else 0
     * with noAd or 1 without. For action_iblt_changed it is 2 with noAd; without noAd and with
     * isInspireBook it is 2 if still inspireBook, else 1; without either it is 0 if now
     * inspireBook, else 2. Any other action gives 2, and actions are compared ignoring case.
     */
    public int resolveAdAction(String bookId, String action, boolean isInspireBook) {
        Logger2.info("reader checkNoAdChange action: %1s", action);
        PrivilegeModel noAdPrivilege = PrivilegeManager.getInstance().getNoAdPrivilege();
        PrivilegeModel inspiresBookPrivilege = PrivilegeManager.getInstance().getInspiresBookPrivilege();
        boolean noAd = noAdPrivilege != null && noAdPrivilege.available();
        boolean inspireBook = inspiresBookPrivilege != null
                && inspiresBookPrivilege.getInspiresBookPrivilege() != null
                && !com.bytedance.common.utility.collection.CollectionHelper.isEmpty(inspiresBookPrivilege.getInspiresBookPrivilege().readEndBookIds)
                && inspiresBookPrivilege.getInspiresBookPrivilege().readEndBookIds.contains(bookId);
        if ("action_no_ad_changed".equalsIgnoreCase(action)) {
            Logger2.info("reader 免广告权益发生变化");
            if (!inspireBook) {
                Logger2.info("reader 当前书籍不是激励书籍");
                return noAd ? 0 : 1;
            } else {
                Logger2.info("reader 当前书籍是激励书籍");
                return 2;
            }
        } else if ("action_iblt_changed".equalsIgnoreCase(action)) {
            Logger2.info("reader 激励书籍权益发生变化");
            if (!noAd) {
                Logger2.info("reader 当前无免广告权益");
                if (isInspireBook) {
                    return inspireBook ? 2 : 1;
                } else {
                    return !inspireBook ? 2 : 0;
                }
            } else {
                Logger2.info("reader 当前有免广告权益");
                return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Closes the previous page and then starts timing this one. For example, reading c1 page 2 for
     * 15 s under a 10 s cap adds 10000 ms, and returning to c1_2 later adds nothing while that key
     * is still in pageCache. An empty chapterId is ignored and leaves the previous timing running.
     */
    public void recordPageStart(String chapterId, int pageIndex) {
        if (TextUtils.isEmpty(chapterId)) {
            return;
        }
        String pageKey = chapterId + "_" + pageIndex;
        if (!TextUtils.isEmpty(lastPageKeyAndTime.first)
                && !pageCache.containsKey(lastPageKeyAndTime.first)) {
            long durationMs = SystemClock.elapsedRealtime() - lastPageKeyAndTime.second;
            durationMs = clampReadTime(durationMs);
            // Object.class is only a marker, since only the keys are checked.
            pageCache.put(lastPageKeyAndTime.first, Object.class);
            PolarisTask.getInstance().addReadingTime(durationMs);
            Logger2.info("阅读本页耗时为：%s ms", durationMs);
        }
        lastPageKeyAndTime = Pair.create(pageKey, SystemClock.elapsedRealtime());
    }

    private long clampReadTime(long readTime) {
        long maxReadTime = getMaxReadTime();
        if (readTime <= maxReadTime) {
            return readTime;
        } else {
            return maxReadTime;
        }
    }

    /**
     * Converts the configured limit from seconds to ms. A missing config or a negative value gives
     * 10 s, and 0 gives a 0 ms cap, so no time is counted.
     */
    private long getMaxReadTime() {
        ReaderExpireConfig expireConfig =
                com.bytedance.news.common.settings.SettingsManager.obtain(IReadingConstConfig.class).getConstConfig();
        if (expireConfig == null) {
            return 10 * 1000L;
        }
        long readerPerPageMaxReadTime = expireConfig.getReaderPerPageMaxReadTime();
        if (readerPerPageMaxReadTime < 0) {
            return 10 * 1000L;
        } else {
            return readerPerPageMaxReadTime * 1000L;
        }
    }

    /**
     * Does nothing when itemId is empty; otherwise it reports one show event chained under the
     * given parent recorder.
     */
    public void reportAdShow(String targetId, String itemId, PageRecorder parent, int recordType) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }

        EventReporter.reportEvent("show",
                new PageRecorder("reader", "ad", "adload", parent)
                        .addParam("parent_type", "novel")
                        .addParam("parent_id", targetId)
                        .addParam("item_id", itemId)
                        .addParam("type", recordType));
    }

    /**
     * Detaches the progress overlay, recycles the ad manager's lines and removes finished readers
     * from ReaderTracker.
     */
    public void onExit(Activity activity) {
        ReadingProgressOverlay.getInstance().detach(activity);
        FrontChapterAdManager.getInstance().recycleLines();
        ReaderTracker.getInstance().removeFinished();
    }

    /**
     * When NetworkUtils.b(context) is false, returns the network_unavailable_retry text. When it
     * is true, error code 101104 returns the throwable's own localized message and any other code
     * returns the data_request_error_retry text.
     */
    public String getErrorMessage(Context context, Throwable throwable) {
        if (NetworkUtils.b(context)) {
            int errorCode = ErrorCodeUtils.getErrorCode(throwable);
            if (errorCode == 101104) {
                return throwable.getLocalizedMessage();
            } else {
                return context.getString(R.string.data_request_error_retry);
            }
        } else {
            return context.getString(R.string.network_unavailable_retry);
        }
    }
}
