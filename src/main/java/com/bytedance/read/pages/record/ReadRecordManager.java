package com.bytedance.read.pages.record;

import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.local.db.entity.BookRecord;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.user.UserManager;

import java.util.List;

/**
 * The current user's reading history: one record per book opened in the reader, newest first,
 * kept in the user's database.
 */
public class ReadRecordManager {
    private static final ReadRecordManager INSTANCE = new ReadRecordManager();

    public static ReadRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Records (off the main thread) that the book was opened now, with its stored name, cover and
     * the chapter of its last progress.
     */
    public void addRecord(final String bookId) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String userId = UserManager.getInstance().getUserId();
                BookInfo2 book = DBManager.queryBookInfo(userId, bookId);
                ProgressRecord progress = ProgressManager.getInstance().getCachedProgress(bookId);
                DBManager.insertBookRecords(userId, new BookRecord(bookId,
                        book == null ? "" : book.getBookName(),
                        book == null ? "" : book.getCoverUrl(),
                        progress == null ? "" : progress.getChapterName(),
                        System.currentTimeMillis()));
            }
        });
    }

    public List<BookRecord> getBookRecords() {
        return DBManager.queryBookRecords(UserManager.getInstance().getUserId());
    }

    public void clearRecords() {
        DBManager.clearBookRecords(UserManager.getInstance().getUserId());
    }

    /**
     * Opens the user's database off the main thread, so the first history read is quick.
     */
    public void preload() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                getBookRecords();
            }
        });
    }
}
