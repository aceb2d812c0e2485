/*
 * Answers getBookInfo with whether the given book is stored locally for the current user. The
 * check runs on the IO scheduler, and a missing id is reported as an error.
 */
package com.bytedance.read.hybrid.bridge.methods.bookinfo;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.user.UserManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * description :获取书本信息方法
 */

public class BookInfoMethod extends BaseBridgeMethod<BookInfoResp2, BookInfoParams> {

    @Override
    protected Single<BookInfoResp2> handle(Callback2 callback, final BookInfoParams params) {

        return Single.create(new SingleOnSubscribe<BookInfoResp2>() {
            @Override
            public void subscribe(SingleEmitter<BookInfoResp2> emitter) throws Exception {

                // A null params object or an empty bookId throws inside subscribe. Single.create
                // turns that into an error for the subscriber instead of a crash.
                if (params == null || StringUtils.isEmpty(params.bookId)) {

                    throw new IllegalArgumentException("参数bookid为空");
                } else {

                    // This runs off the calling thread because subscribeOn below moves
                    // subscription to Schedulers.io(). The user id is read at that moment, not
                    // when handle was called.
                    boolean isOK = BookshelfManager.getInstance().hasLocalBook(UserManager.getInstance().getUserId(), params.bookId);
                    emitter.onSuccess(new BookInfoResp2(isOK));

                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
