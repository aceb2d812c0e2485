/*
 * Robolectric tests of BookshelfManager against a StandInServer started on a free port for each
 * test. setUp sends RxJava's io scheduler to the trampoline and points NetClient at the server
 * through a system property. It also clears the cached UserManager and ProgressManager instances
 * by reflection. tearDown undoes all three. Each test adds, lists, checks or removes books by
 * blocking on the manager's Completable and Observable calls, then compares the result with the
 * server's store, whose buckets are keyed by user id and "shelf". The sign-in and logout tests
 * also run the main looper so that posted callbacks and broadcasts reach the test.
 */
package com.bytedance.read.pages.bookshelf;

import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.pages.mine.helper.DataSyncManager;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.pages.bookshelf.model.BookshelfModel;
import com.bytedance.read.server.StandInServer;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf kept by BookshelfManager: local database synced with the stand-in server's shelf.
 * Each call's background work (the silent refreshes an add, a load or a delete starts) runs on the
 * calling thread, so it is done when the call returns: else a refresh started by an earlier step
 * may fetch the id list before the delete reaches the server and save it after the local delete.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfManagerTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server and
     * its own store.
     */
    private final StandInServer server = new StandInServer();
    private BookshelfManager manager;

    @Before
    public void setUp() throws Exception {
        // Any request for the io scheduler gets the trampoline, which runs the work on the
        // subscribing thread. RxJavaPlugins.reset in tearDown removes this handler, so later code
        // gets real threads again.
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });
        AppUtils.init(RuntimeEnvironment.getApplication());
        // start(0) takes any free port and returns the base URL, and NetClient reads that URL from
        // the property.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // The singletons of an earlier test hold that test's user.
        for (Class<?> type : new Class<?>[]{UserManager.class, ProgressManager.class}) {
            // setAccessible lets the reflective write pass Java access checks. A class without a
            // static field named instance makes setUp throw NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The manager is fetched only after the property is set and the singletons are cleared.
        manager = BookshelfManager.getInstance();
    }

    @After
    public void tearDown() {
        // This clears the io handler set in setUp, together with any other RxJava hooks.
        RxJavaPlugins.reset();
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Keeps the models' list order, so the assertions check the shelf's order as well as its
     * contents.
     */
    private static List<String> ids(List<BookshelfModel> models) {
        List<String> ids = new ArrayList<>();
        for (BookshelfModel model : models) {
            ids.add(model.getBookId());
        }
        return ids;
    }

    @Test
    public void addedBooksComeBackFromTheServerWithDetailsAndAnUnknownOneFails() {
        // blockingAwait waits for the add to complete, and with the trampoline its background
        // refresh has also finished.
        manager.addToBookshelf("0", "1001").blockingAwait();
        // blockingAwait does not throw here, so the call completes even with the unknown 9999
        // among the ids; the checks below show 1002 is stored and 9999 is not.
        manager.addToBookshelf("0", "1002", "9999").blockingAwait();

        assertTrue(manager.hasLocalBook("0", "1001"));
        assertFalse(manager.hasLocalBook("0", "9999"));
        // blockingLast waits for the Observable to complete and returns its final list. The
        // expected order 1002 then 1001 puts the latest add first.
        List<BookshelfModel> shelf = manager.observeBookshelf("0").blockingLast();
        assertEquals(Arrays.asList("1002", "1001"), ids(shelf));
        assertEquals("A Garden on the Roof", shelf.get(0).getBookName());
        assertTrue(manager.isBookInBookshelf("0", "1002").blockingLast());
    }

    @Test
    public void deletingRemovesTheBookHereAndOnTheServerAndDeletingNothingChangesNothing() {
        manager.addToBookshelf("0", "1001").blockingAwait();
        manager.addToBookshelf("0", "1003").blockingAwait();
        // Loads the shelf once so the list holds both books before the deletes are checked.
        manager.observeBookshelf("0").blockingLast();

        // Nothing selected: completes at once, the shelf stays as it is.
        manager.removeFromBookshelf("0", Collections.<String>emptyList()).blockingAwait();
        assertEquals(Arrays.asList("1003", "1001"), ids(manager.observeBookshelf("0").blockingLast()));

        manager.removeFromBookshelf("0", Collections.singletonList("1003")).blockingAwait();
        assertFalse(manager.hasLocalBook("0", "1003"));
        // toList gathers every emission of isBookInBookshelf. Two false values mean both of its
        // emissions already reflect the delete.
        assertEquals(Arrays.asList(false, false), manager.isBookInBookshelf("0", "1003").toList().blockingGet());
        assertEquals(Collections.singletonList("1001"), ids(manager.observeBookshelf("0").blockingLast()));
    }

    @Test
    public void guestShelfJoinsTheAccountInTheSyncAfterSignIn() {
        manager.addToBookshelf("0", "1003").blockingAwait();
        // Puts 1001 straight into the server shelf of user 10001, so the account holds a book
        // before the guest signs in.
        server.store().bucket("10001", "shelf").put("1001", 1L);
        // The test requires an empty login result, and this phone number must become user 10001.
        assertTrue(UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
        assertEquals("10001", UserManager.getInstance().getUserId());

        final List<Integer> results = new ArrayList<>();
        // Results are collected so the test can check that the sync reported exactly one result,
        // SYNC_SUCCESS.
        DataSyncManager.getInstance().setSyncCallback(new DataSyncManager.SyncCallback() {
            @Override
            public void onResult(int result) {
                results.add(result);
            }
        });
        DataSyncManager.getInstance().startSync();
        // Runs the work that startSync posted to the main looper, so the callback has fired before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(DataSyncManager.SYNC_SUCCESS), results);
        // The guest's 1003 is now in the account's server shelf, and the account's local shelf
        // lists it ahead of 1001.
        assertTrue(server.store().bucket("10001", "shelf").containsKey("1003"));
        assertEquals(Arrays.asList("1003", "1001"), ids(manager.observeBookshelf("10001").blockingLast()));
    }

    @Test
    public void afterLogoutListenersGetTheNewUsersShelf() throws Exception {
        manager.addToBookshelf("0", "1002").blockingAwait();
        // CopyOnWriteArrayList lets the polling loop below read the list while the listener may
        // add to it from another thread.
        final List<List<String>> heard = new CopyOnWriteArrayList<>();
        BookshelfListener listener = new BookshelfListener() {
            @Override
            public void onBookshelfChanged(@NonNull List<BookshelfModel> bookshelf) {
                heard.add(ids(bookshelf));
            }
        };
        manager.addListener(listener);
        try {
            // After this broadcast the loop polls up to 100 times, 50 ms apart, which is about 5
            // s. It idles the main looper each time until a notice holding exactly 1002 has
            // arrived.
            AppUtils.sendLocalBroadcast(new Intent("action_reading_user_logout"));
            for (int i = 0; i < 100 && !heard.contains(Collections.singletonList("1002")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Removed in finally, so a failed wait does not leave this listener on the shared
            // manager.
            manager.removeListener(listener);
        }
        // The first notice is an empty shelf, which comes before the reloaded shelf with 1002.
        assertEquals(Collections.<String>emptyList(), heard.get(0));
        assertTrue(heard.contains(Collections.singletonList("1002")));
    }
}
