/*
 * Shows one book's detail page from the "bookId" extra. loadBook asks BookRepository for the book.
 * On success, bindBook fills the views, shows the content, then starts the shelf lookup and the
 * recommendation load. On failure the content is hidden and the error view is shown, and tapping
 * that view runs loadBook again. Each of the three requests keeps its Disposable in a field. That
 * field is disposed before the request is started again and in onDestroy, so an old request's
 * callback cannot land on views that have been replaced or destroyed.
 */
package com.bytedance.read.pages.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.api.bookapi.BookRepository;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.DisposableUtils;
import com.bytedance.read.util.ImageUtils;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.CommonTitleBar;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * The book detail page (route "//detail", extra "bookId"): the book's cover, name, author, status,
 * read count and intro as BookDetailHelper formats them, start reading, add to the shelf and the
 * recommended books. A book the server does not know shows the error view; a tap on it retries.
 */
public class BookDetailActivity extends AbsActivity {

    /**
     * Built with the activity itself; it formats the texts and sends the click reports used below.
     */
    private final BookDetailHelper helper = new BookDetailHelper(this);
    private String bookId;
    private View contentView;
    private View errorView;
    private TextView shelfButton;
    private Disposable bookDisposable;
    private Disposable shelfDisposable;
    private Disposable recommendDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        bookId = getIntent().getStringExtra("bookId");
        ((CommonTitleBar) findViewById(R.id.book_detail_title_bar)).getmLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = findViewById(R.id.book_detail_content);
        errorView = findViewById(R.id.book_detail_error);
        ((TextView) errorView.findViewById(R.id.tv_network_error_text)).setText(R.string.error_hint1);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the retry; the failure path shows it again, and success shows the
                // content view instead.
                errorView.setVisibility(View.GONE);
                loadBook();
            }
        });
        findViewById(R.id.book_detail_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.reportClick("click", "detail", "bottom", "read", bookId, null, null);
                ReaderNavigator.openReader(BookDetailActivity.this, bookId, getPageRecorder());
            }
        });
        shelfButton = findViewById(R.id.book_detail_add_shelf);
        shelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.reportClick("click", "detail", "bottom", "add_bookshelf", bookId, null, null);
                addToBookshelf();
            }
        });
        loadBook();
    }

    private void loadBook() {
        // Disposes the previous request so repeated retries never leave two book requests running
        // at once.
        DisposableUtils.dispose(bookDisposable);
        bookDisposable = BookRepository.getInstance().getBookInfo(bookId).subscribe(new Consumer<BookInfo>() {
            @Override
            public void accept(BookInfo bookInfo) {
                bindBook(bookInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger2.error("书籍详情请求失败，bookId = %s, error = %s", bookId, throwable);
                // Hides any content already shown, so the error view never appears over book data.
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindBook(BookInfo bookInfo) {
        // The helper gets the book before any of the format calls below.
        helper.setBookInfo(bookInfo);
        // Computed once and used for both the status text and the chapter count, so the two always
        // agree.
        boolean finished = bookInfo.isCreationStatusFinished();
        ImageUtils.loadImage((SimpleDraweeView) findViewById(R.id.book_detail_cover), bookInfo.thumbUrl);
        ((TextView) findViewById(R.id.book_detail_name)).setText(bookInfo.bookName);
        ((TextView) findViewById(R.id.book_detail_author)).setText(bookInfo.author);
        ((TextView) findViewById(R.id.book_detail_info)).setText(getString(R.string.book_detail_info,
                bookInfo.category, helper.formatCompletionStatus(finished),
                helper.formatCount(bookInfo.wordNumber), helper.formatWordUnit(bookInfo.wordNumber)));
        ((TextView) findViewById(R.id.book_detail_read_count)).setText(getString(R.string.book_detail_read_count,
                helper.formatCount(bookInfo.readCount), helper.formatReaderUnit(bookInfo.readCount)));
        ((TextView) findViewById(R.id.book_detail_intro)).setText(
                helper.formatIntro(bookInfo.abstraction == null ? "" : bookInfo.abstraction));
        ((TextView) findViewById(R.id.book_detail_chapters)).setText(
                helper.formatChapterCount(this, bookInfo.serialCount, finished));
        // Shown only after every text is set, so the page never appears half filled.
        contentView.setVisibility(View.VISIBLE);
        // The button's text and enabled state follow this lookup; observeOn moves the result to
        // the main thread before it touches the button.
        shelfDisposable = BookshelfManager.getInstance().isBookInBookshelf(UserManager.getInstance().getUserId(), bookId)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean inBookshelf) {
                        showShelfState(inBookshelf);
                    }
                });
        // Recommendations load only after the book itself has loaded, so a failed book request
        // shows none.
        loadRecommendBooks();
    }

    private void showShelfState(boolean inBookshelf) {
        // A book already on the shelf shows the in-shelf text and a disabled button, so it cannot
        // be added a second time.
        shelfButton.setText(inBookshelf ? R.string.in_bookshelf : R.string.add_bookshelf);
        shelfButton.setEnabled(!inBookshelf);
    }

    private void addToBookshelf() {
        // Disposes any pending shelf lookup, so a late lookup result cannot overwrite the state
        // set after this add.
        DisposableUtils.dispose(shelfDisposable);
        shelfDisposable = BookshelfManager.getInstance().addToBookshelf(UserManager.getInstance().getUserId(), bookId)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                    @Override
                    public void run() {
                        showShelfState(true);
                        ToastUtils.showToast("加入书架成功");
                        // A local broadcast that any receiver registered for this action can use
                        // to react to the new shelf entry.
                        AppUtils.sendLocalBroadcast(new Intent("action_add_shelf_success"));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.showToast("添加书架失败");
                    }
                });
    }

    /** One line per recommended book; a tap opens its detail page. */
    private void loadRecommendBooks() {
        // Drops any earlier recommendation request, so only the newest result fills the list.
        DisposableUtils.dispose(recommendDisposable);
        recommendDisposable = helper.fetchRecommendBooks(bookId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookInfoResp>>() {
                    @Override
                    public void accept(List<BookInfoResp> books) {
                        ViewGroup list = findViewById(R.id.book_detail_recommend);
                        // Clears the lines of an earlier load, so a reload replaces the list and
                        // does not append to it.
                        list.removeAllViews();
                        // Final because each line's click listener captures its own book.
                        for (final BookInfoResp book : books) {
                            // Inflated with attachToRoot false so it gets the list's layout
                            // params; it is added by hand below.
                            TextView item = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
                            item.setText(book.getBookName());
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helper.reportClick("click", "detail", "recommend", "detail", book.getBookId(), null, null);
                                    ReaderNavigator.openBookDetail(BookDetailActivity.this, book.getBookId(), getPageRecorder());
                                }
                            });
                            list.addView(item);
                        }
                        // When the list is empty the title is hidden as well, so no heading
                        // appears over nothing.
                        findViewById(R.id.book_detail_recommend_title).setVisibility(books.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three requests are disposed here so none of their callbacks runs against this
        // destroyed activity.
        DisposableUtils.dispose(bookDisposable);
        DisposableUtils.dispose(shelfDisposable);
        DisposableUtils.dispose(recommendDisposable);
    }
}
