/*
 * A reader page widget that shows recommended books in a three-column grid, with a title and a
 * "more" link, and reports clicks and first-time exposure of each book. setPageData fills the
 * adapter or hides the block when the list is empty, and RecommendItemHolder.bind loads each
 * cover, applies theme colors and registers the item for tracking. trackImpression shares three
 * maps between bind calls and pre-draw callbacks. boundKeys records which book a recycled item
 * view currently shows, preDrawListeners holds one listener per book, and shownIds makes each
 * book's "show" event fire at most once per layout. New data and theme changes both recolor the
 * header and rebind the items.
 */
package com.bytedance.read.reader.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.read.R;
import com.bytedance.read.base.Recyclable;
import com.bytedance.read.base.recycler.BaseRecyclerAdapter;
import com.bytedance.read.base.recycler.BaseViewHolder2;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.impression.ImpressionTracker;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ImpressionUtils;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.SpacingUtils;
import com.bytedance.read.widget.decoration.DividerItemDecoration2;
import com.bytedance.read.widget.decoration.GridSpacingItemDecoration;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RecommendPageLayout extends ContentWidget implements Recyclable {

    private final TextView moreView;
    private final TextView titleView;
    private final RecyclerView recyclerView;
    private final View layoutView;
    /**
     * Initialized at declaration, so it already exists when the constructor's tracker subclass and
     * setupViews use it.
     */
    private final RecommendAdapter adapter = new RecommendAdapter();
    /**
     * Pauses and resumes impression tracking of the adapter's items along with this view;
     * recycling also pauses it.
     */
    private final ImpressionTracker impressionCallback;
    /**
     * Keyed by book id; an entry stops a second listener from being registered for the same book.
     */
    private final HashMap<String, ViewTreeObserver.OnPreDrawListener> preDrawListeners = new HashMap<>();
    /**
     * Book ids already reported with a "show" event; never cleared, so each id is reported once
     * for the life of this layout.
     */
    private final HashSet<String> shownIds = new HashSet<>();
    /**
     * Book id most recently bound to each item view.
     */
    private final HashMap<View, String> boundKeys = new HashMap<>();
    /**
     * Last applied theme; it starts at 1, so if the current theme is already 1 the first
     * updateTheme call returns without recoloring.
     */
    private int themeMode = 1;

    public RecommendPageLayout(@NonNull Context context) {
        this(context, null);
    }

    public RecommendPageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendPageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing this as the root attaches the inflated layout, which the findViewById calls
        // below depend on.
        inflate(context, R.layout.widget_recommend_page_layout, this);
        moreView = findViewById(R.id.recommend_more);
        titleView = findViewById(R.id.recommend_title);
        recyclerView = findViewById(R.id.recycler_view);
        layoutView = findViewById(R.id.recommend_layout);

        impressionCallback = new ImpressionTracker() {
            @Override
            public void onResume() {
                super.onResume();
                resumeImpressions(adapter);
            }


            @Override
            public void onPause() {
                super.onPause();
                pauseImpressions(adapter);
            }

            @Override
            public void onRecycle() {
                super.onRecycle();
                pauseImpressions(adapter);
            }
        };

        setupViews();
    }

    private void setupViews() {
        Context context = getContext();
        // The decoration and the GridLayoutManager both use 3 columns; keep them equal if the grid
        // changes.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(3, DensityUtils.dpToPx(context, 27));
        DividerItemDecoration2 divider = new DividerItemDecoration2(context, 1);
        divider.setSpacing(SpacingUtils.dpToPx(20));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(adapter);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation hook runs first; then the click is reported under sub tab
                // "more" before the list screen opens.
                ClickInstrumentation.onClick(v);
                reportClick("more");
                ReaderNavigator.openMoreRecommend(v.getContext(), ReportHelper.getPageRecorder(v));
            }
        });

        // Binds the tracker's pause, resume and recycle callbacks to this view.
        impressionCallback.attachTo(this);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Logger2.debug("BookEndLine RecommendPageLayout onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Logger2.debug("BookEndLine RecommendPageLayout onViewDetachedFromWindow");
            }
        });
    }

    private void reportClick(String subTab) {
        // The recorder for layoutView is used as the parent, so the click event carries the
        // surrounding page's report context.
        PageRecorder pageRecorder = new PageRecorder("reader", "recommend", subTab, ReportHelper.getPageRecorder(layoutView));
        EventReporter.report("click", pageRecorder);
    }

    public void setPageData(List<BookInfoResp> data) {
        // Null or empty data only hides the block; the adapter keeps its previous list, and colors
        // are still updated below.
        if (data == null || data.isEmpty()) {
            // 接口空的情况下
            layoutView.setVisibility(GONE);
        } else {
            layoutView.setVisibility(VISIBLE);
            adapter.setDataList(data);
        }

        updateColors();
    }

    @Override
    public void updateTheme(boolean isFullScreen) {
        // Returns early when the theme is unchanged, so repeated calls do not recolor or rebind
        // items.
        if (this.themeMode == ReaderSettings.getInstance().getTheme()) {
            return;
        }

        this.themeMode = ReaderSettings.getInstance().getTheme();
        updateColors();
    }

    private void updateColors() {
        ReaderSettings settings = ReaderSettings.getInstance();
        int textColor = settings.getTextColor();
        titleView.setTextColor(textColor);
        moreView.setTextColor(textColor);

        // Marks every item as changed so that their rebinding picks up the current text color and
        // the theme-dependent cover foreground.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public void onRecycle() {
        ImpressionUtils.recycle(impressionCallback);
    }

    private void reportDetailShow(String eventName, String bookId) {
        PageRecorder pageRecorder = new PageRecorder("reader", "recommend", "detail", ReportHelper.getPageRecorder(layoutView));
        // Shared by the "show" event from trackImpression and the "click" event from the item
        // holder; both identify the book as the parent.
        pageRecorder.addParam("type", "finish").addParam("parent_id", bookId).addParam("parent_type", "novel");
        EventReporter.report(eventName, pageRecorder);
    }

    private void trackImpression(final View view, final String key) {
        // Recorded on every bind, before the early returns, so a listener left from an earlier
        // book on this view can tell the view was rebound.
        boundKeys.put(view, key);
        // Already reported books need no listener, and an existing entry means a listener is
        // already registered for this book.
        if (shownIds.contains(key)) {
            return;
        }

        if (preDrawListeners.containsKey(key)) {
            return;
        }

        // Runs before each draw of the item's view tree. Example: view A is bound to book X and
        // gets a listener, then is rebound to book Y before it is seen; at the next pre-draw
        // boundKeys gives Y, not X, so the listener removes itself and its entry, and X can
        // register again when it is bound.
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!TextUtils.equals(key, boundKeys.get(view))) {
                    // The view now shows another book, so this listener no longer applies.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The entry is removed only if it still maps to this listener, so a newer
                    // listener for the same key is kept.
                    if (preDrawListeners.get(key) == this) {
                        preDrawListeners.remove(key);
                    }
                    // Returning true lets the frame draw; false would cancel it.
                    return true;
                }
                // getGlobalVisibleRect is true once any part of the item is visible on screen; the
                // listener stays registered until that happens.
                if (!shownIds.contains(key) && view.getGlobalVisibleRect(new Rect())) {
                    shownIds.add(key);
                    reportDetailShow("show", key);
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        };

        // The map entry is stored before the listener is added to the tree observer.
        preDrawListeners.put(key, listener);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    private class RecommendAdapter extends BaseRecyclerAdapter {
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public BaseViewHolder2<BookInfoResp> createItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecommendItemHolder(parent);
        }
    }

    private class RecommendItemHolder extends BaseViewHolder2<BookInfoResp> {
        /**
         * Created lazily, per holder, only when theme 5 is first bound.
         */
        Drawable foregroundDrawable = null;
        final SimpleDraweeView imageView;
        final TextView nameView;
        final FrameLayout imageLayout;

        public RecommendItemHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_recommend_page_item, parent, false));

            imageView = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.name);
            imageLayout = itemView.findViewById(R.id.image_layout);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickInstrumentation.onClick(v);
                    // Ignores clicks before data is bound or when the book has no id, so no event
                    // is sent and no screen opens.
                    BookInfoResp book = getBoundData();
                    if (book == null || TextUtils.isEmpty(book.getBookId())) {
                        return;
                    }
                    reportDetailShow("click", book.getBookId());
                    ReaderNavigator.openBookDetail(v.getContext(), book.getBookId(), ReportHelper.getPageRecorder(v));
                }
            });
        }

        @Override
        public void bind(BookInfoResp data) {
            super.bind(data);
            // The cast needs the holder layout's root view to implement ImpressionItem; otherwise
            // bind throws ClassCastException.
            impressionCallback.bindImpression(data, (ImpressionItem) itemView);

            nameView.setText(data.getBookName());
            ReaderSettings settings = ReaderSettings.getInstance();
            nameView.setTextColor(settings.getTextColor());

            ImageLoader.loadImage(imageView, data.getThumbUrl(), true);

            // Theme 5 gives covers the black_a_50 foreground. Other themes clear it, so a recycled
            // holder does not keep the overlay.
            if (ReaderSettings.getInstance().getTheme() == 5) {
                if (foregroundDrawable == null) {
                    foregroundDrawable = ContextCompat.getDrawable(getContext(), R.color.black_a_50);
                }
                imageLayout.setForeground(foregroundDrawable);
            } else {
                imageLayout.setForeground(null);
            }

            // Called last, after the view shows the new book, so boundKeys matches what is
            // displayed.
            trackImpression(itemView, data.getBookId());
        }
    }
}
