/*
 * Exercises the reader's data classes directly, without any screen: CatalogManager and
 * CatalogAdapter for a book's chapter list, ReaderApi and ChapterCrypt for fetching and decrypting
 * a chapter, and LineLayouter for turning chapter HTML into lines. Each test runs against its own
 * StandInServer, and calls block on the Rx results so assertions run on finished data.
 */
package com.bytedance.read.reader;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.ssconfig.SsConfigInitializer;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.api.ReaderApi;
import com.bytedance.read.reader.api.model.ChapterData;
import com.bytedance.read.reader.crypt.ChapterCrypt;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.LineText;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.UserManager;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The reader's data jobs against the stand-in server: the catalog of a book, the error of an
 * unknown book, the encrypted chapter path, and the layout of chapter text into lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderDataTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // Singletons of an earlier test hold an earlier Application.
        for (Class<?> type : new Class<?>[]{UserManager.class, ReaderSettings.class, ProgressManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The server property is set before SsConfigInitializer runs, and the singletons are
        // cleared before either, so both see this test's setup.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        new SsConfigInitializer().initialize(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void catalogLoadsIdsTitlesAndBookInfo() {
        CatalogManager catalog = new CatalogManager("1001", null);
        // blockingAwait makes the load finish before the counts are read.
        catalog.loadCatalog(null).blockingAwait();

        assertEquals(4, catalog.getCatalogCount());
        assertEquals("Chapter 1 The Lamp", catalog.getCatalogName(0));
        assertEquals("100103", catalog.getNextChapterId("100102"));
        // The first chapter has an empty string as its previous id, not null.
        assertEquals("", catalog.getPrevChapterId("100101"));
        // Loading the catalog also stores the book's info in the local database under the current
        // user.
        assertEquals("The Lighthouse Keeper",
                DBManager.queryBookInfo(UserManager.getInstance().getUserId(), "1001").getBookName());
    }

    @Test
    public void catalogReloadedAfterRecycleListsItsChaptersAgain() {
        CatalogManager catalog = new CatalogManager("1001", null);
        catalog.loadCatalog(null).blockingAwait();
        assertEquals(4, catalog.getCatalogList().size());

        // The reader recycles the old pager's catalog and reloads it for the new pager.
        catalog.onRecycle();
        // Loading again after onRecycle must give the full list once more, not an empty or doubled
        // one.
        catalog.loadCatalog(null).blockingAwait();

        assertEquals(4, catalog.getCatalogList().size());
        assertEquals("Chapter 1 The Lamp", catalog.getCatalogName(0));
        assertEquals("100103", catalog.getNextChapterId("100102"));
    }

    @Test
    public void catalogDrawerListsDescendingWithTheCurrentChapterBold() throws Exception {
        CatalogManager catalog = new CatalogManager("1002", null);
        catalog.loadCatalog(null).blockingAwait();
        ProgressManager.getInstance().addOrUpdateProgress(new ProgressRecord("1002", "100202", 1,
                "Chapter 2", 0, 0, System.currentTimeMillis(), 0.66f));
        // Polls up to 100 times, 20 ms apart, until the saved progress shows up in the cache,
        // because the adapter reads the current chapter from it.
        for (int i = 0; i < 100 && ProgressManager.getInstance().getCachedProgress("1002") == null; i++) {
            Thread.sleep(20);
        }

        CatalogAdapter adapter = new CatalogAdapter(catalog, catalog.getCatalogList());
        // Descending order: with three chapters, 100203, the last one, is row 0.
        assertEquals("100203", adapter.getCatalog(0).getChapterId());
        TextView row = (TextView) adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(catalog.getCatalogName(1), row.getText().toString());
        // Row 1 is 100202, the chapter in the saved progress, so it alone is bold; row 0 is
        // regular.
        assertSame(Typeface.DEFAULT_BOLD, row.getTypeface());
        assertSame(Typeface.DEFAULT, ((TextView) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()))).getTypeface());
        adapter.setCatalogs(catalog.getCatalogList(), true);
        // After setCatalogs with true, 100203 moves from row 0 to row 2, its place counting up
        // among three chapters.
        assertEquals(2, adapter.findPositionByChapterId("100203"));
    }

    @Test
    public void unknownBookFailsWithTheServersCode() {
        try {
            new CatalogManager("9999", null).loadCatalog(null).blockingAwait();
            fail("an unknown book has no catalog");
        } catch (RuntimeException e) {
            // blockingAwait throws a RuntimeException whose cause is expected to be the server's
            // ErrorCodeException; any other cause fails with ClassCastException.
            assertEquals(1401, ((ErrorCodeException) e.getCause()).getCode());
        }
    }

    @Test
    public void encryptedChapterReadsAfterKeyRegistration() throws Exception {
        String userId = UserManager.getInstance().getUserId();
        // A plain chapter returns status 1 with no key needed.
        assertEquals(1L, ReaderApi.getInstance().getSingleChapter("100101").blockingFirst().data.status);
        // A user without a key is told to register one (status 2), then gets the cipher text.
        assertEquals(2L, ReaderApi.getInstance().getSingleChapter("100301").blockingFirst().data.status);
        // The returned key version is a string, parsed below to compare with the chapter's numeric
        // keyVersion.
        String keyVersion = ChapterCrypt.register(userId).blockingFirst();
        ApiResponse<ChapterData> encrypted = ReaderApi.getInstance().getSingleChapter("100301").blockingFirst();
        assertEquals(0L, encrypted.data.status);
        assertEquals(Long.parseLong(keyVersion), encrypted.data.keyVersion);
        // Encrypted content must not contain the plain "<article>" tag.
        assertTrue(!encrypted.data.content.contains("<article>"));

        String key = ChapterCrypt.getKey(userId, encrypted.data.keyVersion).blockingFirst();
        // The key is fetched for the version the chapter names, and the decrypted bytes are read
        // as UTF-8.
        String text = new String(ChapterCrypt.decrypt(encrypted.data.content, key), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("<article><p>The shop smelled of oil and brass.</p>"));
    }

    @Test
    public void chapterTextIsLaidOutAsTitleAndIndentedParagraphLines() {
        String html = "<article><p>First\u3000paragraph.</p><p>  </p><p>Second.</p></article>";
        // A 300 by 600 area is wide enough here that each paragraph stays on one line, which the
        // count of three depends on.
        List<Line> lines = new LineLayouter().buildLines(new Rect(0, 0, 300, 600), "Chapter 1", html,
                Collections.<String>emptyList());

        // The empty paragraph is dropped; ideographic spaces go, and each paragraph gets two.
        assertEquals(3, lines.size());
        assertEquals("Chapter 1", ((LineText) lines.get(0)).getText());
        assertEquals("\u3000\u3000Firstparagraph.", ((LineText) lines.get(1)).getText());
        assertEquals("\u3000\u3000Second.", ((LineText) lines.get(2)).getText());
        // The title is set larger than the text (so gets more line spacing); each block ends with
        // an extra gap.
        assertTrue(lines.get(0).getMarginTop() > lines.get(1).getMarginTop());
        assertTrue(lines.get(1).getMarginBottom() > lines.get(1).getMarginTop());
    }}
