/*
 * Robolectric tests of CategoryDetailActivity, opened for category 101 against a StandInServer.
 * setUp starts the server, builds the activity and waits until the list holds the filter header
 * and the first ten books. Tests then scroll to load the next page, or tap filter tags through
 * tapFilter, which walks the view tree with collect to find the FilterTagLayout rows and their
 * TextView tags. Every wait polls the adapter's item count while idling the main looper, with real
 * sleeps between polls so work on other threads can finish.
 */
package com.bytedance.read.pages.category;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.pages.category.api.model.CategoriesModel;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.widget.EmptyView;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category's books: filter rows, summary bar, paging by 10, the empty footer and opening the reader. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailTest {
    private final StandInServer server = new StandInServer();
    private CategoryDetailActivity activity;
    private RecyclerView books;

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        CategoriesModel novels = new CategoriesModel();
        novels.id = 101;
        novels.name = "Novels";
        activity = Robolectric.buildActivity(CategoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class).putExtra("category", novels))
                .setup().get();
        books = activity.findViewById(R.id.category_detail_books);
        // The filter header and ten books.
        waitForItems(11);
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Polls up to 250 times, idling the looper and sleeping 20 ms each time, about 5 s in all. A
     * last idle settles the views before the count is asserted.
     */
    private void waitForItems(int count) throws InterruptedException {
        for (int i = 0; i < 250 && books.getAdapter().getItemCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, books.getAdapter().getItemCount());
    }

    /** Taps the tag named name in the filter row at index row (status, sub-category, tag, sort). */
    private void tapFilter(int row, String name) {
        // The row index follows view-tree order. The first tag in that row whose text equals name
        // is clicked; if none matches, an AssertionError is thrown.
        List<View> rows = new ArrayList<>();
        collect(books, FilterTagLayout.class, rows);
        List<View> tags = new ArrayList<>();
        collect(rows.get(row), TextView.class, tags);
        for (View tag : tags) {
            if (name.equals(((TextView) tag).getText().toString())) {
                tag.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /**
     * Depth-first: the view is checked before its children, and every view that is an instance of
     * type is added.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private String summary() {
        return ((TextView) activity.findViewById(R.id.category_detail_filter_summary)).getText().toString();
    }

    private String bookName(int position) {
        // Position 0 is the filter header, so books start at 1. findViewHolderForAdapterPosition
        // returns null for items that are not laid out, so the position must be on screen.
        return ((TextView) books.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_book_name)).getText().toString();
    }

    @Test
    public void filtersNarrowTheBooksTheSummaryNamesThemPagesComeByTenAndABookOpensTheReader() throws Exception {
        assertEquals("最热", summary());
        assertEquals("The Clockmaker's Apprentice", bookName(1));

        // Scrolling far down loads the next page. Thirteen items are the header, the first ten
        // books and the last two of the twelve.
        books.scrollBy(0, 100000);
        waitForItems(13);

        // Scrolled back to the top so the filter header is laid out for tapFilter.
        books.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        tapFilter(0, "完结");
        // The six finished books of the twelve.
        waitForItems(7);
        assertEquals("完结 · 最热", summary());
        // Row 3 is the sort row, and the summary joins the chosen tags with " · ".
        tapFilter(3, "最新");
        assertEquals("完结 · 最新", summary());
        // The same six, newest first.
        for (int i = 0; i < 250 && !"Keeper of Maps".equals(bookName(1)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Keeper of Maps", bookName(1));
        assertEquals(7, books.getAdapter().getItemCount());

        books.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bytedance.read.reader.ReaderActivity", reader.getComponent().getClassName());
        // Keeper of Maps, the newest finished book, has id 1011.
        assertEquals("1011", reader.getStringExtra("bookId"));
    }

    @Test
    public void aFilterThatMatchesNoBookShowsTheEmptyView() throws Exception {
        // The first status choice in row 0 leaves six books plus the header.
        tapFilter(0, "连载");
        waitForItems(7);
        // History holds one book, and it is finished.
        tapFilter(1, "History");
        // Two items remain: the filter header and the empty footer, whose EmptyView shows.
        waitForItems(2);
        List<View> empty = new ArrayList<>();
        collect(books, EmptyView.class, empty);
        assertEquals(1, empty.size());
        assertTrue(empty.get(0).isShown());
    }
}
