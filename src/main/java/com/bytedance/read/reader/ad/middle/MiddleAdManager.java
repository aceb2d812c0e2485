/*
 * Keeps an ordered set of line sources for ads shown between chapters and hands out one line at a
 * time. The singleton builds its sources once, in priority order: dark-ad lines, then "csj" and
 * "gdt" boxes wrapped in composites, then recommended books seeded from a local cache. pollLine
 * takes from the first source that has a line, queues refills for the empty sources checked before
 * it and runs those refills in the background through the base class. prefetchAds refills only
 * when every source is empty. Each dark, "csj" and "gdt" load reports how many lines were asked
 * for and how many arrived.
 */
package com.bytedance.read.reader.ad.middle;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.CollectionHelper;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.ad.AutoExpiredDataBox;
import com.bytedance.read.ad.CompositeDataBox;
import com.bytedance.read.ad.DataBox;
import com.bytedance.read.ad.IReaderAdSettings;
import com.bytedance.read.ad.LineDataBox;
import com.bytedance.read.ad.RecommendMiddleLine;
import com.bytedance.read.ad.dark.DarkADRequester;
import com.bytedance.read.ad.pangolin.PangolinAdLoader;
import com.bytedance.read.ad.tencent.TencentAdLoader;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.util.CollectionUtils;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.SsrOptimizeConfig;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.http.model.BookMiddleRecommendResp;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.ad.AdObserverBase;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 章间广告管理器
 */
public class MiddleAdManager extends AdObserverBase {
    /**
     * Volatile so the double-checked locking in getInstance never hands a partly built instance to
     * another thread.
     */
    private static volatile MiddleAdManager instance;
    /**
     * Insertion order is the priority order used by pollLine and prefetchAds. A copy-on-write list
     * lets those loops run while initSources adds to it on the main thread.
     */
    private final List<DataBox<Line>> adSources = new CopyOnWriteArrayList<>();
    private final Application appContext = AppUtils.getApplication();

    /**
     * Sources are added asynchronously, so right after construction the list may still be empty
     * and getSourceCount may return 0.
     */
    private MiddleAdManager() {
        // 初始化所需广告来源
        initSources();
    }

    public static MiddleAdManager getInstance() {
        if (instance == null) {
            synchronized (MiddleAdManager.class) {
                if (instance == null) {
                    instance = new MiddleAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fills the sources ahead of use unless the current book is ad-free. It does nothing while any
     * source still holds lines. When all are empty, it refills them one by one in priority order
     * on an io thread and stops at the first refill that reports true, so lower-priority sources
     * are not loaded once a higher one succeeds.
     */
    public void prefetchAds() {
        if (isNoAd()) {
            Logger2.info("阅读器免广告，章间不需要准备广告了");
            return;
        }

        int totalCount = 0;
        for (DataBox<Line> source : adSources) {
            totalCount += source.count();
            Logger2.info("%s 缓存个数 = %s", source.get("key_provider_name", ""), source.count());
        }
        if (totalCount > 0) {
            Logger2.info("不需要补充章间广告，totalCount = %s", totalCount);
            return;
        }

        Single.defer(new Callable<SingleSource<Boolean>>() {
            @Override
            public SingleSource<Boolean> call() throws Exception {

                for (DataBox<Line> source : adSources) {
                    // blockingGet waits on the io thread chosen below, not on the caller's thread.
                    if (source.refill().blockingGet()) {
                        return Single.just(true);
                    }
                }
                return Single.just(false);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Returns the first line found in priority order, or null when every source is empty. A refill
     * is queued for each source found empty before the hit, and all queued refills start in the
     * background before returning; the source that supplied the line is not refilled here.
     * Example: if the dark source is empty and the "csj" composite has a line, only the dark
     * source is refilled.
     */
    @Nullable
    public Line pollLine() {
        Line line = null;
        for (DataBox<Line> source : adSources) {
            line = source.get();
            if (line != null) {
                break;
            }
            addObserver(source.refill());
        }
        flushObservers();
        return line;
    }

    /**
     * True when the book currently open in the reader is marked as ad-free; the book id is read
     * again on every call.
     */
    private boolean isNoAd() {
        Logger2.info("isNoAd in MiddleAdManager bookId: %1s", ReaderTracker.getInstance().getCurrentBookId());
        return ReaderSettings.getInstance().isNoAdBook(ReaderTracker.getInstance().getCurrentBookId());
    }

    /**
     * Counts sources, not lines, and may be lower until initSources has run.
     */
    public int getSourceCount() {
        return adSources.size();
    }

    /**
     * Runs the builders on the main thread because the cached recommended books become card views
     * there. The dark and recommend boxes are always added, and each network composite only if its
     * config yields at least one pos id, so the list ends up with two to four sources.
     */
    private void initSources() {
        if (!adSources.isEmpty()) {
            return;
        }

        Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Dark lines expire after getTimeoutMillis. Because fetchDarkAds is deferred, each
                // refill reads the settings again.
                LineDataBox darkSource = new LineDataBox(getTimeoutMillis(), fetchDarkAds());
                darkSource.setProviderName("章间广告-暗投广告-1");
                adSources.add(darkSource);

                List<AutoExpiredDataBox<Line>> csjSources = buildCsjSources();
                if (!CollectionUtils.isEmpty(csjSources)) {
                    CompositeDataBox<Line> source = new CompositeDataBox<>(csjSources);
                    source.putExtra("key_provider_name", "章间广告-穿山甲-2");
                    adSources.add(source);
                }

                List<AutoExpiredDataBox<Line>> gdtSources = buildGdtSources();
                if (!CollectionUtils.isEmpty(gdtSources)) {
                    CompositeDataBox<Line> source = new CompositeDataBox<>(gdtSources);
                    source.putExtra("key_provider_name", "章间广告-广点通-3");
                    adSources.add(source);
                }

                // Gives the recommended-books box a validity of -1 and routes get() through
                // take(). The box is seeded with up to three cached books, so a line can be shown
                // before any request returns.
                LineDataBox recommendBox = new LineDataBox(-1L, fetchRecommendBooks()) {
                    @Nullable
                    @Override
                    public Line get() {
                        return takeLine();
                    }

                    @Nullable
                    public Line takeLine() {
                        return super.take();
                    }
                };
                recommendBox.setProviderName("章间广告-推荐书籍-4");
                recommendBox.addItems(loadCachedRecommends());
                adSources.add(recommendBox);

                return Completable.complete();
            }
        })
                // The cached books become card views, which are made on the main thread.
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Reads the books that fetchRecommendBooks cached and turns at most three of them into lines.
     * Returns an empty list when nothing is cached.
     */
    @NonNull
    private List<Line> loadCachedRecommends() {
        List<BookMiddleRecommendResp> cached = (List<BookMiddleRecommendResp>) LocalStorage.get("key_middle_book_cache");
        Logger2.info("加载缓存的章间广告-推荐书size = %s ", CollectionUtils.size(cached));
        if (CollectionUtils.isEmpty(cached)) {
            return Collections.emptyList();
        }

        List<Line> result = new ArrayList<>(cached.size());
        // only the first three cached books are used
        int remaining = 3;
        for (BookMiddleRecommendResp data : cached) {
            // The pre-decrement makes the fourth item the first one to stop the loop: remaining
            // goes 2, 1, 0, then -1 and breaks.
            if (--remaining < 0) {
                break;
            }

            result.add(new RecommendMiddleLine(appContext, data));
        }

        return result;
    }

    /**
     * Requests six recommended books and builds a line for each on the main thread. A failed or
     * empty response yields an empty list and leaves the cache untouched; a good response replaces
     * the cache that loadCachedRecommends reads.
     */
    private Single<List<Line>> fetchRecommendBooks() {
        return ApiClient.getApi().getMiddleRecommend(6).observeOn(AndroidSchedulers.mainThread()).map(new Function<ApiResponse<List<BookMiddleRecommendResp>>, List<Line>>() {
            @Override
            public List<Line> apply(ApiResponse<List<BookMiddleRecommendResp>> response) throws Exception {
                Logger2.info("章间广告-推荐书籍请求结果：code = %s, msg = %s, size = %s", response.code, response.message, CollectionUtils.size(response.data));
                if (!response.isSuccess() || CollectionUtils.isEmpty(response.data)) {
                    return Collections.emptyList();
                }

                List<Line> lines = new ArrayList<>(response.data.size());
                for (BookMiddleRecommendResp recommendResp : response.data) {
                    lines.add(new RecommendMiddleLine(appContext, recommendResp));
                }
                LocalStorage.put("key_middle_book_cache", (Serializable) response.data, 259200);
                return lines;
            }
        });
    }

    /**
     * Deferred so the request count and the current book id are read at each subscription rather
     * than once at setup. The count comes from the optimize config, or is 3 without one, and the
     * same number is reported as the demand.
     */
    private Single<List<Line>> fetchDarkAds() {
        return Single.defer(new Callable<SingleSource<? extends List<Line>>>() {
            @Override
            public SingleSource<? extends List<Line>> call() throws Exception {
                final SsrOptimizeConfig ssrConfig = ReadingSettings.getSsrOptimizeConfig();
                final int count = ssrConfig != null ? ssrConfig.getRequestCount() : 3;
                return new DarkADRequester(appContext) {
                    @Override
                    protected String getCreatorId() {
                        return ReaderTracker.getInstance().getCurrentBookId();
                    }
                }.requestAdLines(count)
                        .doOnSuccess(new Consumer<List<Line>>() {
                            @Override
                            public void accept(List<Line> data) throws Exception {
                                reportLoaded(data);
                            }

                            private void reportLoaded(List<Line> data) {
                                reportShow("AT", count, data.size());
                            }
                        });
            }
        });
    }

    /**
     * Validity of dark-ad lines in ms. The optimize config wins if present, then a positive
     * dark-ad value from the reader ad config, else 300000. Example: a validate time of 120 gives
     * 120000, while a config value of 0 falls back to 300000.
     */
    private long getTimeoutMillis() {
        SsrOptimizeConfig ssrConfig = ReadingSettings.getSsrOptimizeConfig();
        if (ssrConfig != null) {
            return ssrConfig.getValidateTime() * 1000L;
        }

        IReaderAdSettings.ReaderAdConfig config = SettingsManager.obtain(IReaderAdSettings.class).getConfig();
        if (config == null) {
            return 300000L;
        }
        return config.getDarkAdValidSeconds() > 0 ? config.getDarkAdValidSeconds() * 1000L : 300000L;
    }

    /**
     * Builds one box per "csj" pos id, each loading three lines with its own validity and refill
     * interval. getAdConfig has already required a non-empty app id and pos id list before this
     * point.
     */
    private List<AutoExpiredDataBox<Line>> buildCsjSources() {
        IReaderAdSettings.ReaderAdConfig config = getAdConfig("csj");
        if (config == null) {
            Logger2.warn("章间广告位没有穿山甲settings相关的配置信息");
            return Collections.emptyList();
        }

        String appId = config.getCsjAppId();
        List<String> posIds = config.getCsjPosIds();
        // Positive seconds become ms; zero or a negative value falls back to 3000000 ms.
        long defaultValidateTime = config.getCsjValidSeconds() > 0 ? config.getCsjValidSeconds() * 1000L : 3000000L;
        List<AutoExpiredDataBox<Line>> result = new ArrayList<>(posIds.size());
        for (int i = 0; i < posIds.size(); i++) {
            String posId = posIds.get(i);
            Single<List<Line>> rxData = new PangolinAdLoader(appId, posId)
                    .loadAds(3)
                    .doOnSuccess(new Consumer<List<Line>>() {
                        @Override
                        public void accept(List<Line> data) throws Exception {
                            reportLoaded(data);
                        }

                        private void reportLoaded(List<Line> data) {
                            reportShow("CSJ", 3, data.size());
                        }
                    });
            LineDataBox source = new LineDataBox(defaultValidateTime, rxData);
            source.setProviderName("章间广告-穿山甲-2 id = " + posId);
            // Example: intervals [30, 60] with three pos ids give 30000, 60000 and 0 ms, because a
            // missing entry yields 0.
            source.setRefillInterval(getTimeoutAt(i, config.getCsjRefillIntervals()));
            result.add(source);
        }
        return result;
    }

    /**
     * Maps a list of seconds by index to ms. Gives 0 for a null list or an index outside it.
     */
    private long getTimeoutAt(int index, List<Long> timeouts) {
        if (timeouts == null || index < 0 || index >= timeouts.size()) {
            return 0L;
        }

        return timeouts.get(index) * 1000L;
    }

    /**
     * Works like buildCsjSources for "gdt" pos ids, but sets no per-box refill interval.
     */
    private List<AutoExpiredDataBox<Line>> buildGdtSources() {
        IReaderAdSettings.ReaderAdConfig config = getAdConfig("gdt");
        if (config == null) {
            Logger2.warn("章间广告位没有广点通settings相关的配置信息");
            return Collections.emptyList();
        }

        String appId = config.getGdtAppId();
        List<String> posIds = config.getGdtPosIds();
        long defaultValidateTime = config.getGdtValidSeconds() > 0 ? (config.getGdtValidSeconds() * 1000L) : 3000000L;
        List<AutoExpiredDataBox<Line>> result = new ArrayList<>(posIds.size());
        for (int i = 0; i < posIds.size(); i++) {
            String posId = posIds.get(i);
            Single<List<Line>> rxData = new TencentAdLoader(appContext, appId, posId)
                    .loadAds(3)
                    .doOnSuccess(new Consumer<List<Line>>() {
                        @Override
                        public void accept(List<Line> data) throws Exception {
                            reportLoaded(data);
                        }

                        private void reportLoaded(List<Line> data) {
                            reportShow("GDT", 3, data.size());
                        }
                    });
            LineDataBox source = new LineDataBox(defaultValidateTime, rxData);
            source.setProviderName("章间广告-广点通-3 id = " + posId);
            result.add(source);
        }
        return result;
    }

    /**
     * Reports one load result tagged by source type: "rank" carries the number of lines received
     * and "string" the number requested.
     */
    private void reportShow(String srcType, int demandCnt, int successCnt) {
        PageRecorder recorder = new PageRecorder("reader", "ad", "counter", createPageRecorder());
        recorder.addParam("type", srcType);
        recorder.addParam("rank", successCnt);
        recorder.addParam("string", demandCnt);
        recorder.addParam("parent_type", "show");
        EventReporter.report("show", recorder);
    }

    private PageRecorder createPageRecorder() {
        return ReportHelper.getPageRecorder((Object) ReaderTracker.getInstance().getCurrentActivity());
    }

    /**
     * Returns the shared reader ad config only when the named network ("gdt" or "csj") has both an
     * app id and at least one pos id. Any other name, or a missing config, gives null.
     */
    private IReaderAdSettings.ReaderAdConfig getAdConfig(String adnName) {
        IReaderAdSettings.ReaderAdConfig config = SettingsManager.obtain(IReaderAdSettings.class).getConfig();
        if (config == null) {
            return null;
        }

        if ("gdt".equals(adnName)) {
            if (TextUtils.isEmpty(config.getGdtAppId()) || CollectionHelper.isEmpty(config.getGdtPosIds())) {
                return null;
            }
        } else if ("csj".equals(adnName)) {
            if (TextUtils.isEmpty(config.getCsjAppId()) || CollectionHelper.isEmpty(config.getCsjPosIds())) {
                return null;
            }
        } else {
            return null;
        }

        return config;
    }

}
