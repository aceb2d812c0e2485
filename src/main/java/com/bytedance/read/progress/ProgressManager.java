/*
 * Keeps per-book reading progress for the current user in a database DAO, plus an in-memory cache
 * keyed by book id, and keeps it in step with the server. Local saves run on a background thread,
 * update the cache and the DAO, and send an "action_progress_change" local broadcast. A single
 * saved record is also uploaded when its book or chapter differs from the previous one.
 * syncUnsyncedProgresses uploads records with sync status 0, or fetches the remote list when there
 * are none. Results are merged into the local records by mergeSyncResult, saved with status 1, and
 * the synced rows are trimmed. reload must be called when the user changes, because the DAO is
 * bound to the user id read at that moment.
 */
package com.bytedance.read.progress;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.ProgressDao;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.progress.api.ProgressApi;
import com.bytedance.read.progress.api.model.RemoteProgress;
import com.bytedance.read.progress.api.model.SyncProgressRequest;
import com.bytedance.read.reader.api.model.ProgressUploadRequest;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.NumberUtils;

import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProgressManager {

    private static volatile ProgressManager instance;

    private ProgressManager() {
        // Instance field initializers run before the constructor body, so progressCache already
        // exists when reload clears it.
        reload();
    }

    public void reload() {
        dao = DBManager.getProgressDao(UserManager.getInstance().getUserId());
        // Clearing stops the previous user's records from being served. preload can refill the
        // cache from the new DAO.
        progressCache.clear();
    }

    public static ProgressManager getInstance() {
        if (instance == null) {
            synchronized (ProgressManager.class) {
                if (instance == null) {
                    instance = new ProgressManager();
                }
            }
        }
        return instance;
    }

    private ProgressDao dao;
    /**
     * Wrapped as synchronized because the cache is touched from the ThreadUtils background thread
     * and the Rx io threads. It is in insertion order, so eviction drops the oldest inserted book,
     * and putting an existing key again does not move it.
     */
    private final Map<String, ProgressRecord> progressCache = Collections.synchronizedMap(
            new LinkedHashMap<String, ProgressRecord>() {
                protected boolean removeEldestEntry(Map.Entry<String, ProgressRecord> eldest) {
                    // Checked after each insert, so when the size reaches 1000 the eldest entry is
                    // removed, leaving at most 999.
                    return size() >= 1000;
                }
            }
    );
    /**
     * The record from the previous addOrUpdateProgress, used to detect a change of book or
     * chapter. It is read and written on the background thread.
     */
    private ProgressRecord lastProgress;

    public void addOrUpdateProgresses(List<ProgressRecord> progresses) {
        Logger2.info("BPM addOrUpdateProgress()");
        if (progresses == null) {
            return;
        }

        // Copied into an array so that later additions to or removals from the caller's list don't
        // affect the background save.
        final ProgressRecord[] progressRecords = progresses.toArray(new ProgressRecord[progresses.size()]);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                saveProgresses(progressRecords);
                Logger2.info("BPM progressDao.insertOrReplaceBookRecords()");
            }
        });
    }

    public void addOrUpdateProgress(final ProgressRecord record) {
        if (record == null) {
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                saveProgresses(record);
                Logger2.info("阅读器进度 更新进度：%1s", record.toString());

                // Uploads only when there is no previous record, the book id differs, or the
                // chapter id differs; TextUtils.equals treats two null chapter ids as equal. A
                // position change within the same chapter is only saved locally.
                if (lastProgress == null || !lastProgress.getBookId().equals(record.getBookId()) || !android.text.TextUtils.equals(lastProgress.getChapterId(), record.getChapterId())) {
                    List<ProgressRecord> tempRecords = new ArrayList<>();
                    tempRecords.add(record);
                    // false means a successful upload merges the server result back into this
                    // record instead of starting a full fetch.
                    uploadProgresses(tempRecords, false);
                    Logger2.info("阅读器进度 换书或切章，updateProgresses()");
                }
                // Updated even when nothing was uploaded, so the next comparison is against the
                // latest save.
                lastProgress = record;
            }
        });
    }

    private void saveProgresses(ProgressRecord... records) {
        for (ProgressRecord record : records) {
            // If the array holds the same book id more than once, the last record wins in the
            // cache.
            progressCache.put(record.getBookId(), record);
        }
        dao.insertOrReplaceBookRecords(records);
        // Sent after every save, including saves that come from sync merges.
        AppUtils.sendLocalBroadcast(new Intent("action_progress_change"));
    }

    /** Fills the cache from the current user's database, so getCachedProgress sees earlier records. */
    public void preload() {
        // No observeOn is used, so the consumer runs on the io thread where loadAllProgresses was
        // subscribed.
        loadAllProgresses().subscribe(new Consumer<List<ProgressRecord>>() {
            @Override
            public void accept(List<ProgressRecord> records) {
                for (ProgressRecord record : records) {
                    // Entries already cached are kept, because they were written by saves and may
                    // be newer than what the database returned.
                    if (!progressCache.containsKey(record.getBookId())) {
                        progressCache.put(record.getBookId(), record);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger2.error("BPM preload failed: %s", throwable);
            }
        });
    }

    @Nullable
    public ProgressRecord getCachedProgress(String bookId) {
        // Returns null when the book isn't cached; the DAO is not consulted.
        return progressCache.get(bookId);
    }

    public List<ProgressRecord> queryProgressesByBookIds(List<String> bookIds) {
        Logger2.info("BPM queryProgressesById()");
        return dao.queryByBookIds(bookIds);
    }

    public ProgressRecord queryProgressById(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        List<ProgressRecord> progressRecords = dao.queryByBookIds(ids);
        if (CollectionUtils.isEmpty(progressRecords)) {
            return null;
        }
        return progressRecords.get(0);
    }

    public void syncUnsyncedProgresses() {
        Logger2.info("BPM updateProgresses()");
        Single.create(new SingleOnSubscribe<List<ProgressRecord>>() {
            @Override
            public void subscribe(SingleEmitter<List<ProgressRecord>> emitter) throws Exception {
                // 0 marks records not yet synced with the server
                List<ProgressRecord> bookRecords = dao.queryBySyncStatus(0);
                // A null result is normalized so the subscriber's isEmpty check cannot fail.
                if (bookRecords == null) {
                    bookRecords = new ArrayList<>();
                }
                Logger2.info("BPM 读取未同步进度成功");
                emitter.onSuccess(bookRecords);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<List<ProgressRecord>>() {
                    @Override
                    public void accept(List<ProgressRecord> bookRecords) throws Exception {
                        // With nothing pending, the server state is pulled. Otherwise the records
                        // are uploaded with needFetchAfterUpload true, so a successful upload is
                        // followed by a full fetch.
                        if (bookRecords.isEmpty()) {
                            Logger2.info("BPM 未同步数据为空");
                            fetchProgressesFromNetwork();
                        } else {
                            Logger2.info("BPM 未同步数据不为空");
                            uploadProgresses(bookRecords, true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.info("数据库读取未同步进度失败，失败信息：%1s", throwable.getMessage());
                    }
                });
    }

    public void fetchProgressesFromNetwork() {
        Logger2.info("BPM 从网络获取阅读进度");
        // observeOn io keeps the DAO reads and writes in the consumer off the main thread.
        ProgressApi.getInstance().requestProgresses().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<ApiResponse<List<RemoteProgress>>>() {
                    @Override
                    public void accept(ApiResponse<List<RemoteProgress>> response) {
                        Logger2.info("BPM 从网络获取阅读进度成功");
                        List<ProgressRecord> bookRecords = dao.queryAll();
                        if (bookRecords == null) {
                            bookRecords = new ArrayList<>();
                        }
                        // Merges against every local record, not only the synced ones. Example:
                        // local A and B with remote A and C gives A overwritten by the remote
                        // values, C added, and B kept, with all three marked 1.
                        mergeSyncResult(bookRecords, response.data, 1);
                        saveProgresses(bookRecords.toArray(new ProgressRecord[bookRecords.size()]));
                        // Started without waiting for it; the trim runs on its own io
                        // subscription.
                        trimSyncedRecords().subscribe();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.info("网络获取阅读进度失败，失败信息：%1s", throwable.getMessage());
                    }
                });
    }

    public void uploadProgresses(final List<ProgressRecord> records, final boolean needFetchAfterUpload) {
        Logger2.info("BPM 上传阅读进度");
        // A null or empty list sends no request.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        List<ProgressUploadRequest.ProgressUploadItem> bookList = new ArrayList<>();
        for (ProgressRecord record : records) {
            // The float progress is sent as its string form.
            bookList.add(new ProgressUploadRequest.ProgressUploadItem(record.getBookId(), record.getChapterId(),
                    String.valueOf(record.getProgress()), record.getPosition()));
        }
        ProgressApi.getInstance().uploadProgress(new ProgressUploadRequest(bookList))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<ApiResponse<List<RemoteProgress>>>() {
                    @Override
                    public void accept(ApiResponse<List<RemoteProgress>> response) {
                        // Only code 0 counts as success. Other codes are just logged, and the
                        // records keep whatever status they already have.
                        if (response.code == 0) {
                            Logger2.info("BPM 上传阅读进度成功");
                            if (needFetchAfterUpload) {
                                fetchProgressesFromNetwork();
                            } else {
                                // mergeSyncResult may clear and refill records, so the list passed
                                // in must be mutable; the merged contents are then saved on a
                                // background thread.
                                mergeSyncResult(records, response.data, 1);
                                addOrUpdateProgresses(records);
                            }
                        } else {
                            Logger2.info("上传阅读进度返回码：%1s，返回信息：%2s", response.code, response.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.info("上传阅读进度失败，失败信息：%1s", throwable.getMessage());
                        // Records are stored as unsynced (0) only when there is no network, so the
                        // next syncUnsyncedProgresses retries them. Other failures leave the
                        // stored status unchanged.
                        if (!NetworkUtils.isNetworkAvailable(AppUtils.getApplication())) {
                            mergeSyncResult(records, null, 0);
                            addOrUpdateProgresses(records);
                        }
                    }
                });
    }

    // syncStatus 1: apply the server result and mark records synced; otherwise mark them unsynced
    private void mergeSyncResult(List<ProgressRecord> bookList,
                                 List<RemoteProgress> bookProgressItems, int syncStatus) {
        Logger2.info("BPM mergeData syncResult：%1s", syncStatus);
        if (syncStatus == 1) {
            // When only the remote list has items, they are appended as new records. When the
            // remote list is empty, bookList is left as it is and is not marked synced.
            if (CollectionUtils.isEmpty(bookList) || CollectionUtils.isEmpty(bookProgressItems)) {
                if (!CollectionUtils.isEmpty(bookProgressItems)) {
                    for (RemoteProgress progressItem : bookProgressItems) {
                        long posTimeStamp;
                        try {
                            // Server times are in seconds and are converted to milliseconds; an
                            // unparsable value becomes 0 here.
                            posTimeStamp = Long.parseLong(progressItem.updateTime) * 1000;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            posTimeStamp = 0;
                        }

                        float progress;
                        try {
                            progress = Float.parseFloat(progressItem.progress);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress = 0;
                        }

                        // Differs from toProgressRecord only in the third argument (-1 versus 0)
                        // and in the timestamp fallback.
                        ProgressRecord bookRecord = new ProgressRecord(progressItem.bookId, progressItem.chapterId, -1, progressItem.position,
                                0, 1, posTimeStamp, progress);
                        bookList.add(bookRecord);
                    }
                }
            } else {
                // Keyed by book id, so duplicate ids in bookList collapse to the last one.
                Map<String, ProgressRecord> localMap = new HashMap<>();
                for (ProgressRecord bookRecord : bookList) {
                    localMap.put(bookRecord.getBookId(), bookRecord);
                }

                for (RemoteProgress progressItem : bookProgressItems) {
                    try {
                        ProgressRecord localRecord = localMap.get(progressItem.bookId);
                        if (localRecord == null) {
                            ProgressRecord progressRecord = toProgressRecord(progressItem);
                            localMap.put(progressItem.bookId, progressRecord);
                        } else {
                            // overwrite
                            localRecord.setUpdateTime(NumberUtils.parseLong(progressItem.updateTime, 0L) * 1000L);
                            localRecord.setPosition(progressItem.position);
                            localRecord.setChapterId(progressItem.chapterId);
                            localRecord.setProgress((float) NumberUtils.parseDouble(progressItem.progress, 0.0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The list is rebuilt from a HashMap, so the original order is not kept.
                bookList.clear();
                for (Map.Entry<String, ProgressRecord> entry : localMap.entrySet()) {
                    ProgressRecord bookRecord = entry.getValue();
                    bookRecord.setSyncStatus(1);
                    bookList.add(bookRecord);
                }
            }
        } else {
            // Status 0 only marks the records; no remote data is applied.
            for (ProgressRecord bookRecord : bookList) {
                bookRecord.setSyncStatus(0);
            }
        }
    }

    private ProgressRecord toProgressRecord(RemoteProgress progressItem) {
        long posTimeStamp;

        try {
            posTimeStamp = Long.parseLong(progressItem.updateTime) * 1000;
        } catch (NumberFormatException e) {
            // Unlike the merge path, an unparsable time falls back to the current time.
            posTimeStamp = System.currentTimeMillis();
        }

        float progress;
        try {
            progress = Float.parseFloat(progressItem.progress);
        } catch (Exception e) {
            e.printStackTrace();
            progress = 0;
        }

        ProgressRecord progressRecord = new ProgressRecord(progressItem.bookId, progressItem.chapterId,
                0, progressItem.position, 0, 1, posTimeStamp, progress);
        return progressRecord;
    }

    public io.reactivex.Completable trimSyncedRecords() {
        return io.reactivex.Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
                List<String> bookRecords = dao.querySyncedBookIds();
                // Above 100 synced ids, everything from index 99 onward is deleted, leaving 99.
                // Example: 150 ids delete indices 99..149, which is 51 rows. Which rows are kept
                // depends on the order the DAO returns, and progressCache is not updated.
                if (bookRecords != null && bookRecords.size() > 100) {
                    Logger2.info("BPM 已同步的阅读记录超过限制，需要清除超过限制的部分");
                    List<String> toBeDeleteBooks = new ArrayList<>();
                    for (int i = 99; i < bookRecords.size(); i++) {
                        toBeDeleteBooks.add(bookRecords.get(i));
                    }
                    dao.deleteByBookIds(toBeDeleteBooks.toArray(new String[toBeDeleteBooks.size()]));
                } else {
                    Logger2.info("BPM 已同步的阅读记录没有超过限制");
                }
                // Completes whether or not anything was deleted; an exception thrown by the DAO
                // goes to onError instead.
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Nothing is read until the Single is subscribed; each subscription queries again on io.
     */
    public Single<List<ProgressRecord>> loadAllProgresses() {
        return Single.create(new SingleOnSubscribe<List<ProgressRecord>>() {
            @Override
            public void subscribe(SingleEmitter<List<ProgressRecord>> emitter) throws Exception {
                List<ProgressRecord> bookRecords = dao.queryAll();
                emitter.onSuccess(bookRecords == null ? new ArrayList<ProgressRecord>() : bookRecords);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Completable syncProgressesFromServer() {
        Context application = AppUtils.getApplication();
        UserManager userManager = UserManager.getInstance();
        // Long.parseLong throws NumberFormatException here, before any request is made, if the
        // user id is not a decimal number.
        long appId = AppConfig.getAppId();
        long userId = Long.parseLong(userManager.getUserId());

        return ProgressApi.getInstance()
                .syncProgresses(new SyncProgressRequest(appId, userId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapCompletable(new Function<ApiResponse<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(ApiResponse<String> response) throws Exception {
                        // A failed response is only logged. The Completable still completes
                        // normally, so only transport errors reach the caller's error path.
                        if (!response.isSuccess()) {
                            Logger2.info("请求同步远端的阅读进度返回码错误，返回码：%1s，返回信息：%2s", response.code, response.message);
                        }
                        return io.reactivex.Completable.complete();
                    }
                });
    }
}
