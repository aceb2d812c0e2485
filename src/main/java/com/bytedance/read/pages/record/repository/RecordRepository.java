/*
 * Builds the list of reading-record rows asynchronously and clears stored records. loadRecords
 * defers its work until subscription on the io scheduler and reads the book records from
 * ReadRecordManager. It creates one RecordItem per book id in a LinkedHashMap, then zips the book
 * records with a progress query for the same ids and copies both sets of fields onto the items.
 * The resulting list keeps the order of the book records. clearRecords wraps
 * ReadRecordManager.clearRecords in a Completable on the io scheduler.
 */
package com.bytedance.read.pages.record.repository;

import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.local.db.entity.BookRecord;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.pages.record.ReadRecordManager;
import com.bytedance.read.pages.record.model.RecordItem;
import com.bytedance.read.progress.ProgressManager;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class RecordRepository {


    public Single<List<RecordItem>> loadRecords() {
        // Keyed by book id in insertion order, so the output follows the order of getBookRecords.
        // A duplicate book id keeps its first position and ends up as a single item.
        final Map<String, RecordItem> recordMap = new LinkedHashMap<>();
        // defer delays the database reads until subscribe, so building the Single does no work on
        // the caller's thread.
        return Single.defer((Callable<? extends SingleSource<? extends List<RecordItem>>>) new Callable<SingleSource<? extends List<RecordItem>>>() {
            @Override
            public SingleSource<? extends List<RecordItem>> call() throws Exception {
                List<BookRecord> bookRecords = ReadRecordManager.getInstance().getBookRecords();
                // A null record list yields an empty list and skips the progress query.
                if (bookRecords == null) {
                    return Single.just(new ArrayList<RecordItem>());
                }

                List<String> bookIds = new ArrayList<>();
                for (BookRecord record : bookRecords) {
                    bookIds.add(record.getBookId());
                    recordMap.put(record.getBookId(), new RecordItem(record.getBookId()));
                }
                // Single.just only carries the list that is already loaded. The zip waits for
                // loadProgress, so the merge function runs once with both lists.
                return Single.zip(Single.just(bookRecords), loadProgress(bookIds),
                        new BiFunction<List<BookRecord>, List<ProgressRecord>, List<RecordItem>>() {
                            @Override
                            public List<RecordItem> apply(List<BookRecord> bookRecords, List<ProgressRecord> progress) throws Exception {
                                Logger2.debug("recordhelper zip apply");
                                for (BookRecord record : bookRecords) {
                                    RecordItem item = recordMap.get(record.getBookId());
                                    item.setCoverUrl(record.getCoverUrl());
                                    item.setTitle(record.getTitle());
                                    item.setChapterName(record.getChapterName());
                                }
                                // Each progress record is looked up by book id in the map built
                                // from the book records. The item then gets the progress as a
                                // string, the display text and the rank.
                                for (ProgressRecord record : progress) {
                                    RecordItem item = recordMap.get(record.getBookId());
                                    item.setProgress(String.valueOf(record.getProgress()));
                                    item.setProgressText(record.getProgressText());
                                    item.setRank(record.getRank());
                                }
                                // The items are copied out of the map's values, so the list order
                                // is the first-insertion order of the book ids.
                                List<RecordItem> items = new ArrayList<>();
                                for (Map.Entry<String, RecordItem> entry : recordMap.entrySet()) {
                                    items.add(entry.getValue());
                                }
                                return items;
                            }
                        });
            }
        }).subscribeOn(Schedulers.io());
    }

    private Single<List<ProgressRecord>> loadProgress(final List<String> bookIds) {
        return Single.create(new SingleOnSubscribe<List<ProgressRecord>>() {
            @Override
            public void subscribe(SingleEmitter<List<ProgressRecord>> emitter) throws Exception {
                List<ProgressRecord> progress = ProgressManager.getInstance().queryProgressesByBookIds(bookIds);
                // A null query result becomes an empty list, so the zip still emits and items for
                // books without progress keep null progress.
                emitter.onSuccess(progress == null ? new ArrayList<ProgressRecord>() : progress);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Completable clearRecords() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                ReadRecordManager.getInstance().clearRecords();
                // Completes only after clearRecords returns; an exception thrown there errors the
                // Completable instead.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }
}
