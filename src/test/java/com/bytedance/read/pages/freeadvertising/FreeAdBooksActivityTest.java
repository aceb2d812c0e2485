/*
 * Drives the free-ad books screen under Robolectric against a StandInServer. open starts it
 * through ReaderNavigator.openPrivilegePage and builds the activity from the captured intent. The
 * single test opens the screen twice. First, with no privilege, it expects a failure toast and a
 * header-only list. Then it grants the inspire privilege, watches the header countdown run out,
 * reopens the screen, and adds one listed book to the shelf.
 */
package com.bytedance.read.pages.freeadvertising;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.PrivilegeManager;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The free-ad books screen: the read-end books of the inspire privilege, its countdown, adding to the shelf. */
@RunWith(RobolectricTestRunner.class)
public class FreeAdBooksActivityTest {
    /**
     * Privilege id passed to PrivilegeManager.addPrivilege.
     */
    private static final long INSPIRES_PRIVILEGE = 6679998866110026510L;
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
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
     * Up to 600 rounds of 20 ms, both looper time and real time, about twelve seconds. That is
     * long enough for the nine-second countdown below to run out.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    private FreeAdBooksActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call builds a new activity from the intent the navigator just started.
        ReaderNavigator.openPrivilegePage(app, null);
        return Robolectric.buildActivity(FreeAdBooksActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void readEndBooksCountDownToTheEndAndAddToTheShelf() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Without the privilege there are no read-end books: only the header and a toast.
        FreeAdBooksActivity first = open();
        final RecyclerView empty = first.findViewById(R.id.rl_free_books_layout);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // getLatestToast is null until a toast is shown, so it is checked before its
                // custom message view is read.
                return ShadowToast.getLatestToast() != null && "加载失败".equals(((TextView) ShadowToast.getLatestToast().getView()
                        .findViewById(R.id.tv_toast_message)).getText().toString());
            }
        });
        // A count of 1 is the header row alone.
        assertEquals(1, empty.getAdapter().getItemCount());

        // A reward grants nine seconds of the inspire privilege: the header counts down, then
        // tells that the free time is over.
        PrivilegeManager.getInstance().addPrivilege(INSPIRES_PRIVILEGE, 9);
        final TextView leftTime = first.findViewById(R.id.tv_inspires_left_time);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // The prefix matches any remaining time below ten seconds, whose last field is 0
                // plus one digit. With nine seconds granted, it matches from the first rendered
                // tick.
                return leftTime.getText().toString().startsWith("免广告阅读剩余 00 : 00 : 0");
            }
        });
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // The second wait needs the countdown to finish, which takes the rest of the nine
                // seconds.
                return app.getString(R.string.free_ad_finish).equals(leftTime.getText().toString());
            }
        });

        // The privilege's extra lists the read-end books: no book is read to its end yet, so all
        // 12 are listed under the header, none on the shelf.
        final RecyclerView list = open().findViewById(R.id.rl_free_books_layout);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // 13 is the header plus 12 books. A non-null holder at position 1 means the first
                // book row is laid out and can be clicked.
                return list.getAdapter().getItemCount() == 13 && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        final FreeAdBookViewHolder row = (FreeAdBookViewHolder) list.findViewHolderForAdapterPosition(1);
        final TextView add = row.itemView.findViewById(R.id.add_to_shelf);
        // The book id comes from the row's bound item, so the shelf check follows whichever book
        // the server listed first.
        String bookId = row.getItem().getBookId();
        String userId = UserManager.getInstance().getUserId();
        assertEquals(app.getString(R.string.add_bookshelf), add.getText().toString());
        assertFalse(BookshelfManager.getInstance().hasLocalBook(userId, bookId));

        add.performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return app.getString(R.string.in_bookshelf).equals(add.getText().toString());
            }
        });
        // After shelving, the button stops taking clicks and the book is stored locally for the
        // current user.
        assertFalse(add.isClickable());
        assertTrue(BookshelfManager.getInstance().hasLocalBook(userId, bookId));
    }
}
