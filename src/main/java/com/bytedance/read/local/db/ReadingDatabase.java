/*
 * Opens the SQLite file of one user and, the first time it is created, makes its four tables, each
 * keyed by book_id so inserts with CONFLICT_REPLACE keep one row per book.
 */
package com.bytedance.read.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of one user: reading progress, bookshelf, book details and reading history.
 */
class ReadingDatabase extends SQLiteOpenHelper {

    /**
     * Table names used by DBManager and ProgressDao.
     */
    static final String PROGRESS = "progress";
    static final String BOOKSHELF = "bookshelf";
    static final String BOOK_INFO = "book_info";
    static final String BOOK_RECORD = "book_record";

    ReadingDatabase(Context context, String userId) {
        // User "123" gets the file reading_123.db; the null factory gives default cursors, and the
        // schema version is 1.
        super(context, "reading_" + userId + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not yet exist.
        db.execSQL("CREATE TABLE " + PROGRESS + " (book_id TEXT PRIMARY KEY, chapter_id TEXT, chapter_index INTEGER,"
                + " position TEXT, page_index INTEGER, sync_status INTEGER, update_time INTEGER, progress REAL)");
        db.execSQL("CREATE TABLE " + BOOKSHELF + " (book_id TEXT PRIMARY KEY, update_time INTEGER, add_type INTEGER)");
        db.execSQL("CREATE TABLE " + BOOK_INFO + " (book_id TEXT PRIMARY KEY, book_name TEXT, cover_url TEXT,"
                + " author TEXT, update_time INTEGER, sync_time INTEGER, finished INTEGER, serial_count TEXT,"
                + " last_serial_count TEXT, creation_status TEXT, update_status TEXT)");
        db.execSQL("CREATE TABLE " + BOOK_RECORD + " (book_id TEXT PRIMARY KEY, title TEXT, cover_url TEXT,"
                + " chapter_name TEXT, read_time INTEGER)");
    }

    /**
     * Called only when the stored version is lower than the 1 passed to the constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
