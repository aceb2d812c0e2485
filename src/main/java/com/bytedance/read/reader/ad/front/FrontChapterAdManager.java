/*
 * Decides which chapters of a book get an ad page in front of them, and hands out ad lines for
 * those chapters on demand. prepareCache turns the show config (start chapter and interval) into a
 * per-book map whose keys are the chosen chapter ids, each with a null value. obtainLine later
 * fills a key with a line taken from the ad sources. prefetchAds builds those sources once, in
 * order: a box of dark-ad lines first, then a composite of one box per configured feed position.
 * The show config and the current book's no-ad setting gate all of this.
 */
package com.bytedance.read.reader.ad.front;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.read.ad.AutoExpiredDataBox;
import com.bytedance.read.ad.CompositeDataBox;
import com.bytedance.read.ad.DataBox;
import com.bytedance.read.ad.LineDataBox;
import com.bytedance.read.ad.dark.DarkADRequester;
import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.ad.pangolin.PangolinFeedRequester;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.FrontAdConfig;
import com.bytedance.read.base.ssconfig.model.FrontAdShowConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReaderFrontAdConfig;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.ad.AdObserverBase;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImpressionUtils;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrontChapterAdManager extends AdObserverBase {

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile FrontChapterAdManager instance;

    /**
     * Ordered ad sources, filled on the first prefetch. fetchAdLine and the warm-up loop both walk
     * this list front to back, so the first entry is always asked first.
     */
    private final List<DataBox<Line>> adSources = new CopyOnWriteArrayList<>();
    /**
     * Maps bookId to a map of chapterId to ad line. A chapter key with a null value is a reserved
     * slot whose ad has not been fetched yet. Both levels are synchronized wrappers.
     */
    private final Map<String, Map<String, Line>> lineCache = Collections.synchronizedMap(new HashMap<String, Map<String, Line>>());
    /**
     * Lines taken out of lineCache by recycleLine, held until recycleLines passes them to
     * ImpressionUtils.recycle.
     */
    private final List<Line> recycledLines = new CopyOnWriteArrayList<>();
    private final Application application = AppUtils.getApplication();

    public static FrontChapterAdManager getInstance() {
        if (instance == null) {
            synchronized (FrontChapterAdManager.class) {
                if (instance == null) {
                    instance = new FrontChapterAdManager();
                }
            }
        }
        return instance;
    }

    private FrontChapterAdManager() {

    }

    public boolean isCached(String bookId) {
        return lineCache.containsKey(bookId);
    }

    /**
     * The first map stored for a book wins. Later calls for the same bookId, and null maps, are
     * ignored, so reserved slots and fetched lines are never replaced.
     */
    public void putLines(String bookId, Map<String, Line> map) {
        if (isCached(bookId) || map == null) {
            return;
        }
        lineCache.put(bookId, map);
    }

    /**
     * Removes the chapter's key entirely, not just its line, so afterwards hasLine and obtainLine
     * report no slot for that chapter. A non-null line is queued for recycleLines.
     */
    public void recycleLine(String bookId, String chapterId) {
        Map<String, Line> map = lineCache.get(bookId);
        if (map != null) {
            Line line = map.remove(chapterId);
            if (line != null) {
                recycledLines.add(line);
            }
        }
    }

    /**
     * Starts the ad prefetch and then builds the slot map once per book. catalogs is iterated
     * directly, so it must not be null. Null entries, or entries with an empty chapter id, still
     * advance the index but get no slot.
     */
    public void prepareCache(String bookId, List<Catalog> catalogs) {

        FrontChapterAdManager.getInstance().ensurePrepared();
        if (FrontChapterAdManager.getInstance().isCached(bookId)) {
            return;
        }
        FrontAdShowConfig config = ReadingSettings.getFrontAdConfig();
        // Both values must be positive. A zero interval would make the modulus below throw, and
        // startOp is a 1-based chapter index.
        if (config == null || config.getAdChapterInterval() <= 0 || config.getAdChapterStartIndex() <= 0) {
            Logger2.info("章前广告AB配置没有命中，或者数值异常 -> config = " + config);
            return;
        }
        Logger2.info("章前广告AB配置命中 -> config = " + config);
        int startOp = config.getAdChapterStartIndex();
        int interval = config.getAdChapterInterval();
        Map<String, Line> map = Collections.synchronizedMap(new HashMap<String, Line>());

        // index is 1-based. With startOp 3 and interval 5, index 3 gives 0 % 5 == 0 (slot), index
        // 4 gives 1 (no slot) and index 8 gives 5 % 5 == 0 (slot). Chapters 3, 8, 13 and so on are
        // therefore chosen.
        int index = 1;
        for (Catalog catalog : catalogs) {
            // an ad slot every "interval" chapters, starting at chapter "startOp" (1-based)
            boolean isInsertAD = index >= startOp && (index - startOp) % interval == 0;
            if (isInsertAD && catalog != null && !TextUtils.isEmpty(catalog.getChapterId())) {
                map.put(catalog.getChapterId(), null);
            }
            index++;
        }
        FrontChapterAdManager.getInstance().putLines(bookId, map);
    }

    public void ensurePrepared() {
        prefetchAds();
    }

    public void recycleLines() {
        ImpressionUtils.recycle(recycledLines);
    }

    /**
     * True for reserved slots even before an ad line has been fetched for them.
     */
    public boolean hasLine(String bookId, String chapterId) {
        Map<String, Line> map = lineCache.get(bookId);
        return map != null && map.containsKey(chapterId);
    }

    /**
     * Returns null when ads are disabled or the chapter has no slot. A reserved slot is filled
     * lazily from fetchAdLine and the result is stored. If no source has a line, null is stored
     * back and the next call tries again. A FrontChapterLine is re-tagged with the requested
     * chapter id on every call.
     */
    @Nullable
    public Line obtainLine(String bookId, String chapterId) {
        if (isAdDisabled()) {
            return null;
        }
        Map<String, Line> map = lineCache.get(bookId);
        if (map != null) {
            if (map.containsKey(chapterId)) {
                Line line = map.get(chapterId);
                if (line == null) {
                    line = fetchAdLine();
                    map.put(chapterId, line);
                }
                if (line instanceof FrontChapterLine) {
                    ((FrontChapterLine) line).updateChapterId(chapterId);
                }
                return line;
            }
        }
        return null;
    }

    /**
     * Walks the sources in list order and returns the first non-null line. Each box that came up
     * empty before that point is asked to refill, and its refill result goes to addObserver.
     * flushObservers runs once after the walk. Returns null when every box is empty.
     */
    @Nullable
    private Line fetchAdLine() {
        Line adLine = null;
        for (DataBox<Line> dataBox : adSources) {
            adLine = dataBox.get();
            if (adLine != null) {
                break;
            }
            addObserver(dataBox.refill());
        }
        flushObservers();
        Logger2.info("返回了一个新的章前广告 -> " + adLine);
        return adLine;
    }

    /**
     * The sources are built only while the list is empty, so this setup runs once per manager
     * after ads are first enabled. The warm-up then refills the boxes one at a time on the io
     * scheduler and stops at the first one that reports a cache.
     */
    private void prefetchAds() {
        if (isAdDisabled()) {
            return;
        }
        if (adSources.isEmpty()) {
            adSources.addAll(createAdSources());
            Single.defer(new Callable<SingleSource<Boolean>>() {
                @Override
                public SingleSource<Boolean> call() {
                    for (DataBox<Line> dataBox : adSources) {
                        // Blocking is acceptable here because the deferred body runs on the io
                        // scheduler, not on the caller's thread.
                        boolean hasCache = dataBox.refill().blockingGet();
                        if (hasCache) {
                            return Single.just(true);
                        }
                    }
                    return Single.just(false);
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * Ads are disabled when the show config is missing or not positive, or when the book currently
     * open in the reader is marked no-ad. The book check uses ReaderTracker's current book, not
     * any id passed to a caller.
     */
    private boolean isAdDisabled() {
        FrontAdShowConfig config = ReadingSettings.getFrontAdConfig();
        if (config == null || config.getAdChapterInterval() <= 0 || config.getAdChapterStartIndex() <= 0) {
            Logger2.info("章前广告AB配置没有命中，或者配置无章前广告 -> config = " + config);
            return true;
        }
        String bookId = ReaderTracker.getInstance().getCurrentBookId();
        return ReaderSettings.getInstance().isNoAdBook(bookId);
    }

    /**
     * List order sets priority: the dark-ad box is tried before the composite of feed boxes. The
     * composite receives an empty list when the feed config is incomplete.
     */
    private List<DataBox<Line>> createAdSources() {
        List<DataBox<Line>> list = new ArrayList<>(2);
        LineDataBox lineDataBox = new LineDataBox(getDarkAdExpireMillis(), requestDarkAds());
        lineDataBox.setProviderName("暗投章前广告-1");
        list.add(lineDataBox);
        list.add(new CompositeDataBox<>(createPangolinSources()));
        return list;
    }

    /**
     * Deferred so that each subscription builds a fresh requester, which reads the current book id
     * at request time. It asks for 3 lines of banner type "1" and, on success, reports 3 requested
     * against the number actually returned, under type "AT".
     */
    private Single<List<Line>> requestDarkAds() {
        return Single.defer(new Callable<SingleSource<? extends List<Line>>>() {
            @Override
            public SingleSource<? extends List<Line>> call() {
                return new DarkADRequester(application) {
                    @Override
                    protected String getCreatorId() {
                        return ReaderTracker.getInstance().getCurrentBookId();
                    }

                    @Override
                    protected Line createAdLine(AdModel data) {
                        return new FrontChapterDarkLine(application, data);
                    }

                    @Override
                    protected String getBannerType() {
                        return "1";
                    }
                }.requestAdLines(3).doOnSuccess(new Consumer<List<Line>>() {
                    @Override
                    public void accept(List<Line> lines) {
                        reportLoaded(lines);
                    }

                    public void reportLoaded(List<Line> lines) {
                        reportShow("AT", 3, lines.size());
                    }
                });
            }
        });
    }

    /**
     * Lifetime of dark-ad lines in milliseconds: the configured seconds times 1000 when positive,
     * otherwise 5 * 60 * 1000 = 300000. The fallback also applies when getAdConfig rejects the
     * config.
     */
    private long getDarkAdExpireMillis() {
        FrontAdConfig config = getAdConfig();
        if (config == null) {
            return 5 * 60 * 1000;
        }
        return config.getAtExpiredSec() > 0 ?
                config.getAtExpiredSec() * 1000 : 5 * 60 * 1000;
    }

    /**
     * Creates one box per configured position id, in config order. getAdConfig has already
     * returned null for configs with an empty appId or position list.
     */
    private List<AutoExpiredDataBox<Line>> createPangolinSources() {
        FrontAdConfig adConfig = getAdConfig();
        if (adConfig == null) {
            return Collections.emptyList();
        }
        String appId = adConfig.getAppId();
        List<String> posIds = adConfig.getPosIds();
        // Configured seconds times 1000 when positive, for example 120 gives 120000 ms. Otherwise
        // 50 minutes, which is 3000000 ms.
        long ttl = adConfig.getExpiredSec() > 0 ? adConfig.getExpiredSec() * 1000L : 50 * 60 * 1000L;

        List<AutoExpiredDataBox<Line>> sourceList = new ArrayList<>(posIds.size());
        for (int i = 0; i < posIds.size(); i++) {
            String posId = posIds.get(i);
            PangolinFeedRequester pangolinRequester = new PangolinFeedRequester(appId, posId) {
                @Override
                protected Line createLine(TTFeedAd data) {
                    return new FrontChapterPangolinLine(application, data);
                }
            };
            Single<List<Line>> observable = pangolinRequester
                    .request(3)
                    .doOnSuccess(new Consumer<List<Line>>() {
                        @Override
                        public void accept(List<Line> lines) {
                            reportLoaded(lines);
                        }

                        public void reportLoaded(List<Line> lines) {
                            reportShow("CSJ", 3, lines.size());
                        }
                    });
            LineDataBox dataBox = new LineDataBox(ttl, observable);
            dataBox.setProviderName("穿山甲章前广告-2 id = " + posId);
            // The refill interval for the i-th position comes from the i-th entry of
            // waitSecWhenFail. For example, [0, 30] gives 0 ms for the first position and 30000 ms
            // for the second. Positions past the end of the list get 0.
            dataBox.setRefillInterval(toMillisAt(i, adConfig.getWaitSecWhenFail()));
            sourceList.add(dataBox);
        }
        return sourceList;
    }

    /**
     * Reports a show event for an ad request. type names the source, rank carries the number of
     * lines returned and string the number requested. The parent page comes from the reader's
     * current activity.
     */
    private void reportShow(String type, int demandCount, int successCount) {

        PageRecorder recorder = new PageRecorder("reader", "ad", "counter",
                ReportHelper.getParentPage((Object) getCurrentActivity()));
        recorder.addParam("type", type);
        recorder.addParam("rank", successCount);
        recorder.addParam("string", demandCount);
        recorder.addParam("parent_type", "show");
        EventReporter.report("show", recorder);
    }

    private Activity getCurrentActivity() {
        return ReaderTracker.getInstance().getCurrentActivity();
    }

    /**
     * Returns null when no config is set, or when its appId or position list is empty. Callers
     * then fall back to defaults or to no feed boxes.
     */
    @Nullable
    private FrontAdConfig getAdConfig() {
        FrontAdConfig config = com.bytedance.news.common.settings.SettingsManager.obtain(IReaderFrontAdConfig.class).getConfig();
        if (config == null) {
            return null;
        }
        if (TextUtils.isEmpty(config.getAppId()) || CollectionUtils.isEmpty(config.getPosIds())) {
            Logger2.warn("配置了穿山甲信息，但是关键字段appId或posId为空");
            return null;
        }
        return config;
    }

    /**
     * Converts the seconds at index i to milliseconds. Returns 0 for a null list or an
     * out-of-range index.
     */
    private long toMillisAt(int i, List<Long> list) {
        if (list == null || i < 0 || i >= list.size()) {
            return 0;
        }
        return list.get(i) * 1000;
    }
}
