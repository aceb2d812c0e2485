/*
 * Exercises the store tab against a local StandInServer whose address goes into NetClient's server
 * property. The first test loads the mall through BookMallRepository and draws the cells in a
 * hand-measured RecyclerView via show. The second drives MainFragmentActivity's store tab through
 * error, retry, change, refresh, a banner tap and a cached start. waitFor polls a Condition while
 * advancing the main looper's clock, because loads finish on other threads and views update on
 * later frames. setUp initialises AppUtils and Fresco before starting the server.
 */
package com.bytedance.read.pages.bookmall;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.pages.bookmall.holder.BannerHolder;
import com.bytedance.read.pages.bookmall.holder.ColumnHolder;
import com.bytedance.read.pages.bookmall.holder.TitleRecyclerHolder;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.pages.bookmall.search.BookSearchActivity;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.server.StandInServer;
import com.bytedance.ttnet.NetClient;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tab's data and cells: BookMallRepository against the stand-in server, drawn by BookMallAdapter. */
@RunWith(RobolectricTestRunner.class)
public class BookMallStoreTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // Fresco's native-library loader needs a library folder, which the test application lacks.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Hosts the cells in a bare activity and forces a 1080 by 20000 measure and layout, tall
     * enough that all eight cells get views and holders without any scrolling.
     */
    private RecyclerView show(List<BookMallCellModel> cells) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        BookMallAdapter adapter = new BookMallAdapter();
        adapter.setData(cells);
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(1080, 20000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // At most 250 rounds, each advancing 20 ms of looper time and sleeping 20 ms, about five
        // seconds in all; the final assert fails the test if the condition never holds.
        for (int i = 0; i < 250 && !condition.met(); i++) {
            // Advancing the clock also runs the frames that lay the list out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    private interface Condition {
        boolean met();
    }

    private static List<String> bookIds(BookMallCellModel cell) {
        List<String> ids = new ArrayList<>();
        for (ItemDataModel item : cell.getDataList()) {
            ids.add(item.getBookId());
        }
        return ids;
    }

    @Test
    public void theMallComesFromTheNetworkThenCacheFirstAndEveryCellTypeIsDrawn() throws Exception {
        // A forced load emits once, from the network, with eight cells whose types run from 100 to
        // 800 in steps of 100.
        List<List<BookMallCellModel>> first = BookMallRepository.loadBookMall(true).toList().blockingGet();
        assertEquals(1, first.size());
        List<Integer> types = new ArrayList<>();
        for (BookMallCellModel cell : first.get(0)) {
            types.add(cell.getType());
        }
        assertEquals(Arrays.asList(100, 200, 300, 400, 500, 600, 700, 800), types);
        // Not forced: the cached cells first, then the network's.
        assertEquals(2, BookMallRepository.loadBookMall(false).toList().blockingGet().size());

        RecyclerView list = show(first.get(0));
        // Thanks to the tall layout, each of the 8 cells is a child of the list.
        assertEquals(8, list.getChildCount());
        BannerHolder banner = (BannerHolder) list.findViewHolderForAdapterPosition(0);
        ViewPager pager = banner.itemView.findViewById(R.id.view_pager);
        int page = pager.getCurrentItem();
        // Three seconds of looper time move the banner on by one page with no touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(page + 1, pager.getCurrentItem());
        TitleRecyclerHolder popular = (TitleRecyclerHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Most read", ((TextView) popular.itemView.findViewById(R.id.title)).getText().toString());

        // The column's title opens its url, a route to the search screen.
        ColumnHolder column = (ColumnHolder) list.findViewHolderForAdapterPosition(7);
        column.itemView.findViewById(R.id.title).performClick();
        assertEquals(BookSearchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeTabInTheMainScreenRetriesRefreshesChangesAndOpensTheBanner() throws Exception {
        // No cache and no server: the error view; a tap on it, once the server is back, loads the cells.
        server.stop();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), MainFragmentActivity.TAB_BOOKMALL))
                .setup().get();
        final View error = main.findViewById(R.id.book_mall_error_layout);
        // With no server to answer, the tab's error view becomes visible.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        // start returns the address to use, so the property is set again before the retry tap.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        error.performClick();
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Waiting for holder 1 as well as the count makes sure the list is laid out, since
                // the change click below needs that holder's view.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 8
                        && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        assertEquals(View.GONE, error.getVisibility());

        // "Change" on the most-read cell brings its next books.
        final BookMallAdapter adapter = (BookMallAdapter) list.getAdapter();
        // The model object itself is kept so the change can be seen in its data list.
        final BookMallCellModel popular = (BookMallCellModel) adapter.getItem(1);
        final List<String> before = bookIds(popular);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.change).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Change rewrites the books in this same model's list, as popular is the object
                // read before the click.
                return !bookIds(popular).equals(before);
            }
        });
        assertEquals(3, popular.getDataList().size());

        // Tapping the shown store tab again reloads it from the network.
        main.findViewById(R.id.main_tab_bookmall).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // A reload sets new model objects, so identity against the kept popular cell shows
                // that the refresh arrived.
                return adapter.getItem(1) != popular;
            }
        });

        // A banner opens its url: here a book in the reader.
        ViewPager pager = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_pager);
        // Only the page whose left edge equals the pager's scroll position is on screen, and that
        // page is the one clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.bytedance.read.reader.ReaderActivity", reader.getComponent().getClassName());
        List<String> bannerUrls = new ArrayList<>();
        for (ItemDataModel item : ((BookMallCellModel) adapter.getItem(0)).getDataList()) {
            bannerUrls.add(item.getJumpUrl());
        }
        // Which banner was on screen is not fixed, so the reader's bookId is checked against the
        // urls of all banners.
        assertTrue(bannerUrls.contains("//reader?bookId=" + reader.getStringExtra("bookId")));

        // Without the server a new main screen shows the cached cells; the failed request only toasts.
        server.stop();
        // The reset makes the wait below see only the toast from this screen's failed request.
        ShadowToast.reset();
        MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), MainFragmentActivity.TAB_BOOKMALL))
                .setup().get();
        final RecyclerView cached = again.findViewById(R.id.recycler_view);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Both have to appear: the eight cells come from the cache and the toast from the
                // failed network request.
                return cached.getAdapter() != null && cached.getAdapter().getItemCount() == 8
                        && ShadowToast.getLatestToast() != null;
            }
        });
        // The toast uses a custom view, so its text is read from tv_toast_message.
        assertEquals("书城请求异常", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_message)).getText().toString());
        // With cached cells on screen, the error view stays hidden.
        assertEquals(View.GONE, again.findViewById(R.id.book_mall_error_layout).getVisibility());
    }
}
