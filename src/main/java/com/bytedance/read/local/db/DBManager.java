/*
 * Keeps one ReadingDatabase helper per user id in a static map and runs every bookshelf,
 * book-detail and reading-history read and write against that user's file. Writes insert with
 * CONFLICT_REPLACE, so, because book_id is the primary key of each table, saving a book again
 * replaces its row. Queries map each cursor row into an entity and close the cursor in a finally
 * block. queryBookInfoList combines the two tables by first reading the shelf order and then
 * looking up each book's details.
 */
package com.bytedance.read.local.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.local.db.entity.BookRecord;
import com.bytedance.read.local.db.entity.BookshelfRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SQLite database per user id (the guest is "0"): the bookshelf, book details, reading
 * history and, through {@link ProgressDao}, reading progress.
 */
public class DBManager {

    /**
     * Keyed by user id with null mapped to "0"; helpers are never removed, so each one lives as
     * long as the process.
     */
    private static final Map<String, ReadingDatabase> DATABASES = new HashMap<>();

    /**
     * Synchronized so two threads asking for the same user at once cannot create two helpers for
     * the same file.
     */
    private static synchronized ReadingDatabase database(String userId) {
        String key = userId == null ? "0" : userId;
        ReadingDatabase database = DATABASES.get(key);
        if (database == null) {
            database = new ReadingDatabase(AppUtils.getApplication(), key);
            DATABASES.put(key, database);
        }
        return database;
    }

    private static SQLiteDatabase writable(String userId) {
        // The first call for a user creates the file and runs ReadingDatabase.onCreate.
        return database(userId).getWritableDatabase();
    }

    public static ProgressDao getProgressDao(String userId) {
        // A new dao on each call, all sharing the cached helper of that user.
        return new ProgressDao(database(userId));
    }

    // ---- bookshelf ----

    /** Ids on the shelf, the most recently added first. */
    public static List<String> queryBookIdList(String userId) {
        List<String> ids = new ArrayList<>();
        for (BookshelfRecord record : queryBookshelfRecords(userId)) {
            ids.add(record.getBookId());
        }
        return ids;
    }

    public static List<BookshelfRecord> queryBookshelfRecords(String userId) {
        return queryShelf(userId, null, null);
    }

    public static BookshelfRecord queryBookshelfRecord(String userId, String bookId) {
        // book_id is the primary key, so at most one row matches.
        List<BookshelfRecord> records = queryShelf(userId, "book_id = ?", new String[]{bookId});
        return records.isEmpty() ? null : records.get(0);
    }

    public static void insertBookshelfRecords(String userId, BookshelfRecord... records) {
        SQLiteDatabase db = writable(userId);
        // One transaction per batch: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and the whole batch is rolled back.
        db.beginTransaction();
        try {
            for (BookshelfRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("book_id", record.getBookId());
                values.put("update_time", record.getUpdateTime());
                values.put("add_type", record.getAddType());
                // Re-adding a book replaces its row, so its new update_time moves it in the shelf
                // order.
                db.insertWithOnConflict(ReadingDatabase.BOOKSHELF, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the book id of each record is used; ids not on the shelf are ignored, and book details
     * and progress rows stay.
     */
    public static void deleteBookshelfRecords(String userId, BookshelfRecord... records) {
        SQLiteDatabase db = writable(userId);
        for (BookshelfRecord record : records) {
            // Each delete commits on its own, as no transaction is opened here.
            db.delete(ReadingDatabase.BOOKSHELF, "book_id = ?", new String[]{record.getBookId()});
        }
    }

    public static void clearBookshelf(String userId) {
        // A null where clause deletes every row of the bookshelf table and nothing else.
        writable(userId).delete(ReadingDatabase.BOOKSHELF, null, null);
    }

    /**
     * A null selection returns every row; update_time DESC puts the most recent first.
     */
    private static List<BookshelfRecord> queryShelf(String userId, String selection, String[] args) {
        List<BookshelfRecord> records = new ArrayList<>();
        Cursor cursor = database(userId).getReadableDatabase().query(ReadingDatabase.BOOKSHELF, null,
                selection, args, null, null, "update_time DESC");
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the table lacks the column, which the finally
                // block still follows with close.
                BookshelfRecord record = new BookshelfRecord(cursor.getString(cursor.getColumnIndexOrThrow("book_id")));
                record.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("update_time")));
                record.setAddType(cursor.getInt(cursor.getColumnIndexOrThrow("add_type")));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    // ---- book details ----

    public static BookInfo2 queryBookInfo(String userId, String bookId) {
        List<BookInfo2> books = queryBooks(userId, "book_id = ?", new String[]{bookId});
        return books.isEmpty() ? null : books.get(0);
    }

    /** Details of the books on the shelf, in shelf order; a shelf book without details is left out. */
    public static List<BookInfo2> queryBookInfoList(String userId) {
        List<BookInfo2> books = new ArrayList<>();
        // One book_info query per shelf id keeps the shelf order, e.g. shelf [b2, b1] with details
        // stored only for b1 gives [b1].
        for (String bookId : queryBookIdList(userId)) {
            BookInfo2 book = queryBookInfo(userId, bookId);
            if (book != null) {
                books.add(book);
            }
        }
        return books;
    }

    public static void insertBookInfos(String userId, BookInfo2... books) {
        SQLiteDatabase db = writable(userId);
        db.beginTransaction();
        try {
            for (BookInfo2 book : books) {
                ContentValues values = new ContentValues();
                values.put("book_id", book.getBookId());
                values.put("book_name", book.getBookName());
                values.put("cover_url", book.getCoverUrl());
                values.put("author", book.getAuthor());
                values.put("update_time", book.getUpdateTime());
                values.put("sync_time", book.getSyncTime());
                // Stored as 1 or 0; queryBooks reads any non-zero value back as finished.
                values.put("finished", book.isFinished() ? 1 : 0);
                values.put("serial_count", book.getSerialCount());
                values.put("last_serial_count", book.getLastSerialCount());
                values.put("creation_status", book.getCreationStatus());
                values.put("update_status", book.getUpdateStatus());
                // The whole row is replaced, so a field left unset on the BookInfo2 overwrites the
                // stored value with null or 0.
                db.insertWithOnConflict(ReadingDatabase.BOOK_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<BookInfo2> queryBooks(String userId, String selection, String[] args) {
        List<BookInfo2> books = new ArrayList<>();
        Cursor c = database(userId).getReadableDatabase().query(ReadingDatabase.BOOK_INFO, null,
                selection, args, null, null, null);
        try {
            while (c.moveToNext()) {
                BookInfo2 book = new BookInfo2(c.getString(c.getColumnIndexOrThrow("book_id")));
                book.setBookName(c.getString(c.getColumnIndexOrThrow("book_name")));
                book.setCoverUrl(c.getString(c.getColumnIndexOrThrow("cover_url")));
                book.setAuthor(c.getString(c.getColumnIndexOrThrow("author")));
                book.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
                book.setSyncTime(c.getLong(c.getColumnIndexOrThrow("sync_time")));
                book.setFinished(c.getInt(c.getColumnIndexOrThrow("finished")) != 0);
                book.setSerialCount(c.getString(c.getColumnIndexOrThrow("serial_count")));
                book.setLastSerialCount(c.getString(c.getColumnIndexOrThrow("last_serial_count")));
                book.setCreationStatus(c.getString(c.getColumnIndexOrThrow("creation_status")));
                book.setUpdateStatus(c.getString(c.getColumnIndexOrThrow("update_status")));
                books.add(book);
            }
        } finally {
            c.close();
        }
        return books;
    }

    // ---- reading history ----

    public static void insertBookRecords(String userId, BookRecord... records) {
        // Unlike the shelf and book-detail inserts, each row here commits on its own.
        SQLiteDatabase db = writable(userId);
        for (BookRecord record : records) {
            ContentValues values = new ContentValues();
            values.put("book_id", record.getBookId());
            values.put("title", record.getTitle());
            values.put("cover_url", record.getCoverUrl());
            values.put("chapter_name", record.getChapterName());
            values.put("read_time", record.getReadTime());
            // One row per book: reading a book again replaces its entry with the new chapter and
            // read_time.
            db.insertWithOnConflict(ReadingDatabase.BOOK_RECORD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The reading history, the most recently read first. */
    public static List<BookRecord> queryBookRecords(String userId) {
        List<BookRecord> records = new ArrayList<>();
        Cursor c = database(userId).getReadableDatabase().query(ReadingDatabase.BOOK_RECORD, null,
                null, null, null, null, "read_time DESC");
        try {
            while (c.moveToNext()) {
                records.add(new BookRecord(c.getString(c.getColumnIndexOrThrow("book_id")),
                        c.getString(c.getColumnIndexOrThrow("title")),
                        c.getString(c.getColumnIndexOrThrow("cover_url")),
                        c.getString(c.getColumnIndexOrThrow("chapter_name")),
                        c.getLong(c.getColumnIndexOrThrow("read_time"))));
            }
        } finally {
            c.close();
        }
        return records;
    }

    public static void clearBookRecords(String userId) {
        // Removes the whole reading history of this user only.
        writable(userId).delete(ReadingDatabase.BOOK_RECORD, null, null);
    }
}
