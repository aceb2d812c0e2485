package com.bytedance.read.base.impression;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.read.base.Recyclable;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Counts impressions of items bound to views: an impression starts when the view is on screen
 * while the tracker is resumed, and ends when the view leaves the screen, is rebound, or the
 * tracker pauses or is recycled; each ended impression goes to {@link ImpressionManager}.
 */
public class ImpressionTracker implements Recyclable {

    private final Map<View, Object> items = new WeakHashMap<>();
    private final Map<View, Long> shownSince = new WeakHashMap<>();
    private final Rect rect = new Rect();
    private boolean resumed = true;
    private View boundView;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkAll();
                }
            };

    /** Follows the list's scrolling; with resume the tracker starts counting at once. */
    public void attach(RecyclerView recyclerView, boolean resume) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                checkAll();
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                check(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                end(view);
            }
        });
        if (resume) {
            onResume();
        }
    }

    /** Follows the scrolling of the window that holds the view. */
    public void bindView(View view, boolean resume) {
        unbindView();
        boundView = view;
        view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        if (resume) {
            onResume();
        }
    }

    public void bindImpression(Object item, ImpressionItem view) {
        if (!(view instanceof View)) {
            return;
        }
        View itemView = (View) view;
        end(itemView);
        items.put(itemView, item);
        check(itemView);
    }

    public void track(Object item, ImpressionItem view) {
        bindImpression(item, view);
    }

    public void bindItem(Object item, ImpressionItem view) {
        bindImpression(item, view);
    }

    /** Follows the scrolling of the window that holds the view, counting once resumed. */
    public void attachTo(View view) {
        bindView(view, false);
    }

    /** Starts the impressions of the adapter's bound views that are on screen. */
    public void resumeImpressions(RecyclerView.Adapter<?> adapter) {
        resumed = true;
        checkAll();
    }

    /** Ends the running impressions of the adapter's bound views. */
    public void pauseImpressions(RecyclerView.Adapter<?> adapter) {
        resumed = false;
        endAll();
    }

    /** Ends every running impression and forgets the bindings. */
    public void reset() {
        endAll();
        items.clear();
    }

    public void onResume() {
        resumed = true;
        checkAll();
    }

    public void onPause() {
        resumed = false;
        endAll();
    }

    @Override
    public void onRecycle() {
        onPause();
        items.clear();
        unbindView();
    }

    private void unbindView() {
        if (boundView != null && boundView.getViewTreeObserver().isAlive()) {
            boundView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        boundView = null;
    }

    private boolean isOnScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
    }

    private void check(View view) {
        if (!items.containsKey(view)) {
            return;
        }
        if (resumed && isOnScreen(view)) {
            if (!shownSince.containsKey(view)) {
                shownSince.put(view, SystemClock.elapsedRealtime());
            }
        } else {
            end(view);
        }
    }

    private void checkAll() {
        for (View view : new ArrayList<>(items.keySet())) {
            check(view);
        }
    }

    private void end(View view) {
        Long since = shownSince.remove(view);
        if (since != null) {
            ImpressionManager.getInstance().record(items.get(view), SystemClock.elapsedRealtime() - since);
        }
    }

    private void endAll() {
        for (View view : new ArrayList<>(shownSince.keySet())) {
            end(view);
        }
    }
}
