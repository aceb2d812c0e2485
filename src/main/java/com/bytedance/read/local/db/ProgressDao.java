/*
 * Reads and writes the progress table of one user's database through a helper passed in by
 * DBManager. Writes replace the row of the same book_id inside one transaction, and every query
 * goes through query, which orders rows by update_time, newest first, and maps each into a
 * ProgressRecord.
 */
package com.bytedance.read.local.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.read.local.db.entity.ProgressRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reading progress rows of one user's database, one per book.
 */
public class ProgressDao {

    /**
     * The helper cached by DBManager for one user, shared with that user's other daos.
     */
    private final ReadingDatabase database;

    /**
     * Package-private, so instances come from DBManager.getProgressDao.
     */
    ProgressDao(ReadingDatabase database) {
        this.database = database;
    }

    public void insertOrReplaceBookRecords(ProgressRecord... records) {
        SQLiteDatabase db = database.getWritableDatabase();
        // The whole batch commits together or, if an insert throws, not at all.
        db.beginTransaction();
        try {
            for (ProgressRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("book_id", record.getBookId());
                values.put("chapter_id", record.getChapterId());
                values.put("chapter_index", record.getChapterIndex());
                values.put("position", record.getPosition());
                values.put("page_index", record.getPageIndex());
                values.put("sync_status", record.getSyncStatus());
                values.put("update_time", record.getUpdateTime());
                values.put("progress", record.getProgress());
                // book_id is the primary key, so a book keeps a single progress row holding its
                // latest values.
                db.insertWithOnConflict(ReadingDatabase.PROGRESS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One query per id, each returning at most one row; the result follows the order of bookIds
     * rather than update_time, ids without a row are skipped, and an empty list gives an empty
     * result.
     */
    public List<ProgressRecord> queryByBookIds(List<String> bookIds) {
        List<ProgressRecord> result = new ArrayList<>();
        for (String bookId : bookIds) {
            result.addAll(query("book_id = ?", new String[]{bookId}));
        }
        return result;
    }

    public List<ProgressRecord> queryBySyncStatus(int syncStatus) {
        // The status is bound as text, and SQLite compares it as a number because sync_status has
        // INTEGER affinity.
        return query("sync_status = ?", new String[]{String.valueOf(syncStatus)});
    }

    /** All rows, the most recently changed first. */
    public List<ProgressRecord> queryAll() {
        return query(null, null);
    }

    /** Ids of the synced books, the most recently changed first. */
    public List<String> querySyncedBookIds() {
        List<String> ids = new ArrayList<>();
        // Status 1 marks a row as synced with the server, as ProgressRecord documents.
        for (ProgressRecord record : queryBySyncStatus(1)) {
            ids.add(record.getBookId());
        }
        return ids;
    }

    public void deleteByBookIds(String... bookIds) {
        SQLiteDatabase db = database.getWritableDatabase();
        // An empty argument list deletes nothing; each delete commits on its own.
        for (String bookId : Arrays.asList(bookIds)) {
            db.delete(ReadingDatabase.PROGRESS, "book_id = ?", new String[]{bookId});
        }
    }

    private List<ProgressRecord> query(String selection, String[] args) {
        List<ProgressRecord> result = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query(ReadingDatabase.PROGRESS, null, selection, args,
                null, null, "update_time DESC");
        try {
            while (cursor.moveToNext()) {
                // The arguments must follow the order of the ProgressRecord constructor.
                result.add(new ProgressRecord(
                        cursor.getString(cursor.getColumnIndexOrThrow("book_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("chapter_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("chapter_index")),
                        cursor.getString(cursor.getColumnIndexOrThrow("position")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("page_index")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("sync_status")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("update_time")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("progress"))));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
