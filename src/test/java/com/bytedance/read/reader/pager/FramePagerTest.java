/*
 * Checks how FramePager turns the pages of a three-view pager in response to taps and swipes.
 * setUp lays the frame out at 900x1600 and wires a click listener that turns only when BookPager
 * reports a neighbouring page. It also counts menu taps and first-page callbacks, then hands the
 * BookPager to the frame. Each test dispatches down/move/up sequences through touch and reads back
 * BookPager's page index and notification count.
 */
package com.bytedance.read.reader.pager;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FramePagerTest {
    private FramePager frame;
    private BookPager book;
    private int menuClicks;
    private int firstPageCalls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FramePager(activity);
        // The fixed size gives the tap points their outcome in these tests: x=800 turns forward,
        // x=100 turns back, and (450, 700) opens the menu.
        frame.layout(0, 0, 900, 1600);
        // Three pages, so page runs from 0 to 2 and hasNextPage is false on page 2.
        book = new BookPager(activity, 3);
        // As ReaderActivity joins them: the listener turns when a page is there.
        frame.setPagerClickListener(new PagerClickListener() {
            @Override
            public void onPreviousClick(FramePager pager) {
                if (book.hasPreviousPage()) {
                    pager.previousPage(false);
                }
            }

            @Override
            public void onMenuClick(FramePager pager) {
                menuClicks++;
            }

            @Override
            public void onNextClick(FramePager pager) {
                if (book.hasNextPage()) {
                    pager.nextPage(false);
                }
            }
        });
        frame.setFirstFinalListener(new PagerFirstFinalListener() {
            @Override
            public void onFirstPage() {
                firstPageCalls++;
            }

            @Override
            public void onLastPage() {
            }
        });
        // From here on, book.notified counts notifyPageChanged calls; the first test expects
        // exactly one before any touch.
        frame.setFrameData(book);
    }

    @Test
    public void tapsTurnPagesNotifyAndOpenTheMenu() {
        frame.setTurningType(3);
        assertEquals(1, book.notified);

        // A tap at x=800 reaches onNextClick, and page 0 has a next page, so the frame flips
        // forward: page becomes 1 and notified becomes 2.
        touch(800, 800, 800, 800);
        assertEquals(1, book.page);
        assertEquals(2, book.notified);
        // Draining the main looper lets posted view work finish. After that the current view must
        // be the top child, shown at translationX 0, with the previous view hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(book.getCurrentView(), frame.getChildAt(frame.getChildCount() - 1));
        assertEquals(View.VISIBLE, book.getCurrentView().getVisibility());
        assertEquals(0f, book.getCurrentView().getTranslationX(), 0f);
        assertEquals(View.INVISIBLE, book.getPreviousView().getVisibility());

        // Two left taps from page 1: notified only reaches 3, so just one turn happened, and
        // onFirstPage has run exactly once by the time page 0 is reached.
        touch(100, 800, 100, 800);
        touch(100, 800, 100, 800);
        assertEquals(0, book.page);
        assertEquals(3, book.notified);
        assertEquals(1, firstPageCalls);

        // A tap near the middle goes to onMenuClick. The frame keeps the tap point as its tag and
        // the page does not move.
        touch(450, 700, 450, 700);
        assertEquals(1, menuClicks);
        assertEquals(new PointF(450, 700), frame.getTag());
        assertEquals(0, book.page);
    }

    @Test
    public void verticalTypeTurnsOnUpwardSwipes() {
        // Under type 4, an upward swipe turns forward, a mostly sideways drag (dx 450, dy -50)
        // turns nothing, and a downward swipe turns back; none of them counts as a menu tap.
        frame.setTurningType(4);
        touch(450, 1200, 450, 400);
        assertEquals(1, book.page);
        touch(450, 1200, 900, 1150);
        assertEquals(1, book.page);
        touch(450, 400, 450, 1200);
        assertEquals(0, book.page);
        assertEquals(0, menuClicks);
    }

    /**
     * A gesture is one DOWN, one MOVE to the end point and an UP there, at 0, 10 and 20 ms. A tap
     * is simply a gesture whose start equals its end.
     */
    private void touch(float fromX, float fromY, float toX, float toY) {
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * A book of numbered pages whose three views rotate as ChapterPager's do.
     */
    private static class BookPager extends Pager {
        /**
         * Index 0 holds the previous view, 1 the current and 2 the next; flips rotate the array,
         * so the same three TextViews are reused.
         */
        private final TextView[] views = new TextView[3];
        private final int pageCount;
        /**
         * Zero-based page index. Flips change it without bounds checks, so callers check
         * hasPreviousPage or hasNextPage first, as the listener in setUp does.
         */
        int page;
        int notified;

        BookPager(Activity activity, int pageCount) {
            super(activity);
            this.pageCount = pageCount;
            for (int i = 0; i < 3; i++) {
                views[i] = new TextView(activity);
            }
        }

        @Override
        public View getCurrentView() {
            return views[1];
        }

        @Override
        public View getNextView() {
            return views[2];
        }

        @Override
        public View getPreviousView() {
            return views[0];
        }

        @Override
        public boolean hasPreviousPage() {
            return page > 0;
        }

        @Override
        public boolean hasNextPage() {
            return page < pageCount - 1;
        }

        @Override
        public Pager flipToNext() {
            // Rotates left: [A, B, C] becomes [B, C, A]. The old current view becomes previous,
            // and the old previous view is reused as next.
            TextView previous = views[0];
            views[0] = views[1];
            views[1] = views[2];
            views[2] = previous;
            page++;
            return this;
        }

        @Override
        public Pager flipToPrevious() {
            // Rotates right: [A, B, C] becomes [C, A, B], the reverse of flipToNext.
            TextView next = views[2];
            views[2] = views[1];
            views[1] = views[0];
            views[0] = next;
            page--;
            return this;
        }

        @Override
        public void notifyPageChanged() {
            // Only the current view gets text; the counter records every notification.
            notified++;
            views[1].setText("page " + page);
        }
    }
}
