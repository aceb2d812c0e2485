/*
 * Supplies the pages of one book by wrapping a ChapterPageLoader and a CatalogManager, and adds
 * pages between and after chapters. nextPage and previousPage first work out the neighbouring
 * plain page from the chapter page counts and the catalog. When that move crosses into another
 * chapter and FrontChapterAdManager has a line for that chapter, they return an ad page instead,
 * which links to both neighbouring pages. When no next page exists, nextPage returns a book-end
 * page. That page is built from recommendations, which loadPage fetches when the last chapter
 * loads and keeps in the shared endLines and hasAdPrivilege fields.
 */
package com.bytedance.read.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.reader.ad.front.FrontAdInterceptPageData;
import com.bytedance.read.reader.ad.front.FrontChapterAdManager;
import com.bytedance.read.reader.model.BookEndLine;
import com.bytedance.read.reader.model.InterceptPageData;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.SinglePageData;
import com.bytedance.read.reader.pager.PagerBase;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ImpressionUtils;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于加载一个书籍下的章节广告页和章节间品推荐页
 */
@SuppressLint("CheckResult")
public class AdPageLoader extends PagerBase {
    private final String bookId;
    private CatalogManager catalogManager;
    private final ChapterPageLoader chapterLoader;
    /**
     * Filled only by loadLastChapterRecommend and only while it is empty, so it holds at most one
     * batch of end lines; createInterceptPage reads it and onRecycle recycles each line.
     */
    private final List<Line> endLines = new ArrayList<>();

    private Activity activity;
    /**
     * Copied from the stored book record in loadLastChapterRecommend; until that runs it stays
     * false, so any end page built earlier passes false as its noAd flag.
     */
    private boolean hasAdPrivilege = false;

    public AdPageLoader(@NonNull CatalogManager catalogManager, Activity activity, ChapterPageLoader chapterLoader) {
        bookId = catalogManager.getBookId();
        this.catalogManager = catalogManager;
        this.chapterLoader = chapterLoader;
        this.activity = activity;
        // Ad caching is prepared from whatever catalog list catalogManager holds at construction
        // time.
        preloadAds();
    }

    private void preloadAds() {
        // 预加载广告试图
        FrontChapterAdManager.getInstance().prepareCache(bookId, catalogManager.getCatalogList());
    }

    /**
     * 若当前页为广告，则继续往下读取前面一个章节的数据
     */
    @Override
    public SinglePageData previousPage(SinglePageData currentPage) {
        // Leaving an intercept page returns the neighbour it stored, with no new lookup; otherwise
        // an ad page may be placed between the found page and the current one, and null means
        // there is no previous page at all (no end-style page is made at the start).
        SinglePageData result;
        if (currentPage instanceof InterceptPageData) {
            return ((InterceptPageData) currentPage).previous;
        }
        result = findPreviousPage(currentPage);
        if (result != null) {
            // For example, moving back from page 0 of chapter B to the last page of chapter A
            // gives a non-null result in A, so the ad manager is asked for a line keyed by A.
            Line adLine = getAdLine(result.getChapterId(), currentPage.getChapterId());
            if (adLine == null) {
                return result;
            }
            // The ad page sits between result and currentPage, and updateLineInfo runs only after
            // status and both links are set.
            FrontAdInterceptPageData interceptPage = new FrontAdInterceptPageData(adLine);
            interceptPage.currentPageStatus = 5;
            interceptPage.previous = result;
            interceptPage.next = currentPage;
            interceptPage.updateLineInfo();
            return interceptPage;
        }
        return null;
    }

    /**
     * Returns null when the current chapter id is empty or equals the found page's chapter (a turn
     * inside one chapter); otherwise the ad manager decides, keyed by the chapter being entered.
     */
    @Nullable
    private Line getAdLine(String previousChapterId, String currentChapterId) {
        if (!TextUtils.isEmpty(currentChapterId) && !currentChapterId.equals(previousChapterId)) {
            return FrontChapterAdManager.getInstance().obtainLine(bookId, previousChapterId);
        }
        return null;
    }

    /**
     * 若当前页为広告，则继续往下读取后面一个章节的数据
     */
    @Override
    public SinglePageData nextPage(SinglePageData currentPage) {
        // Mirrors previousPage: an intercept page hands back its stored next page, and a chapter
        // change may insert an ad page keyed by the next chapter.
        if (currentPage instanceof InterceptPageData) {
            return ((InterceptPageData) currentPage).next;
        }
        SinglePageData result = findNextPage(currentPage);
        if (result != null) {
            Line adLine = getAdLine(result.getChapterId(), currentPage.getChapterId());
            if (adLine == null) {
                return result;
            }
            FrontAdInterceptPageData interceptPage = new FrontAdInterceptPageData(adLine);
            interceptPage.currentPageStatus = 5;
            interceptPage.previous = currentPage;
            interceptPage.next = result;
            interceptPage.updateLineInfo();
            return interceptPage;
        }
        // Reached only when findNextPage returns null, so the book-end page follows the page that
        // has nothing after it.
        return createInterceptPage(currentPage);
    }

    /**
     * 后一章不存在的情况下，返回章节间品推荐页
     */
    private InterceptPageData createInterceptPage(SinglePageData currentPage) {
        // If recommendations have not arrived or the request failed, a new end page with an empty
        // book list is built on each call rather than being stored in endLines.
        InterceptPageData interceptPage;
        if (endLines.isEmpty()) {
            interceptPage = new InterceptPageData(createBookEndLines(hasAdPrivilege, Collections.<BookInfoResp>emptyList()));
        } else {
            interceptPage = new InterceptPageData(endLines);
        }
        interceptPage.currentPageStatus = 4;
        // Only previous is set, so previousPage from the end page goes back to currentPage.
        interceptPage.previous = currentPage;
        return interceptPage;
    }

    /**
     * 查找下一页数据
     */
    private SinglePageData findNextPage(SinglePageData currentPage) {
        // broken is the catalog's next chapter id; it only matters when the turn leaves the
        // current chapter, and it is empty when there is no next chapter.
        String broken = catalogManager.getNextChapterId(currentPage.getChapterId());
        // A page with no lines, such as the placeholders built here, is not indexed within its
        // chapter, so the move goes straight to index 0 of the next chapter as an empty
        // placeholder.
        if (currentPage.getLineList().isEmpty()) {
            if (TextUtils.isEmpty(broken)) {
                return null;
            }
            return new SinglePageData(bookId, broken, 0, "", Collections.<Line>emptyList());
        }
        int pageCount = chapterLoader.getPageCount(currentPage.getChapterId());
        int pageIndex = currentPage.getIndex() + 1;
        // For example, index 9 in a 10-page chapter gives pageIndex 10 >= 10, so page 0 of the
        // next chapter is requested; if getPage returns null, an empty placeholder for that
        // chapter is returned instead.
        if (pageIndex >= pageCount) {
            SinglePageData temp = chapterLoader.getPage(broken, 0);
            if (temp == null) {
                if (TextUtils.isEmpty(broken)) {
                    return null;
                }
                return new SinglePageData(bookId, broken, 0, "", Collections.<Line>emptyList());
            }
            return new SinglePageData(bookId, broken, temp.getIndex(), temp.getName(), temp.getLineList());
        } else {
            SinglePageData temp = chapterLoader.getPage(currentPage.getChapterId(), pageIndex);
            int index = pageIndex;
            String name = "";
            List<Line> lines = Collections.emptyList();
            // When the page is not available, the result still carries the computed index, an
            // empty name and no lines.
            if (temp != null) {
                index = temp.getIndex();
                name = temp.getName();
                lines = temp.getLineList();
            }
            SinglePageData result = new SinglePageData(bookId, currentPage.getChapterId(), index, name, lines);
            // The page count is copied from the current page because both pages belong to the same
            // chapter.
            result.setCount(currentPage.getCount());
            return result;
        }
    }

    /**
     * 上一页的逻辑
     */
    private SinglePageData findPreviousPage(SinglePageData currentPage) {
        // Mirrors findNextPage in the other direction, with broken holding the catalog's previous
        // chapter id.
        String broken = catalogManager.getPrevChapterId(currentPage.getChapterId());
        if (currentPage.getLineList().isEmpty()) {
            if (TextUtils.isEmpty(broken)) {
                return null;
            }
            return new SinglePageData(bookId, broken, 0, "", Collections.<Line>emptyList());
        }
        // Page 0 gives -1, which sends the lookup to the previous chapter.
        int pageIndex = currentPage.getIndex() - 1;
        if (pageIndex < 0) {
            // Asks chapterLoader for index -1 of the previous chapter, and the placeholder below
            // also keeps -1, where findNextPage uses 0.
            SinglePageData temp = chapterLoader.getPage(broken, pageIndex);
            if (temp == null) {
                if (TextUtils.isEmpty(broken)) {
                    return null;
                }
                // 上一章存在
                return new SinglePageData(bookId, broken, -1, "", Collections.<Line>emptyList());
            }
            return new SinglePageData(bookId, broken, temp.getIndex(), temp.getName(), temp.getLineList());
        } else {
            SinglePageData temp = chapterLoader.getPage(currentPage.getChapterId(), pageIndex);
            int index = pageIndex;
            String name = "";
            List<Line> lines = Collections.<Line>emptyList();
            if (temp != null) {
                index = temp.getIndex();
                name = temp.getName();
                lines = temp.getLineList();
            }
            SinglePageData result = new SinglePageData(bookId, currentPage.getChapterId(), index, name, lines);
            result.setCount(currentPage.getCount());
            return result;
        }
    }

    /**
     * Loads the page with the chapter's catalog index; the map step then runs the last-chapter
     * recommendation check on the thread that delivered the page, blocking that thread until the
     * request ends, before the page is emitted.
     */
    @Override
    public Observable<SinglePageData> loadPage(final String chapterId, int pageIndex) {
        return chapterLoader.loadPage(chapterId, catalogManager.getCatalogIndex(chapterId), pageIndex).map(new Function<SinglePageData, SinglePageData>() {
            @Override
            public SinglePageData apply(SinglePageData data) throws Exception {
                loadLastChapterRecommend(chapterId);
                return data;
            }
        });
    }

    @Override
    public int getChapterPageCount(String chapterId) {
        return chapterLoader.getPageCount(chapterId);
    }

    //请求推荐页数据
    private synchronized void loadLastChapterRecommend(String chapterId) {
        // Runs only while endLines is empty and chapterId is the last catalog entry, for example
        // index 49 of 50 chapters; being synchronized, two loads cannot both fill endLines, and an
        // empty or failed response leaves it empty, so the next load of the last chapter tries
        // again.
        if (!endLines.isEmpty()) {
            return;
        }
        if (catalogManager.getCatalogIndex(chapterId) != catalogManager.getCatalogCount() - 1) {
            return;
        }
        List<BookInfoResp> temp = ApiClient.getApi().getRecommendPage(bookId, "lastpage").map(new Function<ApiResponse<List<BookInfoResp>>, List<BookInfoResp>>() {
            @Override
            public List<BookInfoResp> apply(ApiResponse<List<BookInfoResp>> response) throws Exception {
                // An empty or missing list is turned into an error, so it is logged and replaced
                // by an empty list in the same way as a request failure.
                if (response.data == null || response.data.isEmpty()) {
                    throw new ErrorCodeException(response.code, response.message);
                }
                return response.data;
            }
        }).onErrorReturn(new Function<Throwable, List<BookInfoResp>>() {
            @Override
            public List<BookInfoResp> apply(Throwable throwable) {
                Logger2.error("请求最后章节推荐页异常，error =%s", Log.getStackTraceString(throwable));
                return Collections.emptyList();
            }
        }).blockingGet();
        // The privilege flag is updated even when the request failed, so end pages that
        // createInterceptPage builds later still use it.
        BookInfo2 bookInfo2 = DBManager.queryBookInfo(UserManager.getInstance().getUserId(), bookId);
        if (bookInfo2 != null) {
            hasAdPrivilege = bookInfo2.hasAdPrivilege();
        }
        if (!temp.isEmpty()) {
            endLines.addAll(createBookEndLines(hasAdPrivilege, temp));
        }
    }

    //创建BookEnd页
    private List<Line> createBookEndLines(boolean noAd, List<BookInfoResp> books) {
        // The field is copied into a local because onRecycle sets it to null; without an activity
        // the end page gets no lines.
        Activity activity = this.activity;
        if (activity != null) {
            String lastChapterId;
            try {
                // Any failure looking up the last catalog entry, such as an empty catalog where
                // the index is -1, falls back to an empty chapter id.
                lastChapterId = catalogManager.getCatalogList().get(catalogManager.getCatalogCount() - 1).getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
                lastChapterId = "";
            }
            return Collections.<Line>singletonList(new BookEndLine(activity, noAd, books, catalogManager.getBookId(), lastChapterId));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Recycles the chapter loader, the load task and the end lines, and drops the activity, so
     * createBookEndLines returns an empty list afterwards; the catalog manager is recycled last.
     */
    @Override
    public void onRecycle() {
        ImpressionUtils.recycle(chapterLoader);
        setLoadTask(null);
        for (Line line : endLines) {
            ImpressionUtils.recycle(line);
        }
        activity = null;
        catalogManager.onRecycle();
    }

    //清理缓存的逻辑，
    public void clearCache() {
        if (chapterLoader != null) {
            chapterLoader.clearCache();
        }
    }

    public void keepOnlyChapter(String chapterId) {
        if (chapterLoader != null) {
            chapterLoader.keepOnlyChapter(chapterId);
        }
    }

}
