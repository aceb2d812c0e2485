/*
 * Keeps the chapter catalog of one book in memory, loads it from the local cache or the server,
 * and refreshes chapter details in blocks of 100. loadCatalog fills catalogMap first, either from
 * the cached list or from the server's chapter id list. Detail requests then fetch names and TTS
 * info only for entries whose update time is older than the configured timeout.
 * requestCatalogRange records a RequestState per block, so the same block is not requested while
 * one is in flight or after one has succeeded. Merged results are written back to the local cache,
 * and refreshCatalogAt and updateAllCatalogsAsync also announce them through the change listener.
 */
package com.bytedance.read.reader;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.read.base.Recyclable;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.ssconfig.model.ReaderExpireConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.Logger;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.http.RequestState;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.reader.api.ReaderApi;
import com.bytedance.read.reader.api.model.CatalogDetail;
import com.bytedance.read.reader.api.model.CatalogIdListData;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.user.UserManager;

import io.reactivex.ObservableSource;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 章节目录管理器
 */
public class CatalogManager implements Recyclable {
    private final String bookId;
    /**
     * Maps chapter id to Catalog in reading order. Entries are inserted in the order of the id
     * list or cached list, and each Catalog's index is set to its insertion position, so copying
     * values() and taking subList(start, end + 1) yields chapters start through end.
     */
    private final Map<String, Catalog> catalogMap = Collections.synchronizedMap(new LinkedHashMap<String, Catalog>());
    /**
     * Lazily built copy of catalogMap's values. getCatalogList builds it on the first call while
     * the map has entries and keeps it until onRecycle sets it back to null.
     */
    private List<Catalog> catalogList;
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, RequestState> requestStates = Collections.synchronizedMap(new LinkedHashMap<Integer, RequestState>());
    /**
     * Handed to ThreadUtils.post whenever refreshCatalogAt or updateAllCatalogsAsync saves a
     * non-empty block of merged details.
     */
    private Runnable changeListener;

    public CatalogManager(String bookId, Runnable changeListener) {
        this.bookId = bookId;
        setChangeListener(changeListener);
    }

    public String getBookId() {
        return bookId;
    }

    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 获取章节目录列表
     *
     * @return 章节目录列表
     */
    @NonNull
    public List<Catalog> getCatalogList() {
        // An empty map yields the shared empty list without caching it, so the list built after
        // the map is filled reflects the filled map.
        if (catalogMap.isEmpty()) {
            return Collections.emptyList();
        }
        if (catalogList == null) {
            catalogList = Collections.synchronizedList(new ArrayList<>(catalogMap.values()));
        }
        return catalogList;
    }

    /**
     * 发出变化通知
     */
    private void notifyChanged() {
        Logger.info("准备分发本地目录数据发生变更的通知。");
        // The listener is passed to ThreadUtils.post instead of being run inline.
        ThreadUtils.post(changeListener);
    }

    /**
     * 从接口获取目录ID列表
     *
     * @param bookId 书ID
     * @return 上游
     */
    private Observable<List<String>> requestCatalogIdList(String bookId) {
        // Turns the id list response into its chapter ids. The stream fails with
        // ErrorCodeException on a non-zero code or an empty id list. As a side effect, the book
        // info carried in the same response is stored through saveBookInfo before the ids are
        // emitted.
        return ReaderApi.getInstance().getBookCatalogIdList(bookId).map(new Function<ApiResponse<CatalogIdListData>, List<String>>() {
            @Override
            public List<String> apply(ApiResponse<CatalogIdListData> response) throws Exception {
                if (response.code != 0) {
                    throw new ErrorCodeException(response.code, response.message);
                }
                if (response.data == null || CollectionUtils.isEmpty(response.data.chapterIds)) {
                    throw new ErrorCodeException(response.code, "id list is empty");
                }
                saveBookInfo(response.data.bookInfo);
                return response.data.chapterIds;
            }
        });
    }

    /**
     * 加载指定范围内已过期的目录详情
     * <p>
     * 相同段落已经在请求中或者已经请求成功，那么不再执行新的请求；相同段落加载失败超过三次后不再尝试。
     *
     * @param start 开始索引
     * @param end   结束索引
     * @return 上游
     */
    private synchronized Observable<List<Catalog>> requestCatalogRange(final int start, final int end) {
        // Reversed or out-of-bounds ranges give an empty result. With 250 chapters, (200, 299) is
        // rejected because 299 >= 250, while (200, 249) goes ahead.
        if (start > end || start < 0 || end >= catalogMap.size()) {
            return Observable.just(Collections.<Catalog>emptyList());
        }
        // The state is created lazily. The method is synchronized, so this check-and-create and
        // the loading flag set below happen as one step for concurrent callers such as
        // refreshCatalogAt and the background loop.
        if (requestStates.get(end) == null) {
            requestStates.put(end, new RequestState());
        }

        final RequestState state = requestStates.get(end);
        // The block is skipped while a request is in flight, after one has succeeded (even if it
        // returned nothing), or once failedCount exceeds 3. The skip returns an empty list, which
        // every caller treats as nothing to merge.
        if (state.loading || state.loaded || state.failedCount > 3) {
            return Observable.just(Collections.<Catalog>emptyList());
        }
        // loading is cleared only in the success or error callbacks below.
        state.loading = true;

        return Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // Runs at subscription, so expiry is judged against the catalog as it is then.
                // Only expired chapters within start..end are collected. An empty id list makes
                // requestCatalogDetails emit an empty list, which still marks the block loaded.
                List<String> ids = new ArrayList<>();
                List<Catalog> catalogs = new ArrayList<>(catalogMap.values()).subList(start, end + 1);
                for (Catalog catalog : catalogs) {
                    if (isCatalogExpired(catalog)) {
                        ids.add(catalog.getChapterId());
                    }
                }
                return ids;
            }
        }).flatMap(new Function<List<String>, ObservableSource<? extends List<Catalog>>>() {
            @Override
            public ObservableSource<? extends List<Catalog>> apply(List<String> ids) throws Exception {
                return requestCatalogDetails(ids);
            }
        }).doOnNext(new Consumer<List<Catalog>>() {
            @Override
            public void accept(List<Catalog> catalogs) throws Exception {
                // A success of any size marks the block done, so later calls with the same end
                // index return empty until onRecycle clears requestStates.
                state.loaded = true;
                state.loading = false;
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error("目录请求出错，error = %s", throwable);
                // Each failure raises the count and frees the block for another attempt, until the
                // count passes 3.
                state.failedCount++;
                state.loading = false;
            }
        });
    }

    /**
     * 下载目录详情列表
     *
     * @param ids 目录ID列表
     * @return 上游
     */
    private Observable<List<Catalog>> requestCatalogDetails(List<String> ids) {
        // This guard also protects joinChapterIds, which reads element 0 and needs a non-empty
        // list.
        if (ids == null || ids.isEmpty()) {
            return Observable.just(Collections.<Catalog>emptyList());
        }

        return ReaderApi.getInstance().getCatalogDetail(joinChapterIds(ids))
                .map(new Function<ApiResponse<List<CatalogDetail>>, List<Catalog>>() {
                    @Override
                    public List<Catalog> apply(ApiResponse<List<CatalogDetail>> response) throws Exception {
                        // A null or empty data list fails the stream even when the response code
                        // is 0.
                        if (CollectionUtils.isEmpty(response.data)) {
                            throw new ErrorCodeException(response.code, response.message);
                        }
                        List<CatalogDetail> chapters = response.data;
                        List<Catalog> catalogs = new ArrayList<>(chapters.size());
                        for (CatalogDetail info : chapters) {
                            // Falls back to originTitle when title is empty.
                            String name = TextUtils.isEmpty(info.title) ? info.originTitle : info.title;
                            Catalog catalog = new Catalog(info.bookId, info.itemId, name, info.ttsInfo);
                            // Stamping the current time marks the detail as fresh, so
                            // isCatalogExpired reports it as expired only after
                            // getCacheTimeoutMillis has passed.
                            catalog.setUpdateTime(System.currentTimeMillis());
                            catalogs.add(catalog);
                        }
                        return catalogs;
                    }
                });
    }

    /**
     * 加载目录
     *
     * @param chapterId 当前ID
     * @return 上游
     */
    public io.reactivex.Completable loadCatalog(final String chapterId) {
        // Deferred so the branch on catalogMap is taken at subscription. There are three paths. An
        // empty map with no cache fetches the id list and then the block around chapterId. An
        // empty map with a cache fills from the cache and refreshes in the background. A filled
        // map only refreshes in the background. An id list failure on the first path fails the
        // Completable; a failure of the first block request does not.
        return io.reactivex.Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                if (catalogMap.isEmpty()) {
                    long start;
                    start = System.currentTimeMillis();
                    List<Catalog> localCatalogs = loadLocalCatalogs();
                    Logger.info(" 加载本地目录bookId = %s, size = %s，耗时 = %s", bookId, localCatalogs.size(), System.currentTimeMillis() - start);
                    if (localCatalogs.isEmpty()) {
                        final long time = SystemClock.elapsedRealtime();
                        return requestCatalogIdList(bookId)
                                .flatMapCompletable(new Function<List<String>, CompletableSource>() {
                                    @Override
                                    public CompletableSource apply(List<String> ids) {
                                        // index counts positions from 0. targetIndex stays 0 when
                                        // chapterId is empty or absent, so the first block is
                                        // loaded. Matching ignores case: ids a1, B2 with chapterId
                                        // b2 give targetIndex 1.
                                        int index = -1, targetIndex = 0;
                                        for (String id : ids) {
                                            index++;
                                            Catalog item = new Catalog(bookId, id);
                                            item.setIndex(index);
                                            catalogMap.put(id, item);
                                            if (!TextUtils.isEmpty(chapterId) && chapterId.equalsIgnoreCase(id)) {
                                                targetIndex = index;
                                            }
                                        }

                                        Logger.info("请求书籍bookId = %s 的目录ID, 成功返回 size = %s, 耗时：%s ms",
                                                bookId, getCatalogList().size(), SystemClock.elapsedRealtime() - time);
                                        // Picks the 100-chapter block that contains the target;
                                        // targetIndex 250 out of 320 chapters gives 200..299.
                                        final int[] chunkPair = getChunkRange(targetIndex);
                                        if (chunkPair.length == 0) {
                                            return io.reactivex.Completable.complete();
                                        }
                                        final long start = SystemClock.elapsedRealtime();
                                        return requestCatalogRange(chunkPair[0], chunkPair[1])
                                                .onErrorReturn(new Function<Throwable, List<Catalog>>() {
                                                    @Override
                                                    public List<Catalog> apply(Throwable e) {
                                                        Logger.error("首次请求片段目录信息失败,耗时：%s ms， error = %s",
                                                                SystemClock.elapsedRealtime() - start, Log.getStackTraceString(e));
                                                        return Collections.emptyList();
                                                    }
                                                })
                                                .flatMapCompletable(new Function<List<Catalog>, CompletableSource>() {
                                                    @Override
                                                    public CompletableSource apply(List<Catalog> catalogs) {
                                                        Logger.info("首次请求片段目录结果，耗时：%s ms， size = %s",
                                                                SystemClock.elapsedRealtime() - start, catalogs.size());
                                                        if (!catalogs.isEmpty()) {
                                                            mergeCatalogs(catalogs, catalogMap);
                                                            // mergeCatalogs edits the Catalog objects in
                                                            // catalogMap, which are the same objects held by
                                                            // getCatalogList, so the saved list carries the new
                                                            // details.
                                                            saveCatalogs(getCatalogList());
                                                        }
                                                        // 最后再后台更新一次数据
                                                        updateAllCatalogsAsync();
                                                        return io.reactivex.Completable.complete();
                                                    }
                                                });
                                    }
                                });
                    } else {
                        // Cached entries are re-indexed by their stored order, overwriting any
                        // index they were saved with.
                        int index = 0;
                        for (Catalog catalog : localCatalogs) {
                            catalog.setIndex(index);
                            catalogMap.put(catalog.getChapterId(), catalog);
                            index++;
                        }
                        Logger.info("请求书籍 = %s，本地目录成功返回 size = %s", bookId, getCatalogList().size());
                        //这里后台开始更新所有目录
                        updateCatalogInBackground(bookId, catalogMap);
                    }
                } else {
                    // With the map already filled, loadCatalog only starts a background refresh
                    // and completes at once.
                    updateCatalogInBackground(bookId, catalogMap);
                }
                return io.reactivex.Completable.complete();
            }
        });
    }

    /**
     * 对已有的目录进行数据合并
     *
     * @param fetchCatalogs 请求到的目录
     * @param oldCatalogs   已经缓存的目录
     */
    private void mergeCatalogs(List<Catalog> fetchCatalogs, Map<String, Catalog> oldCatalogs) {
        // Only entries already in oldCatalogs are updated in place. Fetched ids missing from the
        // map are ignored, and index and order are never changed.
        if (oldCatalogs == null || fetchCatalogs == null || fetchCatalogs.isEmpty()) {
            return;
        }
        for (Catalog catalog : fetchCatalogs) {
            Catalog oldCatalog = oldCatalogs.get(catalog.getChapterId());
            if (oldCatalog != null) {
                oldCatalog.setName(catalog.getName());
                oldCatalog.setTtsInfo(catalog.getTtsInfo());
                oldCatalog.setUpdateTime(catalog.getUpdateTime());
            }
        }
    }

    /**
     * 刷新指定位置目录的详细信息
     *
     * @param startIndex 索引
     */
    public void refreshCatalogAt(final int startIndex) {
        // Returns early when startIndex is at or past the catalog size.
        int[] chunkPair = getChunkRange(startIndex);
        if (chunkPair.length == 0) {
            return;
        }
        // An empty result, including the one returned for a skipped block, leaves the cache and
        // the listener untouched.
        requestCatalogRange(chunkPair[0], chunkPair[1]).subscribe(new Consumer<List<Catalog>>() {
            @Override
            public void accept(List<Catalog> catalogs) throws Exception {
                if (!catalogs.isEmpty()) {
                    mergeCatalogs(catalogs, catalogMap);
                    saveCatalogs(getCatalogList());
                    notifyChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error("本次请求目录详细信息出错, bookId = %s, triggerIndex = %s，error = %s", bookId, startIndex, Log.getStackTraceString(throwable));
            }
        });
    }

    /**
     * 目录分块策略，根据触发的目录索引，获取需要更新的目录索引范围, 无更新，返回空
     *
     * @param startIndex 目录索引
     * @return 目录的索引范围
     */
    @NonNull
    private int[] getChunkRange(int startIndex) {
        int size = getCatalogCount();
        if (startIndex >= size) {
            return new int[0];
        }
        // Blocks are fixed 100-chapter windows aligned to multiples of 100. startIndex 250 with
        // 230 chapters returns nothing, since 250 >= 230. With 320 chapters the same startIndex
        // gives 200..299; with 260 chapters the upper end is clamped to 259.
        int blockSize = 100;
        int chunkId = startIndex / blockSize;
        int lower = chunkId * blockSize;
        int upper = lower + blockSize - 1;
        // Java division truncates toward zero. startIndex -5 gives chunk 0 and the range 0..99.
        // startIndex -150 gives chunk -1, lower -100 clamped to 0, and upper -1, which the check
        // below turns into an empty result.
        lower = lower < 0 ? 0 : lower;
        upper = upper >= size ? size - 1 : upper;
        if (lower > upper) {
            return new int[0];
        }

        return new int[]{lower, upper};
    }

    /**
     * 后台全量更新目录
     *
     * @param bookId         书ID
     * @param oldCatalogData 旧目录MAP
     */
    private void updateCatalogInBackground(final String bookId, final Map<String, Catalog> oldCatalogData) {
        // Skipped when nothing is loaded yet.
        if (oldCatalogData == null || oldCatalogData.isEmpty()) {
            return;
        }
        final long start = SystemClock.elapsedRealtime();
        requestCatalogIdList(bookId)
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> ids) throws Exception {
                        // Rebuilds the order from the fresh id list and reuses existing Catalog
                        // objects, so merged details also appear on the in-memory entries. New ids
                        // get bare entries, and ids missing from the list drop out of the saved
                        // copy. catalogMap itself is not replaced here, and no change notification
                        // is posted.
                        final Map<String, Catalog> newCatalogData = Collections.synchronizedMap(new LinkedHashMap<String, Catalog>(ids.size()));
                        for (String id : ids) {
                            Catalog catalog = oldCatalogData.get(id);
                            if (catalog == null) {
                                newCatalogData.put(id, new Catalog(bookId, id));
                            } else {
                                newCatalogData.put(id, catalog);
                            }
                        }
                        List<String> updateCatalogIds = new LinkedList<>();
                        for (Map.Entry<String, Catalog> entry : newCatalogData.entrySet()) {
                            // Only entries that isCatalogExpired reports as stale are requested;
                            // if there are none, nothing is saved.
                            if (entry != null && isCatalogExpired(entry.getValue())) {
                                updateCatalogIds.add(entry.getKey());
                            }
                        }
                        if (updateCatalogIds.isEmpty()) {
                            Logger.info("后台更新目录请求忽略，没有需要更新的内容，bookId=%s，操作耗时为 %s ms",
                                    bookId, SystemClock.elapsedRealtime() - start);
                            return;
                        }

                        // Ids are requested 100 at a time, one batch after another; 250 ids give
                        // batches of 100, 100 and 50. Each blockingFirst waits on the thread that
                        // delivered the id list. A failed batch is logged and skipped, so the
                        // other batches still merge.
                        List<List<String>> updatePartLists = CollectionUtils.split(updateCatalogIds, 100);
                        for (final List<String> part : updatePartLists) {
                            List<Catalog> result = requestCatalogDetails(part).onErrorReturn(new Function<Throwable, List<Catalog>>() {
                                @Override
                                public List<Catalog> apply(Throwable e) throws Exception {
                                    Logger.error("后台更新目录出错，片段id-list = %s， error = %s", part.toString(), Log.getStackTraceString(e));
                                    return Collections.emptyList();
                                }
                            }).blockingFirst();
                            mergeCatalogs(result, newCatalogData);
                        }

                        // The full rebuilt list is saved under the same cache key that
                        // saveCatalogs always uses for this book.
                        saveCatalogs(new ArrayList<>(newCatalogData.values()));
                        Logger.info("后台更新目录成功，bookId=%s，requestChapterIdList.size = %s，操作耗时为 %s ms",
                                bookId, updateCatalogIds.size(), SystemClock.elapsedRealtime() - start);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("后台更新目录出错，bookId = %s, error = %s", bookId, Log.getStackTraceString(throwable));
                    }
                });
    }

    /**
     * 静默后台执行，尝试公共目录全量同步到本地
     */
    private void updateAllCatalogsAsync() {
        if (catalogMap.isEmpty()) {
            return;
        }
        // Deferred and subscribed on Schedulers.io(), so the blocking loop runs off the calling
        // thread; nothing observes its completion.
        io.reactivex.Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                final long start = SystemClock.elapsedRealtime();
                // Covers the whole catalog in 100-chapter ranges; 250 chapters give 0..99,
                // 100..199 and 200..249.
                int count = catalogMap.size();
                int block = 100;
                List<int[]> ranges = new ArrayList<>(count / block + 1);
                for (int i = 0; i < count; i += block) {
                    int lower = i;
                    int upper = i + block - 1;
                    upper = upper >= count ? count - 1 : upper;
                    if (lower <= upper) {
                        ranges.add(new int[]{lower, upper});
                    }
                }
                // Ranges are handled one after another through requestCatalogRange. Blocks that
                // are already loaded, in flight or failed too often come back empty and are
                // skipped. Each non-empty block is merged, saved and announced on its own.
                for (int[] pair : ranges) {
                    List<Catalog> catalogs = requestCatalogRange(pair[0], pair[1])
                            .onErrorReturn(new Function<Throwable, List<Catalog>>() {
                                @Override
                                public List<Catalog> apply(Throwable e) {
                                    Logger.error("public-请求片段目录信息失败, error = %s", Log.getStackTraceString(e));
                                    return Collections.emptyList();
                                }
                            })
                            .blockingFirst();
                    Logger.info("public-请求片段目录结果 size = %s", catalogs.size());
                    if (!catalogs.isEmpty()) {
                        mergeCatalogs(catalogs, catalogMap);
                        saveCatalogs(getCatalogList());
                        notifyChanged();
                    }
                }
                Logger.info("updateCatalogAsyncPublicly-请求片段目录,总耗时：%s ms", SystemClock.elapsedRealtime() - start);
                return io.reactivex.Completable.complete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * 本地加载章节目录
     *
     * @return 章节目录
     */
    @NonNull
    private List<Catalog> loadLocalCatalogs() {
        // The cast expects the stored value to be the List written by saveCatalogs; a missing
        // entry becomes an empty list.
        List<Catalog> catalogs = (List<Catalog>) LocalStorage.load(bookId, getCatalogCacheKey(bookId));
        return catalogs == null ? Collections.<Catalog>emptyList() : catalogs;
    }

    /**
     * 本地缓存章节目录
     *
     * @param catalogs 章节目录
     */
    private void saveCatalogs(List<Catalog> catalogs) {
        // Keyed by book and kept for three days, passed in seconds (259200).
        LocalStorage.save(bookId, getCatalogCacheKey(bookId), (Serializable) catalogs, (int) TimeUnit.DAYS.toSeconds(3));
    }

    /**
     * 检验CatalogItem是否有效
     *
     * @param catalog 目录项
     * @return true 为过期失效， false为有效
     */
    private boolean isCatalogExpired(Catalog catalog) {
        // A null catalog counts as fresh, so it is never requested.
        if (catalog == null) {
            return false;
        }
        // The age is measured in milliseconds and compared against getCacheTimeoutMillis.
        long catalogDurationSec = System.currentTimeMillis() - catalog.getUpdateTime();
        return catalogDurationSec > getCacheTimeoutMillis();
    }

    /**
     * 以MS为单位获取到目录标题的过期时间
     *
     * @return 时间
     */
    private long getCacheTimeoutMillis() {
        ReaderExpireConfig readerExpireConfig = com.bytedance.news.common.settings.SettingsManager.obtain(IReadingConstConfig.class).getConstConfig();
        // The config value is treated as seconds. Without a config the timeout is 3600 s, which is
        // 3,600,000 ms.
        long timeout = readerExpireConfig == null ? 3600 : readerExpireConfig.getChapterTitleExpireTime();
        return timeout * 1000;
    }

    private String getCatalogCacheKey(String bookId) {
        return "chapter_list_" + bookId;
    }

    public int getCatalogCount() {
        return catalogMap.size();
    }

    /**
     * Returns -1 for an empty or unknown id; otherwise returns the index set when the entry was
     * inserted.
     */
    public int getCatalogIndex(String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            return -1;
        }
        Catalog catalog = catalogMap.get(chapterId);
        if (catalog == null) {
            return -1;
        }
        return catalog.getIndex();
    }

    public String getCatalogName(int index) {
        // An index outside the list gives an empty name.
        if (index >= 0 && index < getCatalogList().size()) {
            return getCatalogList().get(index).getName();
        }
        return "";
    }

    public Catalog getCatalog(String chapterId) {
        return catalogMap.get(chapterId);
    }

    private void saveBookInfo(BookInfoResp resp) {
        // Responses without a book id are ignored.
        if (resp == null || TextUtils.isEmpty(resp.getBookId())) {
            return;
        }
        // Updates the current user's stored record or creates one, overwriting the fields below
        // and stamping the local time.
        BookInfo2 bookInfo2 = DBManager.queryBookInfo(UserManager.getInstance().getUserId(), resp.getBookId());
        if (bookInfo2 == null) {
            bookInfo2 = new BookInfo2(resp.getBookId());
        }
        bookInfo2.setBookName(resp.getBookName());
        bookInfo2.setAuthor(resp.getAuthor());
        bookInfo2.setCoverUrl(resp.getThumbUrl());
        bookInfo2.setFinished(resp.isFinished());
        bookInfo2.setUpdateStatus(resp.getUpdateStatus());
        bookInfo2.setSerialCount(resp.getSerialCount());
        bookInfo2.setUpdateTime(System.currentTimeMillis());
        DBManager.insertBookInfos(UserManager.getInstance().getUserId(), bookInfo2);
    }

    /**
     * Needs at least one id; a, b, c become "a,b,c".
     */
    private String joinChapterIds(List<String> chapterIds) {
        StringBuilder builder = new StringBuilder();
        builder.append(chapterIds.get(0));
        for (int i = 1; i < chapterIds.size(); i++) {
            builder.append(",");
            builder.append(chapterIds.get(i));
        }
        return builder.toString();
    }

    public String getPrevChapterId(String curId) {
        if (TextUtils.isEmpty(curId)) {
            return "";
        }
        int index = getCatalogIndex(curId);
        // Looks up the entry one position back in getCatalogList through CollectionUtils.safeGet;
        // a null result gives an empty id.
        Catalog previous = CollectionUtils.safeGet(getCatalogList(), index - 1);
        return previous == null ? "" : previous.getChapterId();
    }

    public String getNextChapterId(String curId) {
        if (TextUtils.isEmpty(curId)) {
            return "";
        }
        int index = getCatalogIndex(curId);
        // An unknown id stops here with an empty result, before index + 1 is read.
        if (index < 0) {
            return "";
        }
        Catalog next = CollectionUtils.safeGet(getCatalogList(), index + 1);
        return next == null ? "" : next.getChapterId();
    }

    @Override
    public void onRecycle() {
        // Clearing requestStates lets every block be requested again, and resetting catalogList
        // lets getCatalogList rebuild from a refilled map.
        requestStates.clear();
        catalogMap.clear();
        if (catalogList != null) {
            catalogList.clear();
            catalogList = null;
        }
    }
}
