/*
 * Turns raw book data into display text for a book detail page, fetches recommended books, and
 * sends click and read-time events. Counts above 10000 are shown in ten-thousands, and the
 * matching unit methods pick the unit by the same rule. Both report methods chain a new
 * PageRecorder onto the one the constructor's factory supplies, or onto null when there is no
 * factory. fetchRecommendBooks never signals an error downstream: an empty response or any failure
 * becomes an empty list.
 */
package com.bytedance.read.pages.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.read.R;
import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecordable;
import com.bytedance.read.report.PageRecorder;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BookDetailHelper {

    /**
     * Supplies the parent recorder for every event sent here; it may be null.
     */
    private PageRecordable recorderFactory;
    private BookInfo bookInfo;

    public BookDetailHelper(PageRecordable factory) {
        this.recorderFactory = factory;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * 提取每个p标签的文本，去掉换行符和全角空格，每段前加两个全角空格缩进
     */
    public String extractText(String summaryHtml) {
        // Only text inside p elements is kept; text outside them is dropped.
        Document document = Jsoup.parse(summaryHtml);
        Elements elements = document.select("p");
        if (elements != null) {
            StringBuilder sb = new StringBuilder();
            for (Element e : elements) {
                if (e.hasText()) {
                    // Removes every literal backslash-n sequence and every full-width space, so
                    // the two-space indent added below is the only indent in the result.
                    String txt = e.text().replace("\\n", "").replace("　", "");
                    if (!TextUtils.isEmpty(e.text())) {
                        sb.append("　").append("　").append(txt).append("\n");
                    }
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    private String normalizeNewlines(String text) {
        // A newline followed by any whitespace, including further newlines, collapses to one
        // newline, and then any remaining double newlines are halved. For example, "a\n  \n b"
        // becomes "a\nb".
        return text.replaceAll("\\n\\s+", "\n").replace("\n\n", "\n");
    }

    /**
     * Divides with truncation only when the count is strictly above 10000: "25000" gives "2", but
     * "10000" stays "10000". Null or non-numeric input gives "0".
     */
    public String formatCount(String readCount) {
        final String defaultCount = "0";
        try {
            int count = Integer.parseInt(readCount);
            return String.valueOf(count > 10000 ? count / 10000 : count);
        } catch (Exception ignored) {
        }
        return defaultCount;
    }

    /**
     * Uses the same threshold as formatCount, so the pair reads "2" "万人" for 25000. Text that
     * cannot be parsed falls back to "人".
     */
    public String formatReaderUnit(String readCount) {
        final String defaultUnit = "人";
        try {
            int count = Integer.parseInt(readCount);
            return count > 10000 ? "万人" : "人";
        } catch (Exception ignored) {
        }
        return defaultUnit;
    }

    /**
     * Same scaling for an already-parsed count, for example 123456 gives "12"; it is meant to pair
     * with formatWordUnit.
     */
    public String formatCount(int readCount) {
        final String defaultCount = "0";
        try {
            return String.valueOf(readCount > 10000 ? readCount / 10000 : readCount);
        } catch (Exception ignored) {
        }
        return defaultCount;
    }

    public String formatWordUnit(int readCount) {
        return readCount > 10000 ? "万字" : "字";
    }

    /**
     * Null passes through unchanged. Text that already starts with "简介" is not prefixed again, so
     * calling this twice does not double the prefix.
     */
    public String formatIntro(String abstractText) {
        String intro = abstractText == null ? null : normalizeNewlines(abstractText);
        return intro != null && !intro.startsWith("简介") ? "简介：" + intro : intro;
    }

    public String formatCompletionStatus(boolean isFinish) {
        return isFinish ? "完结" : "连载中";
    }

    /**
     * If the resource lookup or the formatting throws, "共0章" is returned, whatever the real count
     * is.
     */
    public String formatChapterCount(Context context, int chapterCount, boolean isFinish) {
        final int unit = isFinish ? R.string.book_complete : R.string.book_writing;
        final String defaultDesc = "共0章";
        try {
            return String.format(context.getString(unit), chapterCount);
        } catch (Exception ignored) {

        }
        return defaultDesc;
    }

    public Single<List<BookInfoResp>> fetchRecommendBooks(String bookId) {
        return ApiClient.getInstance().getRecommendPage(bookId, "detailpage")
                .map(new Function<ApiResponse<List<BookInfoResp>>, List<BookInfoResp>>() {
                    @Override
                    public List<BookInfoResp> apply(ApiResponse<List<BookInfoResp>> response) throws Exception {
                        // A null or empty list is turned into an error so that it takes the same
                        // path as a network failure.
                        if (response.data == null || response.data.isEmpty()) {
                            throw new ErrorCodeException(response.code, response.message);
                        }
                        return filterValidBooks(response.data);
                    }
                })
                .onErrorReturn(new Function<Throwable, List<BookInfoResp>>() {
                    // Logs the stack trace and emits an empty list, so subscribers never see an
                    // error and must treat an empty list as "nothing to show".
                    @Override
                    public List<BookInfoResp> apply(Throwable throwable) {
                        Logger2.error("请求推荐书籍异常，error =%s", Log.getStackTraceString(throwable));
                        return Collections.emptyList();
                    }
                });
    }

    /**
     * Removes entries lacking an id, cover URL or name directly from the response's own list and
     * returns that same list. The list's iterator must therefore support remove.
     */
    private List<BookInfoResp> filterValidBooks(List<BookInfoResp> data) {
        Iterator<BookInfoResp> iterator = data.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                BookInfoResp next = iterator.next();
                if (StringUtils.isEmpty(next.getBookId())
                        || StringUtils.isEmpty(next.getThumbUrl())
                        || StringUtils.isEmpty(next.getBookName())) {
                    iterator.remove();
                }
            }
        }

        return data;
    }

    /**
     * parent_type "novel" and the book id are always added; type and item_id are added only when
     * they are non-null.
     */
    public void reportClick(String eventName, String page, String section, String object,
                            String bookId, String type, String itemId) {
        PageRecorder recorder = new PageRecorder(page, section, object,
                getPageRecorder())
                .addParam("parent_type", "novel")
                .addParam("parent_id", bookId);

        if (type != null) {
            recorder.addParam("type", type);
        }
        if (itemId != null) {
            recorder.addParam("item_id", itemId);
        }
        EventReporter.report(eventName, recorder);
    }

    /**
     * Sends a fixed detail/content/time "read" event with type "white"; every argument is added as
     * given.
     */
    public void reportReadTime(String bookId, String itemId, String rank, String time) {
        PageRecorder recorder = new PageRecorder("detail", "content", "time",
                getPageRecorder())
                .addParam("parent_type", "novel")
                .addParam("parent_id", bookId)
                .addParam("item_id", itemId)
                .addParam("rank", rank)
                .addParam("time", time)
                .addParam("type", "white");
        EventReporter.report("read", recorder);
    }

    private PageRecorder getPageRecorder() {
        if (recorderFactory == null) {
            return null;
        }
        // Passes a null argument to the factory; the recorder it returns becomes the parent of
        // each event built above.
        return recorderFactory.getPageRecorder(null);
    }
}
