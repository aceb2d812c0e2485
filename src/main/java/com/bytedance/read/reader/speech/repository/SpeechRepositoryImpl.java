/*
 * Builds a PageData by zipping the book detail with the chapter list, picks the current chapter,
 * and attaches recommendations before emitting it. The last PageData built is kept in a field, so
 * refreshCatalogs works on the most recently loaded book and does nothing before the first load.
 * Chapter names and TTS info are filled in place on that PageData's Catalog objects, so every
 * holder of those objects sees the update.
 */
package com.bytedance.read.reader.speech.repository;

import android.text.TextUtils;

import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.api.bookapi.BookRepository;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.reader.CatalogManager;
import com.bytedance.read.reader.api.model.DirectoryItemInfo;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

/**
 * The book's detail from the book service, its chapters through the reader's CatalogManager and
 * the recommendations of the main service.
 */
public class SpeechRepositoryImpl implements SpeechRepository {
    private PageData pageData;

    @Override
    public Single<PageData> loadPageData(final String bookId) {
        final CatalogManager manager = new CatalogManager(bookId, null);
        // The catalog load only signals completion. The list is copied from the manager
        // afterwards, so later changes inside the manager do not reach this PageData.
        Single<List<Catalog>> catalogs = manager.loadCatalog("").toSingle(new Callable<List<Catalog>>() {
            @Override
            public List<Catalog> call() {
                return new ArrayList<>(manager.getCatalogList());
            }
        });
        // zip fails as soon as either source fails, so a failed book detail or chapter load fails
        // the whole page load.
        return Single.zip(BookRepository.getInstance().getBookInfo(bookId), catalogs, new BiFunction<BookInfo, List<Catalog>, PageData>() {
            @Override
            public PageData apply(BookInfo info, List<Catalog> list) throws Exception {
                if (list.isEmpty()) {
                    throw new ErrorCodeException(-1, "no chapters for book " + bookId);
                }
                PageData data = new PageData();
                data.bookInfo = info;
                data.catalogs = list;
                data.repository = SpeechRepositoryImpl.this;
                // The chapter that is loaded for listening if it is this book, else the first.
                SpeechDataManager player = SpeechDataManager.getInstance();
                int index = TextUtils.equals(bookId, player.getBookId()) ? player.getCatalogIndex() : 0;
                // An index outside the list falls back to the first chapter. With 5 chapters, a
                // stored index of 7 or -1 gives currentIndex 0.
                data.currentIndex = index >= 0 && index < list.size() ? index : 0;
                data.chapterId = list.get(data.currentIndex).getChapterId();
                pageData = data;
                return data;
            }
        }).flatMap(new Function<PageData, SingleSource<PageData>>() {
            @Override
            public SingleSource<PageData> apply(final PageData data) {
                // A failed recommendation request is turned into false, so the page still loads
                // with its initial empty recommendation list. The Boolean is dropped.
                return refreshRecommends(data).onErrorReturnItem(false).map(new Function<Boolean, PageData>() {
                    @Override
                    public PageData apply(Boolean hasMore) {
                        return data;
                    }
                });
            }
        });
    }

    @Override
    public Single<Boolean> refreshCatalogs() {
        // Chapters with an empty name are taken as lacking details. They and their ids are
        // gathered so that one request fetches them all.
        final List<Catalog> missing = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        if (pageData != null) {
            for (Catalog catalog : pageData.catalogs) {
                if (TextUtils.isEmpty(catalog.getName())) {
                    missing.add(catalog);
                    ids.add(catalog.getChapterId());
                }
            }
        }
        if (ids.isEmpty()) {
            return Single.just(false);
        }
        return BookRepository.getInstance().getBookDirectoryInfos(ids).map(new Function<List<DirectoryItemInfo>, Boolean>() {
            @Override
            public Boolean apply(List<DirectoryItemInfo> infos) {
                // Each returned item is matched by chapter id against every missing chapter. The
                // title is used unless it is empty, in which case the original title is used. A
                // chapter matched by two items keeps the later one.
                boolean changed = false;
                for (DirectoryItemInfo info : infos) {
                    for (Catalog catalog : missing) {
                        if (TextUtils.equals(info.itemId, catalog.getChapterId())) {
                            catalog.setName(TextUtils.isEmpty(info.title) ? info.originTitle : info.title);
                            catalog.setTtsInfo(info.ttsInfo);
                            changed = true;
                        }
                    }
                }
                return changed;
            }
        });
    }

    @Override
    public Single<Boolean> refreshRecommends(final PageData data) {
        return ApiClient.getApi().getRecommendPage(data.bookInfo.bookId, "audio").map(new Function<ApiResponse<List<BookInfoResp>>, Boolean>() {
            @Override
            public Boolean apply(ApiResponse<List<BookInfoResp>> response) throws Exception {
                // A non-success response fails the Single with the server's code and message,
                // which loadPageData turns into false.
                if (!response.isSuccess()) {
                    throw new ErrorCodeException(response.code, response.message);
                }
                // Null data becomes an empty list, so the result is false and the later isEmpty
                // call has a list to work on.
                data.recommends = response.data == null ? new ArrayList<BookInfoResp>() : response.data;
                return !data.recommends.isEmpty();
            }
        });
    }
}
