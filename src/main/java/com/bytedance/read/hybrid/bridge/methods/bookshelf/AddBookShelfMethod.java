/*
 * Answers addBookShelf by adding one book to the current user's shelf and turning the outcome into
 * a reply with a code and a message. Success gives code 0 with an empty message. Any error from
 * the add becomes code 1 with the exception's message, so the page receives a normal reply in both
 * cases.
 */
package com.bytedance.read.hybrid.bridge.methods.bookshelf;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.user.UserManager;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * description :添加书架方法
 */

public class AddBookShelfMethod extends BaseBridgeMethod<AddBookShelfResp, AddBookShelfParams> {

    @Override
    protected Single<AddBookShelfResp> handle(Callback2 callback, AddBookShelfParams params) {

        // The id goes in as a one-element array. toSingle emits the success reply only after the
        // add completes.
        return BookshelfManager.getInstance().addToBookshelf(UserManager.getInstance().getUserId(), new String[]{params.bookId})
                .toSingle(new Callable<AddBookShelfResp>() {

                    @Override
                    public AddBookShelfResp call() throws Exception {
                        return success();
                    }

                    protected AddBookShelfResp success() throws Exception {
                        return new AddBookShelfResp(0, "");
                    }
                }).onErrorReturn(new Function<Throwable, AddBookShelfResp>() {
                    @Override
                    public AddBookShelfResp apply(Throwable throwable) throws Exception {
                        return failure(throwable);
                    }

                    protected AddBookShelfResp failure(Throwable throwable) throws Exception {
                        return new AddBookShelfResp(1, throwable.getMessage());
                    }
                });
    }

}
