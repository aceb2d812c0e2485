/*
 * Checks the local storage layer under Robolectric: timed values in LocalStorage and LocalCache,
 * and DBManager's per-user progress and bookshelf databases. setUp runs AppUtils.init with the
 * test application before any storage call.
 */
package com.bytedance.read.local;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.ProgressDao;
import com.bytedance.read.local.db.entity.BookshelfRecord;
import com.bytedance.read.local.db.entity.ProgressRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesExpireAfterTheirTimeAndKeepWithoutOne() throws Exception {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("a", 1);
        // A time of -1 keeps the value with no expiry, while the next line stores user1's entry
        // for one second.
        LocalStorage.put("forever", map, -1);
        LocalStorage.put("user1", "__polaris__", "__reading__", "json", 1);
        LocalCache.put("book", "chapter", "text", 60);

        assertEquals(map, LocalStorage.get("forever"));
        assertEquals("json", LocalStorage.getUserData("user1", "__polaris__", "__reading__"));
        // The same keys under another user find nothing, so entries are kept per user.
        assertNull(LocalStorage.get("user2", "__polaris__", "__reading__"));
        assertEquals("text", LocalStorage.load("book", "chapter"));

        // 1100 ms outlasts the one-second entry but has no effect on the entry stored with -1.
        Thread.sleep(1100);
        assertNull(LocalStorage.get("user1", "__polaris__", "__reading__"));
        assertEquals(map, LocalStorage.get("forever"));
    }

    @Test
    public void eachUserHasItsOwnDatabase() {
        ProgressDao dao = DBManager.getProgressDao("1");
        dao.insertOrReplaceBookRecords(
                new ProgressRecord("b1", "c1", 0, "Chapter 1", 2, 1, 1000L, 0.1f),
                new ProgressRecord("b2", "c5", 4, "Chapter 5", 0, 0, 3000L, 0.5f));
        // Inserting b1 again replaces its record, so there are still two records and b1 now points
        // at chapter c2.
        dao.insertOrReplaceBookRecords(new ProgressRecord("b1", "c2", 1, "Chapter 2", 0, 1, 2000L, 0.2f));

        assertEquals(2, dao.queryAll().size());
        // b2, with 3000 against b1's 2000, comes first in queryAll.
        assertEquals("b2", dao.queryAll().get(0).getBookId());
        assertEquals("c2", dao.queryByBookIds(Arrays.asList("b1")).get(0).getChapterId());
        assertEquals(Arrays.asList("b1"), dao.querySyncedBookIds());
        // User 2 has its own database, which is still empty.
        assertTrue(DBManager.getProgressDao("2").queryAll().isEmpty());

        BookshelfRecord older = new BookshelfRecord("b1");
        older.setUpdateTime(1);
        BookshelfRecord newer = new BookshelfRecord("b2");
        newer.setUpdateTime(2);
        DBManager.insertBookshelfRecords("1", older, newer);
        // Ids come back with the newest update time first, b2 (2) before b1 (1), and a user with
        // no records gets an empty list.
        assertEquals(Arrays.asList("b2", "b1"), DBManager.queryBookIdList("1"));
        assertEquals(new ArrayList<String>(), DBManager.queryBookIdList("0"));

        dao.deleteByBookIds("b1");
        assertEquals(1, dao.queryAll().size());
    }
}
