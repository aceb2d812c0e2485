/*
 * Supplies book mall cells to the fragment. The full load sends a network request, parses the
 * response into cell models and writes them to LocalStorage, optionally emitting the cached copy
 * first. A second method refreshes one cell and merges the new data into the existing cell.
 * Failures of the full load never reach subscribers as errors; they arrive as an empty list, which
 * callers treat as a failed load. The per-cell refresh, by contrast, passes its ErrorCodeException
 * on and delivers on the main thread.
 */
package com.bytedance.read.pages.bookmall;

import android.util.Log;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.i.CollectionUtils;
import com.bytedance.read.base.i.Logger2;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.pages.bookmall.api.BookMallApi;
import com.bytedance.read.pages.bookmall.api.BookMallData;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class BookMallRepository {

    public static Observable<List<BookMallCellModel>> loadBookMall(boolean forceRefresh) {
        // forceRefresh true means network only; false checks the cache first.
        return forceRefresh ?
                requestBookMallData().toObservable() : loadBookMallWithCache();
    }

    //优先读取本地缓存
    private static Observable<List<BookMallCellModel>> loadBookMallWithCache() {

        // Built once, outside defer, and reused by both branches below.
        final Observable<List<BookMallCellModel>> networkObservable = requestBookMallData().toObservable();

        // defer reads the cache when a subscriber arrives, on the io scheduler set below, not when
        // this method is called.
        return Observable.defer((Callable) new Callable() {


            @Override
            public ObservableSource<? extends List<BookMallCellModel>> call() throws Exception {
                List<BookMallCellModel> cellModels = (List<BookMallCellModel>) LocalStorage.get("key_book_mall_cache");

                if (CollectionUtils.isEmpty(cellModels)) {

                    Logger2.debug("书城没有缓存数据");
                    return networkObservable;
                } else {

                    Logger2.debug("成功返回书城的缓存数据");
                    // concat emits the cached list first and subscribes to the network only after
                    // it, so the subscriber gets two lists. If the network fails, the second list
                    // is empty.
                    return Observable.concat(Observable.just(cellModels), networkObservable);
                }
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static Single<List<BookMallCellModel>> requestBookMallData() {
        return BookMallApi.getApi().getBookMallData()
                .map(new Function<ApiResponse<List<BookMallData.CellData>>, List<BookMallCellModel>>() {
                    @Override
                    public List<BookMallCellModel> apply(ApiResponse<List<BookMallData.CellData>> listApiResponse) throws Exception {
                        return toCells(listApiResponse);

                    }

                    public List<BookMallCellModel> toCells(ApiResponse<List<BookMallData.CellData>> response) throws Exception {
                        // Each failure here is turned into an empty list by onErrorReturn below.
                        // There are three: a nonzero code, empty data (100000004), or data that
                        // parses to no cells (100000005).
                        if (response.code != 0) {
                            throw new ErrorCodeException(response.code, response.message);
                        }

                        if (CollectionUtils.isEmpty(response.data)) {
                            throw new ErrorCodeException(100000004, "书城请求虽然成功，但是返回的data全部是空的！！");
                        }


                        List<BookMallCellModel> bookMallCellModels = BookMallParser.parseList(response.data);
                        if (bookMallCellModels.isEmpty()) {
                            throw new ErrorCodeException(100000005, "书城请求虽然成功，但是解析不出展示的数据，response = " + response);
                        }
                        Logger2.debug("书城网络请求成功，size = " + response.data.size());

                        // Only a non-empty parsed list is written, so a failed request never
                        // overwrites an earlier cached list.
                        LocalStorage.put("key_book_mall_cache", (Serializable) bookMallCellModels, 86400);
                        return bookMallCellModels;

                    }


                }).onErrorReturn(new Function<Throwable, List<BookMallCellModel>>() {
                    @Override
                    public List<BookMallCellModel> apply(Throwable throwable) throws Exception {
                        return fallbackOnError(throwable);
                    }

                    public List<BookMallCellModel> fallbackOnError(Throwable e) throws Exception {
                        Logger2.info("书城请求失败");
                        Logger2.info("error = " + Log.getStackTraceString(e));
                        // Every error, including network and parse exceptions, ends here. The
                        // streams from loadBookMall therefore complete normally, and the fragment
                        // must detect failure from the empty list.
                        return Collections.emptyList();
                    }
                });
    }

    /**
     * 重新请求指定cell的数据（换一换），并把结果写回原来的cell
     *
     * @param cell 要刷新的cell
     * @return 刷新后的cell
     */
    public static Single<BookMallCellModel> refreshCell(final BookMallCellModel cell) {
        String cellId = cell.getCellId();
        String requestExtra = cell.getRequestExtra();
        // The update time is stamped when the refresh starts, before the request and whatever its
        // outcome.
        cell.setUpdateTime(System.currentTimeMillis());
        return requestCellData(cellId, requestExtra).map(new Function<BookMallCellModel, BookMallCellModel>() {
            @Override
            public BookMallCellModel apply(BookMallCellModel bookMallCellModel) throws Exception {
                return mergeCell(bookMallCellModel);
            }

            // Copies the name, id, data list and change flag onto the caller's own cell and
            // returns that same object, so any holder keeping the reference sees the new data. Its
            // other fields keep their values.
            public BookMallCellModel mergeCell(BookMallCellModel newCell) {
                cell.setCellName(newCell.getCellName());
                cell.setCellId(newCell.getCellId());
                cell.setDataList(newCell.getDataList());
                cell.setCanChange(newCell.canChange());
                return cell;
            }
        });
    }

    private static Single<BookMallCellModel> requestCellData(String cellId, String requestExtra
    ) {
        // Unlike the full load, this has no error fallback: failures reach refreshCell's
        // subscriber. Results, including the map in refreshCell, are delivered on the main thread.
        return BookMallApi.getApi().getCellData(cellId, requestExtra)
                .map(new Function<ApiResponse<BookMallData.CellData>, BookMallCellModel>() {
                    @Override
                    public BookMallCellModel apply(ApiResponse<BookMallData.CellData> response) throws Exception {
                        return toCell(response);
                    }

                    public BookMallCellModel toCell(ApiResponse<BookMallData.CellData> response) throws Exception {
                        // A result is accepted only if the code is 0, the data and its items are
                        // non-empty, and parseCell returns a cell.
                        if (response.code == 0 && response.data != null && !CollectionUtils.isEmpty(response.data.items)) {
                            final BookMallCellModel cellModel = BookMallParser.parseCell(response.data);
                            if (cellModel != null) {
                                return cellModel;
                            }
                        }
                        Logger2.error("换一换，刷新异常，error = %s", response);
                        // When the code is 0 but the items are empty, the exception still carries
                        // code 0 and the server message.
                        throw new ErrorCodeException(response.code, response.message);

                    }
                }

                ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

    }

}
