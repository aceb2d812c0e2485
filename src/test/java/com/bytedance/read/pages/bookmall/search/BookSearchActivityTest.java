/*
 * Drives BookSearchActivity against a local StandInServer whose address goes into NetClient's
 * server property before the activity is built. The result area fl_search_result shows one view at
 * a time: hot-word tags, suggestions, results, a no-result hint or a network error view. shownList
 * finds the RecyclerView in whichever view is shown. Tests type, or submit through search, and
 * then poll with waitFor while idling the main looper, because answers arrive from other threads.
 */
package com.bytedance.read.pages.bookmall.search;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.pages.bookmall.search.data.HotWordResult;
import com.bytedance.read.pages.bookmall.search.data.SearchResult;
import com.bytedance.read.pages.bookmall.search.data.SuggestResult;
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

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen against the stand-in server's hot words, suggestions and search. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {
    private final StandInServer server = new StandInServer();
    private BookSearchActivity activity;
    private FrameLayout container;
    private EditText searchBar;

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // Fresco's native-library loader needs a library folder, which the test application lacks.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        activity = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        container = activity.findViewById(R.id.fl_search_result);
        searchBar = activity.findViewById(R.id.et_search_bar);
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // Up to 250 rounds of a looper idle plus a 20 ms sleep, about five seconds; the final
        // assert fails the test if the condition never holds.
        for (int i = 0; i < 250 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    /** The list shown in the result area (tags, suggestions or results). */
    private RecyclerView shownList() {
        View shown = container.getChildAt(0);
        // The hot-word tags sit inside a layout under rv_tags, while suggestions and results are
        // the shown child itself.
        return shown instanceof RecyclerView ? (RecyclerView) shown : (RecyclerView) shown.findViewById(R.id.rv_tags);
    }

    private void search(String text) {
        searchBar.setText(text);
        // setText alone brings suggestions; the search action is what runs a search.
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void hotWordsChangeSuggestionsFollowTypingAndResultsComePageByPage() throws Exception {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // The first set of hot words fills six tags.
                return shownList().getAdapter().getItemCount() == 6;
            }
        });
        RecyclerView tags = shownList();
        final String firstWord = ((HotWordResult.HotWordItem) ((com.bytedance.read.pages.bookmall.search.adapter.PopularTagAdapter)
                tags.getAdapter()).getItem(0)).word;
        // The change row swaps in another set of words, which shows up as a different first word.
        container.findViewById(R.id.cl_change_layout).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !firstWord.equals(((HotWordResult.HotWordItem) ((com.bytedance.read.pages.bookmall.search.adapter.PopularTagAdapter)
                        shownList().getAdapter()).getItem(0)).word);
            }
        });

        // Typing without submitting shows suggestions, and harb matches exactly one title.
        searchBar.setText("harb");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shownList().getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Harbour Lights", ((SuggestResult.SuggestItem) ((com.bytedance.read.pages.bookmall.search.adapter.MatchingAdapter)
                shownList().getAdapter()).getItem(0)).word);

        // "a" is in all 12 names or authors: a page of 10, and the last two after scrolling to the end.
        search("a");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shownList().getAdapter().getItemCount() == 10;
            }
        });
        RecyclerView results = shownList();
        // The results are measured and laid out by hand so the list knows its last visible item
        // before it is scrolled.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 20000);
        // A one-pixel scroll, then a scroll state change from dragging to idle, is fed to the list
        // as a user's drag would be; setScrollState is private in RecyclerView, so it is called by
        // reflection.
        results.scrollBy(0, 1);
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(results, RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(results, RecyclerView.SCROLL_STATE_IDLE);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // 10 + 2 = 12 once the second page is appended, and item 10, the first item of
                // that page, is book 1011.
                return shownList().getAdapter().getItemCount() == 12;
            }
        });
        assertEquals("1011", ((SearchResult.SearchResultItem) ((com.bytedance.read.pages.bookmall.search.adapter.SearchResultAdapter)
                shownList().getAdapter()).getItem(10)).bookId);

        // A keyword with no match shows the no-result hint, whose text includes the keyword.
        search("zzz");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return container.findViewById(R.id.tv_no_result_hint) != null
                        && container.findViewById(R.id.tv_no_result_hint).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("没有找到“zzz”相关的书",
                ((TextView) container.findViewById(R.id.tv_no_result_hint)).getText().toString());
    }

    @Test
    public void anEmptyKeywordShowsNothingAndTheNextSearchStillRuns() throws Exception {
        // An empty keyword gets 25 idle rounds and must leave no network error view behind.
        search("");
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(container.findViewById(R.id.tv_network_error_text));

        // A later search still runs, and Mara matches three books.
        search("Mara");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shownList().getAdapter().getItemCount() == 3;
            }
        });
        assertNotEquals(0, container.getChildCount());
    }

    @Test
    public void aTappedSuggestionIsSearchedAndAFailedSearchRetriesFromItsErrorView() throws Exception {
        searchBar.setText("harb");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shownList().getAdapter().getItemCount() == 1;
            }
        });
        RecyclerView suggestions = shownList();
        // Laid out by hand so the suggestion row exists as a child that can be clicked.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        suggestions.layout(0, 0, 1080, 2000);

        // The server is away: the tapped suggestion's search fails and shows the error view.
        server.stop();
        // Clicking a suggestion puts its word in the search bar and searches for it, and with the
        // server stopped that search fails.
        suggestions.getChildAt(0).performClick();
        assertEquals("Harbour Lights", searchBar.getText().toString());
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return container.findViewById(R.id.tv_network_error_text) != null;
            }
        });

        // Back again, a tap on the error view runs the search once more.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        ((View) container.findViewById(R.id.tv_network_error_text).getParent()).performClick();
        // The error view's parent takes the retry click. The wait needs the error view gone and
        // one result shown, book 1009.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return container.findViewById(R.id.tv_network_error_text) == null
                        && shownList().getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("1009", ((SearchResult.SearchResultItem) ((com.bytedance.read.pages.bookmall.search.adapter.SearchResultAdapter)
                shownList().getAdapter()).getItem(0)).bookId);
    }
}
