/*
 * Opens the book detail page through ReaderNavigator, the way a mall cell does, against a
 * StandInServer and checks what it renders. open captures the intent the navigator started and
 * builds BookDetailActivity from it. Assertions then wait, through a polling waitFor, until
 * asynchronous loads settle. One test covers the fields, the recommendation list, reading and
 * adding to the shelf for book 1001. The other shows that an unknown id falls back to the error
 * view.
 */
package com.bytedance.read.pages.detail;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book detail page as the mall's cells open it: the book's fields, reading, the shelf, recommendations, an unknown book. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
    private final StandInServer server = new StandInServer();
    /**
     * Assigned in setUp; both open and the shelf-text check read it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // The singleton of an earlier test holds an earlier Application.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Up to 300 rounds, each advancing the main looper's clock by 20 ms and sleeping 20 ms of real
     * time. That is about six seconds, enough for delayed main-thread posts and background
     * replies.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    /** Opens the book's detail page as a mall cell does, through the "//detail" route. */
    private BookDetailActivity open(String bookId) {
        ReaderNavigator.openBookDetail(app, bookId, new PageRecorder("store", "card", "detail", null));
        // getNextStartedActivity consumes the recorded intent, so later calls in a test only see
        // activities started afterwards.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    private static String text(BookDetailActivity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mallCellOpensTheDetailThatShowsTheBookStartsReadingAndShelvesIt() throws Exception {
        // A recommended book needs a cover url to be listed; the stand-in books have none.
        server.store().book("1002").put("thumb_url", "http://covers.example/1002.png");
        // Waiting for the recommendation title means the detail and recommendation loads have both
        // finished before any field is read.
        final BookDetailActivity detail = open("1001");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return detail.findViewById(R.id.book_detail_recommend_title).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.book_detail_content).getVisibility());
        assertEquals("The Lighthouse Keeper", text(detail, R.id.book_detail_name));
        assertEquals("Mara Lind", text(detail, R.id.book_detail_author));
        // Any run of digits is accepted before 字, so the word count is not pinned.
        assertTrue(text(detail, R.id.book_detail_info).matches("Fiction · 完结 · \\d+字"));
        assertEquals("1200人在读", text(detail, R.id.book_detail_read_count));
        assertEquals("简介：A keeper of a small lighthouse counts ships and writes letters nobody reads.",
                text(detail, R.id.book_detail_intro));
        assertEquals("完结 共4章", text(detail, R.id.book_detail_chapters));

        // The one recommended book with a cover opens its own detail page.
        ViewGroup recommend = detail.findViewById(R.id.book_detail_recommend);
        // Of the recommended books, only 1002 got a thumb_url above, so exactly one row is listed.
        assertEquals(1, recommend.getChildCount());
        assertEquals("A Garden on the Roof", ((TextView) recommend.getChildAt(0)).getText().toString());
        recommend.getChildAt(0).performClick();
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), other.getComponent().getClassName());
        // The recommendation row starts another BookDetailActivity, carrying its id in the
        // "bookId" extra.
        assertEquals("1002", other.getStringExtra("bookId"));

        detail.findViewById(R.id.book_detail_read).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        // Compared as a string because ReaderActivity is not imported here.
        assertEquals("com.bytedance.read.reader.ReaderActivity", reader.getComponent().getClassName());
        assertEquals("1001", reader.getStringExtra("bookId"));

        // Read after setUp cleared the singleton, so this is the user id of the current test's
        // UserManager.
        String userId = UserManager.getInstance().getUserId();
        final TextView shelf = detail.findViewById(R.id.book_detail_add_shelf);
        assertFalse(BookshelfManager.getInstance().hasLocalBook(userId, "1001"));
        shelf.performClick();
        // The label switches to in_bookshelf only after the asynchronous add completes, so it is
        // polled rather than read right after the click.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return app.getString(R.string.in_bookshelf).equals(shelf.getText().toString());
            }
        });
        // Once shelved, the button is disabled and the book is in the local shelf for this user.
        assertFalse(shelf.isEnabled());
        assertTrue(BookshelfManager.getInstance().hasLocalBook(userId, "1001"));
    }

    @Test
    public void unknownBookShowsTheErrorView() throws Exception {
        // 9999 is an id the server has no book for.
        final BookDetailActivity detail = open("9999");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return detail.findViewById(R.id.book_detail_error).getVisibility() == View.VISIBLE;
            }
        });
        // The error view replaces the content rather than sitting over it.
        assertEquals(View.GONE, detail.findViewById(R.id.book_detail_content).getVisibility());
        assertEquals(app.getString(R.string.error_hint1), text(detail, R.id.tv_network_error_text));
    }
}
