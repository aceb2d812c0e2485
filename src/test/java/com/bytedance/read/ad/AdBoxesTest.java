/*
 * Tests the boxes that ad lines are drawn from. LineDataBox fills from a Single of lines and drops
 * lines that outlive their lifetime. CompositeDataBox takes from its child boxes in order.
 * LineViewWrapper pulls one line from a LineSource and passes rendering, visibility and recycling
 * on to it. TestLine records every call it receives in calls, so the tests can assert their order.
 * It also reports a fixed height of 100 and the id "AT".
 */
package com.bytedance.read.ad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.bytedance.read.reader.model.Line;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The ad boxes the reader takes its ad lines from, and the page slot that shows one.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBoxesTest {

    static class TestLine extends Line {
        final List<String> calls = new ArrayList<>();

        @Override
        public float getMeasuredHeight() {
            return 100;
        }

        @Override
        public void render(FrameLayout parentView, Canvas canvas, Paint paint) {
            // Records the top of its rectangle, so the slot's setLeftTop offset shows up as
            // "render@40".
            calls.add("render@" + (int) getRectF().top);
        }

        @Override
        public void onVisible() {
            calls.add("visible");
        }

        @Override
        public void onRecycle() {
            calls.add("recycle");
        }

        @Override
        public String getUniqueId() {
            return "AT";
        }
    }

    @Test
    public void expiredLinesAreRecycledAndAnEmptyRefillThrottlesTheNext() {
        final AtomicInteger requests = new AtomicInteger();
        final List<List<Line>> answers = new ArrayList<>();
        TestLine first = new TestLine();
        TestLine second = new TestLine();
        answers.add(Arrays.<Line>asList(first, second));
        answers.add(Collections.<Line>emptyList());
        // The first request returns both lines and every later request returns the empty list.
        // requests counts how often the box asked.
        LineDataBox box = new LineDataBox(1000, Single.fromCallable(new Callable<List<Line>>() {
            @Override
            public List<Line> call() {
                return answers.get(Math.min(requests.getAndIncrement(), answers.size() - 1));
            }
        }));
        box.setRefillInterval(60000);

        // The first refill loads both lines and answers true.
        assertTrue(box.refill().blockingGet());
        assertSame(first, box.get());
        // The clock moves 2 seconds, past the lifetime of 1000 given at construction, so the line
        // left in the box expires. get returns null, and second receives recycle as its only call.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertNull(box.get());
        assertEquals(Collections.singletonList("recycle"), second.calls);

        // The second refill gets the empty list and answers false. The third comes within the
        // 60000 interval and also answers false without a new request, so requests stays at 2.
        assertFalse(box.refill().blockingGet());
        assertFalse(box.refill().blockingGet());
        assertEquals(2, requests.get());
    }

    @Test
    public void compositeBoxTakesFromTheFirstBoxThatHasALine() {
        TestLine fallback = new TestLine();
        AutoExpiredDataBox<Line> empty = new AutoExpiredDataBox<>(0, Single.just(Collections.<Line>emptyList()));
        AutoExpiredDataBox<Line> filled = new AutoExpiredDataBox<>(0, Single.just(Collections.<Line>singletonList(new TestLine())));
        // fallback is added directly, so get returns it before any refill. The empty box has
        // nothing, so the composite takes from the filled one.
        filled.addItems(Collections.<Line>singletonList(fallback));
        CompositeDataBox<Line> box = new CompositeDataBox<>(Arrays.asList(empty, filled));

        assertSame(fallback, box.get());
        // After the refill, the filled box's fresh line is returned in place of fallback.
        assertTrue(box.refill().blockingGet());
        assertTrue(box.get() != fallback);
        // A key the box does not hold yields the default passed in.
        assertEquals("none", box.get("key_provider_name", "none"));
    }

    @Test
    public void pageSlotPullsItsLineOnceAndHandsOnRenderVisibilityAndRecycle() {
        final TestLine ad = new TestLine();
        final AtomicInteger pulls = new AtomicInteger();
        LineViewWrapper slot = new LineViewWrapper(new LineSource() {
            @Override
            public Line nextLine() {
                pulls.incrementAndGet();
                return ad;
            }

            @Override
            public void onRecycle() {
            }
        }, 150);
        // The slot is placed with a top of 40, which is where the line then renders.
        slot.setLeftTop(0, 40, 300);
        // Style 2 and height 150 belong to the slot, built with 150. They do not come from the
        // line's own height of 100.
        assertEquals(2, slot.getStyle());
        assertEquals(150f, slot.getMeasuredHeight(), 0f);

        slot.render(new FrameLayout(RuntimeEnvironment.getApplication()), null, null);
        slot.dispatchVisibility(true);
        assertEquals("AT", slot.getUniqueId());
        slot.onRecycle();
        // One pull covers render, visibility and recycle, so the slot fetches its line once and
        // reuses it.
        assertEquals(1, pulls.get());
        assertEquals(Arrays.asList("render@40", "visible", "recycle"), ad.calls);
    }
}
