package com.bytedance.read.pages.bookmall;

import android.app.Activity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        for (int i = 0; i < 250 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
        assertEquals(8, list.getChildCount());
        BannerHolder banner = (BannerHolder) list.findViewHolderForAdapterPosition(0);
        ViewPager pager = banner.itemView.findViewById(R.id.view_pager);
        int page = pager.getCurrentItem();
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
    public void changeBringsTheNextBooksOfTheCell() throws Exception {
        List<BookMallCellModel> cells = BookMallRepository.loadBookMall(true).blockingFirst();
        RecyclerView list = show(cells);
        final BookMallCellModel popular = cells.get(1);
        final List<String> before = bookIds(popular);
        assertEquals(3, before.size());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.change).performClick();

        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !bookIds(popular).equals(before);
            }
        });
        assertEquals(3, popular.getDataList().size());
        assertNotEquals(before.get(0), popular.getDataList().get(0).getBookId());
    }
}
