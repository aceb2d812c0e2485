/*
 * Supplies category lists and paged book lists as RxJava Singles that subscribe on the IO
 * scheduler. Categories come either from a per-channel LocalCache entry or from the network, and a
 * successful network fetch writes the list back to the cache. Because isCacheEnabled returns
 * false, the cache read emits an empty list and the cache write returns at once.
 * getCachedCategories records in fromCache whether cached data was found, and callers check this
 * flag afterwards. fetchBooks keeps offset and hasMore across calls, so each load-more continues
 * where the previous response ended.
 */
package com.bytedance.read.pages.category.api;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.ssconfig.model.ReaderExpireConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.LogWrapper;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.local.LocalCache;
import com.bytedance.read.pages.category.api.CategoryApi;
import com.bytedance.read.pages.category.api.model.BooksInfoModel;
import com.bytedance.read.pages.category.api.model.BooksInfoModel.FilterRule.FilterTag;
import com.bytedance.read.pages.category.api.model.CategoriesModel;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryRepository {

    /**
     * Next offset to request, taken from the last successful book response.
     */
    private int offset = 0;
    /**
     * Paging flag kept as a string; only "1" allows another request.
     */
    private String hasMore = "1";
    /**
     * Set by the cache read. It is true only when a non-empty cached list was found, and it stays
     * false while caching is off.
     */
    private boolean fromCache = false;

    public static String categoryCacheKey(int channelId) {
        // For example, channel 3 gives "key_cache_categories_v2_3".
        return "key_cache_categories_v2_" + channelId;
    }

    public Single<List<CategoriesModel>> getCachedCategories(final int channelId) {
        // With caching off, callers get an empty list immediately and fromCache keeps its current
        // value.
        if (!isCacheEnabled()) {
            return Single.just(Collections.<CategoriesModel>emptyList());
        }

        return Single.create(new SingleOnSubscribe<List<CategoriesModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<CategoriesModel>> emitter) throws Exception {

                String categoryKey = CategoryRepository.categoryCacheKey(channelId);
                // The stored value is cast to a list without a check. An entry that the
                // CollectionUtils check reports as empty is replaced by a new empty list before it
                // is emitted.
                List<CategoriesModel> categories = (List<CategoriesModel>) LocalCache.get(categoryKey);
                if (CollectionUtils.isEmpty(categories)) {
                    categories = new ArrayList<>();
                    LogWrapper.log("categoryCacheKey = %1s 从缓存获取到的categories为空", categoryKey);

                    CategoryRepository.this.fromCache = false;
                } else {
                    CategoryRepository.this.fromCache = true;
                    LogWrapper.log("categoryCacheKey = %1s 从缓存获取到的categories不为空", categoryKey);
                }
                emitter.onSuccess(categories);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogWrapper.log("从缓存获取categories出错");
            }
        }).subscribeOn(Schedulers.io());
    }

    public Single<List<CategoriesModel>> fetchCategories(final int channelId) {
        return CategoryApi.getService().getCategories(channelId).map(new Function<ApiResponse<List<CategoriesModel>>, List<CategoriesModel>>() {
            @Override
            public List<CategoriesModel> apply(ApiResponse<List<CategoriesModel>> response) throws Exception {
                // A non-zero code or missing data becomes an ErrorCodeException, which reaches the
                // subscriber's error callback. Only a good response is cached.
                if (response.code != 0 || response.data == null) {
                    LogWrapper.log("网络获取 channel = %1s 的分类失败，错误码：%2s, 错误信息：%3s", channelId, response.code, response.message);
                    throw new ErrorCodeException(response.code, "网络获取categories返回的状态码错误");
                } else {
                    cacheCategories(channelId, response.data);
                }
                return response.data;
            }
        }).subscribeOn(Schedulers.io());
    }

    public void cacheCategories(final int channelId, final List<CategoriesModel> categories) {
        if (!isCacheEnabled()) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Default lifetime, used when no expire config is available; otherwise the
                // configured category list expire time replaces it.
                int expiredTime = 86400;
                ReaderExpireConfig constConfig = com.bytedance.news.common.settings.SettingsManager.obtain(IReadingConstConfig.class).getConstConfig();
                if (constConfig != null) {
                    expiredTime = constConfig.getCategoryListExpireTime();
                }
                // The list is cast to Serializable for storage, so the list passed in must
                // implement it or the cast throws.
                LocalCache.put(CategoryRepository.categoryCacheKey(channelId), (Serializable) categories, expiredTime);
            }
        });
    }

    public Single<BooksInfoModel> fetchBooks(final int categoryId, final FilterTag intelligentFilter, final FilterTag categoryFilter, final FilterTag serializeStatus, final FilterTag latestUpdated, final boolean isLoadMore, final boolean filterDelesort) {
        // a fresh request starts paging from the beginning again
        if (!isLoadMore) {
            this.hasMore = "1";
            this.offset = 0;
        }
        // The reset above runs when fetchBooks is called, but the deferred body reads offset and
        // hasMore only when the Single is subscribed.
        return Single.defer(new Callable<SingleSource<? extends BooksInfoModel>>() {
            @Override
            public SingleSource<? extends BooksInfoModel> call() throws Exception {

                // Once the server has reported no more pages, a load-more emits an empty
                // BooksInfoModel without making a network call.
                if (!"1".equals(hasMore)) {
                    return Single.just(new BooksInfoModel());
                }

                // Filters left null are sent as null values, filterDelesort is sent as 1 or 0, and
                // each page asks for 10 books starting at the current offset.
                return CategoryApi.getService().getBooksByCategory(categoryId,
                        intelligentFilter != null ? intelligentFilter.value : null,
                        categoryFilter != null ? categoryFilter.value : null,
                        serializeStatus != null ? serializeStatus.value : null,
                        latestUpdated != null ? latestUpdated.value : null,
                        filterDelesort ? 1 : 0,
                        offset, 10)
                        .map(new Function<ApiResponse<BooksInfoModel>, BooksInfoModel>() {
                            @Override
                            public BooksInfoModel apply(ApiResponse<BooksInfoModel> response) throws Exception {
                                if (response.code != 0 || response.data == null) {
                                    throw new ErrorCodeException(response.code, "网络获取books返回的状态码错误");
                                }

                                // Paging state advances only on a successful response, so a failed
                                // load-more requests the same offset again next time.
                                offset = response.data.nextOffset;
                                hasMore = response.data.hasMore;

                                if (!response.data.bookList.isEmpty()) {
                                    LogWrapper.log("网络获取 categoryId = %1s 的书籍成功，结果不为空", categoryId);
                                } else {
                                    LogWrapper.log("网络获取 category = %1s 的书籍成功，结果为空", categoryId);
                                }

                                return response.data;
                            }
                        }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogWrapper.log("网络获取id为 %1s 分类下的数据成功失败，错误信息：%2s", categoryId, throwable.getMessage());
                    }
                }).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Reflects the most recent getCachedCategories read, so it is meaningful only after that
     * Single has emitted.
     */
    public boolean isFromCache() {
        return fromCache;
    }

    // category caching is switched off
    private boolean isCacheEnabled() {
        return false;
    }

}
