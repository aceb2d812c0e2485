/*
 * Runs the category screen under Robolectric against a StandInServer whose address each test sets
 * in the NetClient.SERVER_PROPERTY system property. Each test builds an activity and then reads
 * the laid-out grid of the current ViewPager page. Because results arrive asynchronously, it polls
 * through waitFor, which alternates running queued main-looper work with short real sleeps. The
 * tests check which channel tab opens, the main-screen tab without a back button, and recovery
 * from a failed load. The failure test swaps in a new server mid-test.
 */
package com.bytedance.read.pages.category;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.pages.category.api.model.CategoriesModel;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.widget.EmptyView;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category screen, its tab in the main screen, a channel's grid and a category's books, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPagesTest {
    /**
     * Not final because the failure test replaces it with a fresh instance. tearDown then stops
     * whichever server is current at that point.
     */
    private StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // The address returned by start is published before any activity is built, so requests
        // made during the test go to this server.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // An earlier test's user (and gender) must not carry over.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Both arguments are null: the first because the field is static, the second to clear it.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // The property is cleared before the server stops, so no later test can pick up this
        // test's address.
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Polls up to 250 rounds of about 20 ms each, roughly five seconds. Each round runs pending
     * main-thread work and then sleeps so background responses can land. The final assertTrue
     * turns a timeout into a test failure rather than a silent return.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    /**
     * Predicate polled by waitFor; each test supplies it as an anonymous class.
     */
    private interface Condition {
        boolean met();
    }

    /** The names in the shown channel page's grid, once loaded. */
    private static List<String> shownCategories(View root) throws InterruptedException {
        final ViewPager pager = root.findViewById(R.id.vp_category_page);
        final List<String> names = new ArrayList<>();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Cleared on every poll so rows gathered by an earlier, unsuccessful poll are not
                // counted twice.
                names.clear();
                // Until the pager has children, no page lookup is attempted and the poll simply
                // fails.
                View page = pager.getChildCount() == 0 ? null : currentPage(pager);
                RecyclerView grid = page == null ? null : (RecyclerView) page.findViewById(R.id.category_list);
                // Only the grid's current child views are read, so rows not laid out are not in
                // the list.
                for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                    names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_category_name)).getText().toString());
                }
                // Done as soon as at least one row is bound; an empty grid keeps the poll going.
                return !names.isEmpty();
            }
        });
        return names;
    }

    private static View currentPage(ViewPager pager) {
        // Assumes the pager's adapter is a FragmentPagerAdapter and returns the root view of the
        // fragment at the current index.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView();
    }

    @Test
    public void theCategoryScreenHasTwoChannelTabsAndOpensOnTheUsersGender() throws Exception {
        // setup() drives the activity through create, start and resume.
        BookCategoryActivity activity = Robolectric.buildActivity(BookCategoryActivity.class).setup().get();
        View root = activity.findViewById(R.id.fl_category);
        ViewPager pager = root.findViewById(R.id.vp_category_page);
        assertEquals(Arrays.asList("男生", "女生"), Arrays.asList(pager.getAdapter().getPageTitle(0).toString(),
                pager.getAdapter().getPageTitle(1).toString()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_back).getVisibility());
        // With the UserManager singleton cleared in setUp, the screen opens on the first tab.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("Novels", "Fantasy", "History"), shownCategories(root));

        // blockingAwait waits until the gender update completes, so the next activity sees gender
        // 0.
        UserManager.getInstance().updateGender(0).blockingAwait();
        activity = Robolectric.buildActivity(BookCategoryActivity.class).setup().get();
        root = activity.findViewById(R.id.fl_category);
        // Gender 0 selects index 1, the second channel. Its grid then shows "Fiction" and "Life"
        // rather than the first channel's three names.
        assertEquals(1, ((ViewPager) root.findViewById(R.id.vp_category_page)).getCurrentItem());
        assertEquals(Arrays.asList("Fiction", "Life"), shownCategories(root));
    }

    @Test
    public void theCategoryTabOfTheMainScreenShowsTheGridWithoutBackButton() throws Exception {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), MainFragmentActivity.TAB_CATEGORY)).setup().get();
        View root = main.getSupportFragmentManager().findFragmentByTag(MainFragmentActivity.TAB_CATEGORY).getView();
        assertEquals(View.GONE, root.findViewById(R.id.iv_back).getVisibility());
        List<String> names = shownCategories(root);
        assertEquals("Novels", names.get(0));
        ViewPager pager = root.findViewById(R.id.vp_category_page);
        RecyclerView grid = currentPage(pager).findViewById(R.id.category_list);
        // Clicking the first row, "Novels", should start CategoryDetailActivity with that
        // CategoriesModel in the "category" extra.
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Novels", ((CategoriesModel) next.getSerializableExtra("category")).name);
    }

    @Test
    public void aChannelGridThatFailsShowsTheErrorAndATapRetries() throws Exception {
        // Stopping the server before the activity is built makes the first grid load fail.
        server.stop();
        BookCategoryActivity activity = Robolectric.buildActivity(BookCategoryActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.vp_category_page);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // The pager-children check keeps currentPage from being asked for a page before
                // any exists.
                return pager.getChildCount() > 0
                        && currentPage(pager).findViewById(R.id.category_list_error_layout).getVisibility() == View.VISIBLE;
            }
        });
        server = new StandInServer();
        // The new server may listen at a different address, so the property is reset before the
        // retry tap.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        currentPage(pager).findViewById(R.id.category_list_error_layout).performClick();
        assertEquals(Arrays.asList("Novels", "Fantasy", "History"), shownCategories(activity.findViewById(R.id.fl_category)));
        // After a successful retry, the error layout is hidden again.
        assertEquals(View.GONE, currentPage(pager).findViewById(R.id.category_list_error_layout).getVisibility());
    }
}
