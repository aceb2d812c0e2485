/*
 * Shows one book row in the book list: cover, title, abstract, reader count and an add-to-shelf
 * button whose look follows the book's shelf flag. The click listeners are set once in the
 * constructor, and bind stores the position and book id they later read, so a click reports the
 * most recently bound book. On success, the add button updates the row, shows a toast and
 * broadcasts "action_add_shelf_success" marked as coming from this list. A pre-draw listener sends
 * show events once the row is visible on screen, and each bind also passes the row to the
 * impression tracker it shares with the adapter.
 */
package com.bytedance.read.pages.freeadvertising;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.recycler.BaseViewHolder;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.impression.ImpressionTracker;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class FreeAdBookViewHolder extends BaseViewHolder<BookInfoModel> {

    private SimpleDraweeView coverImage;
    private TextView titleText;
    private TextView descText;
    private TextView readerCountText;
    private TextView addToShelfButton;
    /**
     * Built from the row's context; it is the parent of every event sent here and is passed on
     * when the detail page is opened.
     */
    private PageRecorder pageRecorder;
    private String bookId;
    /**
     * Rank sent with each event: the bind position plus one.
     */
    private int position;
    /**
     * Holds the listener from the latest bind; listeners compare themselves to this field to find
     * out whether they are stale.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private final ImpressionTracker impressionTracker;

    public FreeAdBookViewHolder(@NonNull ViewGroup parent, ImpressionTracker impressionTracker) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_book_end_inspires, parent, false));
        pageRecorder = ReportHelper.createRecorder(itemView.getContext());
        coverImage = itemView.findViewById(R.id.image);
        titleText = itemView.findViewById(R.id.title);
        descText = itemView.findViewById(R.id.desc);
        readerCountText = itemView.findViewById(R.id.tv_reader_count);
        addToShelfButton = itemView.findViewById(R.id.add_to_shelf);
        this.impressionTracker = impressionTracker;
        addToShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View attachedView) {
                ClickInstrumentation.onClick(attachedView);
                String userId = UserManager.getInstance().getUserId();
                // Captured before the asynchronous call so that the success handler can check
                // whether the reused row still shows the same book.
                final String addedBookId = getItem().getBookId();
                String[] bookIds = new String[]{addedBookId};
                BookshelfManager.getInstance().addToBookshelf(userId, bookIds)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                // If the row was rebound to another book while the request ran,
                                // the button is left alone; the toast and broadcast still fire.
                                if (TextUtils.equals(addedBookId, getItem().getBookId())) {
                                    updateShelfButton(addToShelfButton, true);
                                }
                                ToastUtils.showToast("加入书架成功");
                                Intent intent = new Intent("action_add_shelf_success");
                                // The flag lets the activity's receiver skip rescanning shelf
                                // status, because this row has already updated itself.
                                intent.putExtra("in_free_zoom", true);
                                AppUtils.sendLocalBroadcast(intent);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtils.showToast("添加书架失败");
                            }
                        });

                // Reported as soon as the request starts, so the click is counted whether or not
                // the add succeeds.
                reportEvent("click", "bookshelf", "add", bookId, position);
            }
        });
        // 整个item点击支持跳转
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                ClickInstrumentation.onClick(itemView);
                ReaderNavigator.navigateToDetail(getContext(), getItem().getBookId(), pageRecorder);
                reportEvent("click", "detail", "finish", bookId, position);
            }
        });
    }

    @Override
    public void bind(final BookInfoModel bookInfo, int position) {
        // For example, a bind position of 0 is reported as rank 1.
        this.position = position + 1;
        ImageLoader.load(coverImage, bookInfo.getThumbUrl());
        titleText.setText(bookInfo.getBookName());
        descText.setText(bookInfo.getAbstractX());
        readerCountText.setText(String.format(getContext().getResources().getString(R.string.reader_count), bookInfo.getReadCount()));
        // Only the exact string "1" counts as being on the shelf; null or any other value shows
        // the add button.
        boolean inBookshelf = "1".equals(bookInfo.getInBookshelf());
        updateShelfButton(addToShelfButton, inBookshelf);

        bookId = bookInfo.getBookId();
        // Removing the previous bind's listener stops a reused row from reporting two books.
        if (preDrawListener != null) {
            itemView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A listener left from an earlier bind removes itself; a detached row's observer
                // could not remove it at that bind.
                if (preDrawListener != this) {
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
                Rect rect = new Rect();
                // getGlobalVisibleRect is false while the row is fully off screen. In that case
                // the listener stays registered and retries on each pre-draw until part of the row
                // shows; then it sends the show events once and removes itself.
                if (itemView.getGlobalVisibleRect(rect)) {
                    reportEvent("show", "detail", "finish", bookInfo.getBookId(), FreeAdBookViewHolder.this.position);
                    // The add-button show event is sent only when the model's flag is exactly "0".
                    boolean inBookshelf = "0".equals(bookInfo.getInBookshelf());
                    if (inBookshelf) {
                        reportEvent("show", "bookshelf", "add", bookInfo.getBookId(), FreeAdBookViewHolder.this.position);
                    }

                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                // Always returns true so that drawing is never cancelled.
                return true;
            }
        };
        itemView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        // impression
        impressionTracker.track(bookInfo, (ImpressionItem) itemView);
    }

    /**
     * The in-shelf state uses the in-shelf text, no background and an unclickable button.
     * Otherwise the button gets a rounded 2dp background in color_303030 at alpha 8 of 255 and
     * stays clickable.
     */
    private void updateShelfButton(TextView addToShelfButton, boolean inBookshelf) {
        if (addToShelfButton == null) {
            return;
        }
        boolean clickable;
        String des;
        int unit = inBookshelf ? R.string.in_bookshelf : R.string.add_bookshelf;
        Drawable drawable = null;
        if (inBookshelf) {
            clickable = false;
        } else {
            clickable = true;
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(getContext().getResources().getColor(R.color.color_303030));
            shapeDrawable.setCornerRadius(DensityUtils.dip2px(AppUtils.getApplication(), 2.0F));
            shapeDrawable.setAlpha(8);
            drawable = shapeDrawable;
        }
        des = getContext().getResources().getString(unit);
        addToShelfButton.setText(des);
        addToShelfButton.setBackground(drawable);
        addToShelfButton.setClickable(clickable);
    }

    private void reportEvent(String eventName, String section, String type, String bookId, int rank) {
        // Every event is filed under "reader" and "recommend", with the section argument in the
        // third position; rank is the one-based position.
        PageRecorder recorder = new PageRecorder("reader", "recommend",
                section,
                pageRecorder);
        recorder.addParam("type", type);
        recorder.addParam("parent_id", bookId);
        recorder.addParam("parent_type", "novel");
        recorder.addParam("rank", rank);
        EventReporter.report(eventName, recorder);
    }
}
