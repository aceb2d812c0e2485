/*
 * Builds the book list. It reads book ids from the privilege data, fetches user info once if none
 * are stored, requests those books in one call, and maps the response into BookInfoModel rows,
 * with the subscription running on the IO scheduler. An empty id list fails the chain, while an
 * unsuccessful response only yields an empty list. markBookshelfStatus separately walks the
 * adapter's loaded items and flags those found on the local bookshelf; it does not notify the
 * adapter, so the caller must refresh it.
 */
package com.bytedance.read.pages.freeadvertising;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.utils.ListUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.user.model.PrivilegeModel;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class FreeAdBooksLoader {

    public Single<List<BookInfoModel>> loadBooks() {
        return loadBookIds()
                .flatMap(new Function<List<String>, SingleSource<? extends ApiResponse<List<BookInfoResp>>>>() {
                    @Override
                    public SingleSource<? extends ApiResponse<List<BookInfoResp>>> apply(List<String> bookIds) throws Exception {
                        if (!CollectionUtils.isEmpty(bookIds)) {
                            // The ids are sent joined into one string by ListUtils.join, together
                            // with the fixed argument 3.
                            return ApiClient.getInstance().getBooksByIds(ListUtils.join(bookIds), 3);
                        } else {
                            // Turning an empty list into an error makes the activity show its
                            // failure toast instead of an empty list.
                            return Single.error(new Throwable("bookId list 无数据"));
                        }
                    }
                })
                .map(new Function<ApiResponse<List<BookInfoResp>>, List<BookInfoModel>>() {
                    @Override
                    public List<BookInfoModel> apply(ApiResponse<List<BookInfoResp>> response) throws Exception {
                        List<BookInfoModel> modelList = new ArrayList<>();
                        // A non-success response is logged and mapped to an empty list rather than
                        // an error, so the screen shows no books and no toast.
                        if (response.isSuccess()) {
                            Logger2.debug("加载激励书籍成功: %1s", String.valueOf(response.data));
                            List<BookInfoResp> data = response.data;
                            if (!CollectionUtils.isEmpty(data)) {
                                for (BookInfoResp bookInfoResp : data) {
                                    // Fields are copied one to one from the response into each
                                    // model.
                                    BookInfoModel bookInfoModel = new BookInfoModel(bookInfoResp.getAbstractX(),
                                            bookInfoResp.getAuthor(),
                                            bookInfoResp.getBookId(),
                                            bookInfoResp.getBookName(),
                                            bookInfoResp.getThumbUrl(),
                                            bookInfoResp.getInBookshelf(),
                                            bookInfoResp.getReadCount(),
                                            bookInfoResp.getImpressionId(),
                                            bookInfoResp.getRecommendInfo()
                                    );
                                    modelList.add(bookInfoModel);
                                }
                            }

                        } else {
                            Logger2.debug("加载激励书籍出错：code: %1s, msg: %2s", response.code, response.message);
                        }
                        return modelList;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    private Single<List<String>> loadBookIds() {
        // defer reads the privilege data when the chain is subscribed, not when loadBooks is
        // called.
        return Single.defer(new Callable<SingleSource<? extends List<String>>>() {
            @Override
            public SingleSource<? extends List<String>> call() throws Exception {
                List<String> readEndBookIds = getReadEndBookIds();
                if (!CollectionUtils.isEmpty(readEndBookIds)) {
                    return Single.just(readEndBookIds);
                } else {
                    // 本地没有书籍ID时，等 fetchUserInfo 完成后再读取一次
                    return UserManager.getInstance().fetchUserInfo()
                            .toSingle(new Callable<List<String>>() {
                                @Override
                                public List<String> call() throws Exception {
                                    return getReadEndBookIds();
                                }
                            });
                }
            }
        });
    }

    /**
     * Returns readEndBookIds, or an empty list when the privilege or its inner object is missing.
     */
    private List<String> getReadEndBookIds() {
        PrivilegeModel inspiresBookPrivilege = PrivilegeManager.getInstance().getInspiresBookPrivilege();
        if (inspiresBookPrivilege != null && inspiresBookPrivilege.getInspiresBookPrivilege() != null ) {
            return inspiresBookPrivilege.getInspiresBookPrivilege().readEndBookIds;
        }
        return Collections.emptyList();
    }

    public Completable markBookshelfStatus(FreeAdBooksAdapter adapter) {
        // A null adapter becomes an error Completable instead of an exception thrown at the call.
        if (adapter == null) {
            return Completable.error(new NullPointerException("adapter 为null"));
        }
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                // Mutates the adapter's items in place from the IO thread. It only ever sets the
                // flag to "1" and never clears it.
                int itemCount = adapter.getDataCount();
                for (int i = 0;  i < itemCount; i++) {
                    BookInfoModel item = adapter.getItem(i);
                    if (item != null){
                        // Each item is checked against the local bookshelf for the current user
                        // id, which is read again for each item.
                        boolean hasLocalBook = BookshelfManager.getInstance().hasLocalBook(UserManager.getInstance().getUserId(), item.getBookId());
                        if (hasLocalBook) {
                            item.setInBookshelf("1");
                        }
                    }
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io());
    }
}
