/*
 * Keeps each user's bookshelf in the local database in step with the server, and pushes rebuilt
 * shelf lists to registered listeners on the main thread. A remote sync first fetches the ordered
 * book id list, and saveBookIdList reconciles the stored records against it. syncBookDetails then
 * fetches details for slices of up to 100 ids read back from the database, and
 * buildBookshelfModels joins book infos, shelf records and reading progress into display models.
 * Adds and removes go out in batches of 50 whose failures are collected rather than fatal. Local
 * rows change only for ids that did not fail, listeners are notified, and a silent full refresh
 * follows.
 */
package com.bytedance.read.pages.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.exception.ExceptionReporter;
import com.bytedance.common.utility.collection.CommonCollectionUtils;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.read.base.AutoUnregisterReceiver;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.local.db.entity.BookshelfRecord;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.pages.bookshelf.api.BookshelfApiProvider;
import com.bytedance.read.pages.bookshelf.api.model.BookDetail;
import com.bytedance.read.pages.bookshelf.api.model.BookIdListData;
import com.bytedance.read.pages.bookshelf.api.model.BookIdListRequest;
import com.bytedance.read.pages.bookshelf.model.BookshelfItem;
import com.bytedance.read.pages.bookshelf.model.BookshelfModel;
import com.bytedance.read.polaris.PolarisTask;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ErrorCodeUtils;
import com.bytedance.read.util.NumberUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 本地书架管理类。
 * 书架的整体加载流程
 * 1、书架进来后，先加载本地数据库的书架列表，同时触发一次更新
 * 2、更新将拉取网络的书架列表
 * 3、根据网络的书架列表比对本地的书架结果，若网络上发现删除则删除本地数据库相关数据，完毕后更新UI
 */
public class BookshelfManager {

  /**
   * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
   * fully built object.
   */
  private static volatile BookshelfManager instance;

  /**
   * Synchronized because listeners are added and removed from callers while notifyListeners runs
   * on background threads; notifyListeners copies it before iterating.
   */
  private final Set<BookshelfListener> listeners = Collections.synchronizedSet(new HashSet<>());

  //是否开启书籍推荐
  private boolean inspiresBookEnabled = false;

  /**
   * Double-checked locking: the unsynchronized check skips the lock once the instance exists, and
   * the second check stops two threads that both saw null from creating two instances.
   */
  public static BookshelfManager getInstance() {
    if (instance == null) {
      synchronized (BookshelfManager.class) {
        if (instance == null) {
          instance = new BookshelfManager();
        }
      }
    }
    return instance;
  }

  /**
   * Registers for the logout and sync-option broadcasts once, when the singleton is first created,
   * so shelf reloads follow account changes without any caller asking.
   */
  private BookshelfManager() {
    new AutoUnregisterReceiver() {
      @Override
      public void onAction(@NonNull Context context, @NonNull Intent intent, @NonNull String action) {
        switch (action) {
          case "action_reading_user_logout":
            //本书架的数据依赖用户userId，用戶退出登錄重新獲取對應的書架
            String userId = UserManager.getInstance().getUserId();
            Logger2.info("收到用户成功退出登陆的消息 userId = " + userId);
            // Listeners are cleared with an empty list first, so the previous user's books are not
            // shown while the new user's shelf loads.
            notifyListeners(Collections.emptyList());
            // Uses the fallback fetch, so a failed request still shows local books when there are
            // any; only when both remote and local fail do listeners get an empty list.
            fetchBookshelfWithFallback(userId).subscribe(new Consumer<List<BookshelfModel>>() {
                                                   @Override
                                                   public void accept(List<BookshelfModel> models) throws Exception {
                                                     notifyListeners(models);
                                                   }
                                                 },
              new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                  notifyListeners(Collections.emptyList());
                }
              });
            break;
          case "action_reading_data_sync_option":
            // A missing extra counts as false, so the broadcast without the flag is treated as a
            // refusal to sync.
            boolean isSync = intent.getBooleanExtra("key_is_sync", false);
            if (!isSync) {
              Logger2.info("用户拒绝同步当前非登陆态的数据，所以清空本地书架数据，并请求最新数据");
              notifyListeners(Collections.emptyList());
              // Listeners only hear again if checkBookshelfUpdate reports an update; otherwise
              // they keep the empty list sent just above.
              refreshBookshelfSilently(UserManager.getInstance().getUserId());
            }
            break;
        }
      }
    }.registerActions("action_reading_data_sync_option", "action_reading_user_logout");
  }

  /**
   * 将游客书架上的书籍添加到当前用户的书架
   */
  public Completable mergeGuestBookshelf(final String userId) {
    // Deferred so the guest id query runs at subscription time on the io scheduler, not when the
    // Completable is built.
    return Completable.defer(new Callable<CompletableSource>() {
      @Override
      public CompletableSource call() throws Exception {
        //首先获取游客书架上的书籍id
        final List<String> bookIdList = DBManager.queryBookIdList("0");
        // Guest books are stored under the user id "0"; with none there, nothing is requested and
        // the Completable completes at once.
        if (bookIdList.isEmpty()) {
          Logger2.info("游客书架为空，不需要添加");
          return Completable.complete();
        } else {
          // The user's server id list is pulled into the database before guest ids are added, so
          // the user's records are reconciled first; the list it returns is ignored, and if that
          // sync fails the guest books are not added.
          return syncBookIdList(userId).flatMapCompletable(new Function<List<String>, CompletableSource>() {
            @Override
            public CompletableSource apply(List<String> userBookIdList) throws Exception {
              return addGuestBooks();
            }

            private CompletableSource addGuestBooks() {
              // Sends every guest id to the server in batches of 50 through addToBookshelf, which
              // also writes the accepted ids locally and notifies listeners.
              return addToBookshelf(userId, bookIdList.toArray(new String[0]));
            }
          });
        }
      }
    }).subscribeOn(Schedulers.io());
  }

  /**
   * Fetches the user's book id list and saves it, returning the ids read back from the database.
   * An empty server list returns an empty list and leaves local records untouched, unlike
   * syncBookshelf, which clears them.
   */
  private Single<List<String>> syncBookIdList(final String userId) {
    return BookshelfApiProvider.getApi().fetchBookshelfIdList().map(new Function<ApiResponse<BookIdListData>, List<String>>() {
      @Override
      public List<String> apply(ApiResponse<BookIdListData> resp) throws Exception {
        if (resp.code != 0) {
          throw new ErrorCodeException(resp.code, resp.message);
        }

        BookIdListData respData = resp.data;
        if (respData == null || CollectionUtils.isEmpty(respData.bookIds)) {
          Logger2.warn("书架请求没有书籍信息，书架为空，resp = " + resp);
          return Collections.emptyList();
        }
        saveBookIdList(userId, respData);
        return DBManager.queryBookIdList(userId);
      }
    });
  }

  /**
   * 1.首先尝试从本地读取书架信息
   * 2.其次准备加载服务端相关数据
   * 3.将服务端相关数据写到本地，再同步到UI里面
   */
  public Observable<List<BookshelfModel>> observeBookshelf(final String userId) {
    // Deferred so the local read happens once per subscription on the io scheduler.
    return Observable.defer(new Callable<ObservableSource<? extends List<BookshelfModel>>>() {
      @Override
      public ObservableSource<? extends List<BookshelfModel>> call() throws Exception {
        List<BookshelfModel> bookshelfList = buildBookshelfModels(userId);
        // The silent refresh runs once the first-batch sync finishes, whether it succeeded or
        // failed, and its result reaches the UI only through listeners.
        Single<List<BookshelfModel>> remoteBookshelfList = syncBookshelf(userId)
          .doFinally(new Action() {
            @Override
            public void run() throws Exception {
              refreshBookshelfSilently(userId);
            }
          });
        // With no local books there is a single remote emission; otherwise concat emits the local
        // list first and subscribes to the remote sync only after that.
        if (bookshelfList.isEmpty()) {
          return remoteBookshelfList.toObservable();
        } else {
          // 本地书架有数据时先读取本地并展示，再从远端获取数据并更新
          return Observable.concat(Observable.just(bookshelfList), remoteBookshelfList.toObservable());
        }
      }
    }).subscribeOn(Schedulers.io());
  }

  // 请求失败时使用本地书架，本地书架也为空时才抛出错误
  private Single<List<BookshelfModel>> fetchBookshelfWithFallback(final String userId) {
    // A failed sync falls back to whatever the database holds; the error surfaces only when the
    // local shelf is also empty, rethrown with a code derived from the original error.
    return syncBookshelf(userId).onErrorReturn(new Function<Throwable, List<BookshelfModel>>() {
      @Override
      public List<BookshelfModel> apply(Throwable error) throws Exception {
        List<BookshelfModel> localBookshelfList = buildBookshelfModels(userId);
        Logger2.error("userId = %s 获取书架信息的结果异常，error = %s， local_size = %s", userId, error, localBookshelfList.size());
        if (localBookshelfList.isEmpty()) {
          throw new ErrorCodeException(ErrorCodeUtils.getErrorCode(error), error.getLocalizedMessage());
        } else {
          return localBookshelfList;
        }
      }
    });
  }

  /**
   * Fetches the id list, reconciles records, then fetches details for the first batch only. An
   * empty server list clears the local shelf and yields an empty list.
   */
  private Single<List<BookshelfModel>> syncBookshelf(final String userId) {
    return BookshelfApiProvider.getApi().fetchBookshelfIdList().flatMap(new Function<ApiResponse<BookIdListData>, Single<List<BookshelfModel>>>() {
      @Override
      public Single<List<BookshelfModel>> apply(ApiResponse<BookIdListData> resp) throws Exception {
        if (resp.code != 0) {
          throw new ErrorCodeException(resp.code, resp.message);
        }

        BookIdListData respData = resp.data;
        if (respData == null || CollectionUtils.isEmpty(respData.bookIds)) {
          Logger2.warn("书架请求没有书籍信息，书架为空，则清空本地书籍，resp = " + resp);
          // The server reports an empty shelf, so every local shelf row for this user is removed
          // to match it.
          DBManager.clearBookshelf(userId);
          return Single.just(Collections.emptyList());
        }

        Logger2.info("userId = %s 获取书架Id list 的结果 size = %s", userId, respData.bookIds.size());
        saveBookIdList(userId, respData);
        // getBatchEnd(0) gives 99, so only stored indices 0 to 99 get fresh details here; the list
        // is rebuilt from the database whether or not that batch stored anything.
        return syncBookDetails(userId, getBatchEnd(0)).map(new Function<Boolean, List<BookshelfModel>>() {
          @Override
          public List<BookshelfModel> apply(Boolean hasUpdate) throws Exception {
            return buildBookshelfModels(userId);
          }
        });
      }
    }).subscribeOn(Schedulers.io());
  }

  /**
   * Like syncBookshelf, but fetches details for every batch of 100 and emits whether anything was
   * stored; an empty server shelf clears local data and counts as an update.
   */
  private Single<Boolean> checkBookshelfUpdate(final String userId) {
    return BookshelfApiProvider.getApi().fetchBookshelfIdList().flatMap(new Function<ApiResponse<BookIdListData>, Single<Boolean>>() {
      @Override
      public Single<Boolean> apply(ApiResponse<BookIdListData> resp) throws Exception {
        if (resp.code != 0) {
          throw new ErrorCodeException(resp.code, resp.message);
        }

        BookIdListData respData = resp.data;
        if (respData == null || CollectionUtils.isEmpty(respData.bookIds)) {
          Logger2.warn("书架请求没有书籍信息，书架为空，resp = " + resp);
          DBManager.clearBookshelf(userId);
          return Single.just(true);
        }
        saveBookIdList(userId, respData);
        // 每100本书为一批，分别请求详情
        int[] loadEnds = new int[respData.bookIds.size() / 100 + 1];
        List<Single<Boolean>> observable = new ArrayList<>(loadEnds.length);
        loadEnds[0] = 0 + 99;
        observable.add(syncBookDetails(userId, loadEnds[0]));
        for (int i = 1; i < loadEnds.length; i++) {
          loadEnds[i] = loadEnds[i - 1] + 100;
          observable.add(syncBookDetails(userId, loadEnds[i]));
        }
        // Waits for all batches; if any batch request fails, zip errors and no result is emitted.
        return Single.zip(observable, new Function<Object[], Boolean>() {
          @Override
          public Boolean apply(Object[] values) throws Exception {
            boolean hasUpdate = false;
            for (Object value : values) {
              // Stops at the first batch that stored details; any such batch makes the whole check
              // true.
              if (value instanceof Boolean && (boolean) value) {
                hasUpdate = true;
                break;
              }
            }
            return hasUpdate;
          }
        });
      }
    }).subscribeOn(Schedulers.io());
  }

  /**
   * Fire-and-forget full refresh that notifies listeners only when some detail batch was stored or
   * the shelf was cleared.
   */
  private void refreshBookshelfSilently(final String userId) {
    checkBookshelfUpdate(userId).subscribe(new Consumer<Boolean>() {
      @Override
      public void accept(Boolean hasUpdate) {
        Logger2.info("本次后台静默刷新书架，hasUpdate = %s", hasUpdate);
        if (hasUpdate) {
          notifyListeners(buildBookshelfModels(userId));
        }
      }
    });
  }

  /**
   * 将书籍id列表的信息存进数据库。
   * 同时删除服务器不存在的书籍。
   */
  private synchronized void saveBookIdList(String userId, BookIdListData resp) {
    // Synchronized so concurrent syncs cannot interleave this read, delete and insert sequence on
    // the same user's records. A null or empty id list returns early, leaving records as they are.
    if (resp == null || resp.bookIds == null || resp.bookIds.isEmpty()) {
      return;
    }
    // Server order, which the timestamps assigned below preserve.
    List<String> sortedBookIdList = resp.bookIds;
    //查询所有的书籍id
    List<BookshelfRecord> bookshelfRecordList = DBManager.queryBookshelfRecords(userId);
    // Existing records keyed by book id, so records already stored keep their fields and are
    // updated in place.
    Map<String, BookshelfRecord> recordMap = new LinkedHashMap<>(bookshelfRecordList.size());
    for (BookshelfRecord bookshelfRecord : bookshelfRecordList) {
      recordMap.put(bookshelfRecord.getBookId(), bookshelfRecord);
    }

    // Set copy of the server ids for fast membership tests while finding local records the server
    // no longer lists.
    Set<String> bookIdList = new LinkedHashSet<>(sortedBookIdList);
    List<String> deleteBookIdList = new LinkedList<>();
    List<BookshelfRecord> deleteRecordList = new LinkedList<>();
    // Collects every locally stored book that is absent from the server list.
    for (String bookId : recordMap.keySet()) {
      if (!bookIdList.contains(bookId)) {
        BookshelfRecord record = recordMap.get(bookId);
        deleteBookIdList.add(bookId);
        if (record != null) {
          deleteRecordList.add(record);
        }
      }
    }

    // Removes stale rows from the database, then drops them from the map so they are not written
    // back by the insert at the end.
    DBManager.deleteBookshelfRecords(userId, deleteRecordList.toArray(new BookshelfRecord[0]));
    for (String bookId : deleteBookIdList) {
      recordMap.remove(bookId);
    }

    // Ids new to this device get a fresh record; existing records are kept with their stored
    // fields.
    for (String bookId : sortedBookIdList) {
      BookshelfRecord record = recordMap.get(bookId);
      if (record == null) {
        recordMap.put(bookId, new BookshelfRecord(bookId));
      }
    }

    // 时间依次递减，保持服务端返回的顺序
    long now = System.currentTimeMillis();
    // Dedupe keeps duplicate server ids from being stamped twice; every id here has a map entry,
    // so record is never null.
    for (String bookId : new LinkedHashSet<>(sortedBookIdList)) {
      BookshelfRecord record = recordMap.get(bookId);
      record.setUpdateTime(now);
      // The add type is taken from the response for each book, overwriting any stored value.
      record.setAddType(resp.getAddType(record.getBookId()));
      // Timestamps fall by one per record in the server's order, so sorting by update time
      // reproduces it. With now = 1000 and three records they get 1000, 999 and 998.
      now--;
    }
    // Writes every remaining record, both existing and new, with its new timestamp and add type.
    DBManager.insertBookshelfRecords(userId, recordMap.values().toArray(new BookshelfRecord[0]));
  }

  /**
   * 同步以end结尾的一批（最多100本）书籍的详情，并存到数据库
   */
  private Single<Boolean> syncBookDetails(final String userId, final int end) {
    // The slice ends at end and starts 99 before it: end 199 covers stored indices 100 to 199,
    // read from the database after saveBookIdList has run.
    final List<String> bookIdList = getBookIdRange(userId, end - 100 + 1, end);
    // An empty slice makes no request and reports no update.
    if (CollectionUtils.isEmpty(bookIdList)) {
      return Single.just(false);
    }
    return BookshelfApiProvider.getApi().fetchBookshelfDetail(CollectionUtils.join(bookIdList), 2)
      .map(new Function<ApiResponse<List<BookDetail>>, Boolean>() {
        @Override
        public Boolean apply(ApiResponse<List<BookDetail>> resp) throws Exception {
          if (resp.code != 0) {
            throw new ErrorCodeException(resp.code, resp.message);
          }

          List<BookDetail> detailList = resp.data;
          // An empty detail list stores nothing and deletes nothing, reporting false.
          if (CollectionUtils.isEmpty(detailList)) {
            Logger2.warn("书架请求详情没有任何信息，resp = " + resp);
            return false;
          }
          // True means a detail response was stored, not that any field actually changed.
          saveBookDetails(userId, bookIdList, detailList);
          return true;
        }
      });
  }

  /**
   * Clamps the inclusive range to the stored id list. With 150 ids, 100 to 199 becomes 100 to 149
   * (50 ids); 200 to 299 becomes 200 to 149 and yields an empty list, as does any range on an
   * empty list, where end becomes -1.
   */
  private List<String> getBookIdRange(String userId, int start, int end) {
    final List<String> bookIdList = DBManager.queryBookIdList(userId);
    if (start < 0) {
      start = 0;
    }
    if (end >= bookIdList.size()) {
      end = bookIdList.size() - 1;
    }
    if (start > end) {
      return Collections.emptyList();
    }
    // subList is exclusive at the top, hence end + 1.
    return bookIdList.subList(start, end + 1);
  }

  private void saveBookDetails(String userId, List<String> bookIdList, List<BookDetail> detailList) {
    // Also deletes shelf records for requested books that came back without details.
    List<BookDetail> detailedBookList = filterValidBooks(userId, bookIdList, detailList);
    // Sized to the filtered list so each kept detail fills exactly one slot.
    BookInfo2[] bookInfoArray = new BookInfo2[detailedBookList.size()];
    int i = 0;
    for (BookDetail detailedBook : detailedBookList) {
      // The stored row is updated rather than replaced, so the last serial count set by
      // clearBookUpdate keeps its value. buildBookshelfModels compares that value.
      BookInfo2 bookInfo = DBManager.queryBookInfo(userId, detailedBook.bookId);
      if (bookInfo == null) {
        bookInfo = new BookInfo2(detailedBook.bookId);
      }
      bookInfo.setBookName(detailedBook.bookName);
      bookInfo.setCoverUrl(detailedBook.coverUrl);
      bookInfo.setUpdateTime(detailedBook.updateTime);
      // Sync time is the device clock at save time, separate from the server's update time set
      // above.
      bookInfo.setSyncTime(System.currentTimeMillis());
      bookInfo.setFinished(detailedBook.isFinished());
      bookInfo.setSerialCount(detailedBook.serialCount);
      bookInfo.setCreationStatus(detailedBook.creationStatus);
      bookInfoArray[i] = bookInfo;
      i++;
    }
    // All rows of the batch are written in one call.
    DBManager.insertBookInfos(userId, bookInfoArray);
  }

  //过滤掉被删除的书籍
  private List<BookDetail> filterValidBooks(String userId, List<String> bookIdList, List<BookDetail> detailedBookList) {
    // Ids still in this set after the loop were requested but got no details back, and are treated
    // as taken off sale.
    Set<String> unusedBookIds = new HashSet<>(bookIdList);
    List<BookDetail> detailedBooks = new ArrayList<>(detailedBookList.size());
    for (BookDetail detailedBook : detailedBookList) {
      // Null entries and entries with an empty id are dropped; entries with other ids are kept
      // even if they were not in the request.
      if (detailedBook != null && !TextUtils.isEmpty(detailedBook.bookId)) {
        unusedBookIds.remove(detailedBook.bookId);
        detailedBooks.add(detailedBook);
      }
    }
    if (!unusedBookIds.isEmpty()) {
      Logger2.info("在书架中已经被下架的书籍 -> %s", unusedBookIds);
      List<BookshelfRecord> bookshelfRecordList = new ArrayList<>(unusedBookIds.size());
      for (String unusedBookId : unusedBookIds) {
        // Deletion records carry only the book id.
        bookshelfRecordList.add(new BookshelfRecord(unusedBookId));
      }
      DBManager.deleteBookshelfRecords(userId, bookshelfRecordList.toArray(new BookshelfRecord[0]));
    }
    return detailedBooks;
  }

  private void notifyListeners(final List<BookshelfModel> newBookshelf) {
    // Snapshot so listeners added or removed during dispatch do not disturb this loop; with no
    // listeners the update is dropped.
    final ArrayList<BookshelfListener> listeners = new ArrayList<>(this.listeners);
    if (listeners.isEmpty()) {
      Logger2.info("没有人关心书架的更新消息，listenerList isEmpty");
      return;
    }
    Logger2.info("有%s人关心书架的更新消息,书架size = %s ", listeners.size(), newBookshelf.size());
    for (final BookshelfListener listener : listeners) {
      // Each listener gets its own main-thread post, and all of them receive the same list
      // instance.
      ThreadUtils.runOnMain(new Runnable() {
        @Override
        public void run() {
          listener.onBookshelfChanged(newBookshelf);
        }
      });
    }
  }

  /**
   * 分批添加的书架，要保证最终都请求完全
   */
  public Completable addToBookshelf(final String userId, final String... bookIds) {
    // Null or empty input completes at once without any request.
    if (bookIds == null || bookIds.length == 0) {
      return Completable.complete();
    }

    // Batch callbacks may run on different threads and append concurrently, hence a thread-safe
    // list.
    final CopyOnWriteArrayList<String> failedBookIdList = new CopyOnWriteArrayList<>();
    // Batches of 50: 120 ids give batches of 50, 50 and 20.
    final List<List<String>> batches = CollectionUtils.partition(Arrays.asList(bookIds), 50);
    final List<Single<?>> nonFatalRequests = new ArrayList<>(batches.size());
    for (final List<String> batch : batches) {
      Single<?> addRequest = BookshelfApiProvider.getApi().addToBookshelf(new BookIdListRequest(batch)).map(new Function<ApiResponse<List<String>>, ApiResponse<List<String>>>() {
        @Override
        public ApiResponse<List<String>> apply(ApiResponse<List<String>> response) throws Exception {
          // A failed response is thrown here and caught by onErrorReturn below, which then marks
          // the whole batch failed.
          if (!response.isSuccess()) {
            throw new ErrorCodeException(response.code, response.message);
          }
          // The response data lists ids the server did not add: a batch of 50 with 3 returned
          // counts 47 toward PolarisTask.
          int addedCount = batch.size();
          if (!CollectionUtils.isEmpty((response.data))) {
            failedBookIdList.addAll(response.data);
            addedCount -= response.data.size();
          }
          PolarisTask.getInstance().addShelfBooks(addedCount);
          return response;
        }
      }).onErrorReturn(new Function<Throwable, ApiResponse<List<String>>>() {
        @Override
        public ApiResponse<List<String>> apply(Throwable error) throws Exception {
          // Turns the error into an error response so zip still receives a value for every batch.
          failedBookIdList.addAll(batch);
          return ApiResponse.error(ErrorCodeUtils.getErrorCode(error), error.getLocalizedMessage());
        }
      }).doOnSuccess(new Consumer<ApiResponse<List<String>>>() {
        @Override
        public void accept(ApiResponse<List<String>> response) throws Exception {
          // Placed after onErrorReturn, so the status is reported for every batch, whether its
          // code is success or error.
          reportAddStatus(response.code);
        }
      });
      nonFatalRequests.add(addRequest);
    }
    // Waits for every batch before touching the database, so local writes happen once with the
    // full failure set.
    return Single.zip(nonFatalRequests, new Function<Object[], Object>() {
      @Override
      public Object apply(Object[] results) throws Exception {
        if (failedBookIdList.isEmpty()) {
          Logger2.info(" 添加书架全部成功 ");
        } else {
          Logger2.info(" 添加书架失败的 bookIdList -> " + failedBookIdList);
        }

        //将添加成功的书籍写到本地
        Set<String> failedIds = new HashSet<>(failedBookIdList);
        // Local records are written for every id that no batch reported as failed, even when other
        // batches errored.
        addLocalBooks(userId, Arrays.asList(bookIds), failedIds);
        List<BookshelfModel> bookshelf = buildBookshelfModels(userId);
        Logger2.info("添加书架后，本地查询返回的书籍信息，bookIdList = " + bookshelf.toString());
        notifyListeners(bookshelf);

        refreshBookshelfSilently(userId);

        // Checked only after the local writes and notifications, so the Completable can error
        // although the successful batches are already saved.
        for (Object result : results) {
          ApiResponse<?> addResult = (ApiResponse<?>) result;
          if (addResult.code != 0) {
            throw new ErrorCodeException(addResult.code, addResult.message);
          }
        }
        // Zip needs a non-null value; it is discarded by flatMapCompletable.
        return Object.class;
      }
    }).flatMapCompletable(new Function<Object, CompletableSource>() {
      @Override
      public CompletableSource apply(Object o) throws Exception {
        return Completable.complete();
      }
    });
  }

  /**
   * Any failure building or sending the event is reported and swallowed, so monitoring never
   * breaks the add flow.
   */
  private void reportAddStatus(int status) {
    try {
      JSONObject params = new JSONObject();
      params.putOpt("status", String.valueOf(status));
      MonitorManager.monitorEvent("add_bookshelf_status", params, null, null);
    } catch (Exception e) {
      e.printStackTrace();
      ExceptionReporter.report(e);
    }
  }

  /**
   * Emits once with the local database answer, computed on the io scheduler.
   */
  public Single<Boolean> isBookInBookshelfLocal(final String userId, final String bookId) {
    return Single.create(new SingleOnSubscribe<Boolean>() {
      @Override
      public void subscribe(SingleEmitter<Boolean> emitter) {
        emitter.onSuccess(hasLocalBook(userId, bookId));
      }
    }).subscribeOn(Schedulers.io());
  }

  // 查询一本书是否在书架中，先从本地拿，此时如果本地看到的结果和服务端不一致则后台自动更新
  // 1. 先从本地返回查询结果
  // 2. 再从服务端获取结果，与本地不一致则后台自动更新
  public Observable<Boolean> isBookInBookshelf(final String userId, final String bookId) {
    // Request errors become error responses so the server branch never terminates the stream with
    // an error.
    Observable<Boolean> serverRequest = BookshelfApiProvider.getApi().isBookInBookshelf(bookId).onErrorReturn(new Function<Throwable, ApiResponse<String>>() {
      @Override
      public ApiResponse<String> apply(Throwable throwable) throws Exception {
        return ApiResponse.error(ErrorCodeUtils.getErrorCode(throwable), throwable.getLocalizedMessage());
      }
    }).flatMap(new Function<ApiResponse<String>, ObservableSource<? extends Boolean>>() {
      @Override
      public ObservableSource<? extends Boolean> apply(ApiResponse<String> response) throws Exception {
        // Re-read at response time, since the shelf may have changed since the first emission.
        boolean hasLocalBook = hasLocalBook(userId, bookId);
        //1. 接口不响应的时候使用本地数据
        if (!response.isSuccess()) {
          Logger2.error("请求检查 bookId = %s 是否在书架 返回异常错误 = %s, msg =%s，使用本地状态", bookId, response.code, response.message);
          // On failure the second emission is the local state again.
          return Observable.just(hasLocalBook);
        }
        //2. 接口返回的状态与本地书架不一致时，更新本地书架
        boolean hasBook = "1".equals(response.data);
        if (hasBook != hasLocalBook) {
          // A mismatch triggers a first-batch resync in the background; the server answer below is
          // emitted without waiting for it.
          syncBookshelf(userId).subscribe(new Consumer<List<BookshelfModel>>() {
            @Override
            public void accept(List<BookshelfModel> bookshelfModels) throws Exception {
              notifyListeners(bookshelfModels);
            }
          });
        }
        return Observable.just(hasBook);
      }
    });
    // Emits the local answer first, then the server answer, from the io scheduler.
    return Observable.concat(isBookInBookshelfLocal(userId, bookId).toObservable(), serverRequest).subscribeOn(Schedulers.io());
  }

  public Completable removeFromBookshelf(final String userId, final List<String> bookIdList) {
    if (CollectionUtils.isEmpty(bookIdList)) {
      return Completable.complete();
    }

    // Written from batch callbacks that may run on different threads.
    final CopyOnWriteArrayList<String> failedBookIdList = new CopyOnWriteArrayList<>();
    final List<List<String>> batches = CollectionUtils.partition(bookIdList, 50);
    final List<Single<?>> nonFatalRequests = new ArrayList<>(batches.size());
    for (final List<String> batch : batches) {
      // Only request errors are caught; the whole batch is recorded as failed and replaced by an
      // error response so zip still completes.
      Single<?> deleteRequest = BookshelfApiProvider.getApi().deleteInBookshelf(new BookIdListRequest(batch)).onErrorReturn(new Function<Throwable, ApiResponse<Object>>() {
        @Override
        public ApiResponse<Object> apply(Throwable error) throws Exception {
          failedBookIdList.addAll(batch);
          return ApiResponse.error(ErrorCodeUtils.getErrorCode(error), error.getLocalizedMessage());
        }
      });
      nonFatalRequests.add(deleteRequest);
    }
    return Single.zip(nonFatalRequests, new Function<Object[], Object>() {
      @Override
      public Object apply(Object[] results) throws Exception {
        // Local deletion, notification and refresh all happen before the result codes are checked
        // below.
        deleteRemovedBooks(userId, bookIdList, failedBookIdList);

        notifyListeners(buildBookshelfModels(userId));

        refreshBookshelfSilently(userId);

        if (failedBookIdList.isEmpty()) {
          Logger2.info(" 删除书架全部成功 ");
        } else {
          Logger2.error(" 删除书架失败的 bookIdList -> " + failedBookIdList);
        }
        // The first non-zero code errors the Completable, after the local changes above are
        // already made.
        for (Object result : results) {
          ApiResponse<?> removeResult = (ApiResponse<?>) result;
          if (removeResult.code != 0) {
            throw new ErrorCodeException(removeResult.code, removeResult.message);
          }
        }
        return Object.class;
      }
    }).flatMapCompletable(new Function<Object, CompletableSource>() {
      @Override
      public CompletableSource apply(Object o) throws Exception {
        return Completable.complete();
      }
    }).subscribeOn(Schedulers.io());
  }

  private void deleteRemovedBooks(String userId, List<String> bookIdList, List<String> failedBookIdList) {
    // When every id failed there is nothing to delete locally.
    if (failedBookIdList.size() == bookIdList.size()) {
      return;
    }
    List<String> deleteBookIdList = new ArrayList<>();
    for (String bookId : bookIdList) {
      // Keeps only ids absent from the failure list.
      if (failedBookIdList.indexOf(bookId) < 0) {
        deleteBookIdList.add(bookId);
      }
    }
    List<BookshelfRecord> deleteRecordList = new ArrayList<>(deleteBookIdList.size());
    for (String bookId : deleteBookIdList) {
      deleteRecordList.add(new BookshelfRecord(bookId));
    }

    DBManager.deleteBookshelfRecords(userId, deleteRecordList.toArray(new BookshelfRecord[0]));
  }

  /**
   * Inserts a fresh record for each id not in skippedBookIds; when all are skipped the insert
   * receives an empty array.
   */
  private void addLocalBooks(String userId, final List<String> bookIdList, Set<String> skippedBookIds) {
    List<String> insertBookIdList = new ArrayList<>();
    for (String bookId : bookIdList) {
      if (!skippedBookIds.contains(bookId)) {
        insertBookIdList.add(bookId);
      }
    }
    BookshelfRecord[] bookshelfRecordArray = new BookshelfRecord[insertBookIdList.size()];
    int i = 0;
    for (String bookId : insertBookIdList) {
      BookshelfRecord record = new BookshelfRecord(bookId);
      // Stamped with the current time, so ids added together get equal or nearly equal timestamps.
      record.setUpdateTime(System.currentTimeMillis());
      bookshelfRecordArray[i] = record;
      i++;
    }
    DBManager.insertBookshelfRecords(userId, bookshelfRecordArray);
  }

  /**
   * True only when a stored record exists for this user and book and carries a non-empty book id.
   */
  public boolean hasLocalBook(String userId, final String bookId) {
    BookshelfRecord bookshelfRecord = DBManager.queryBookshelfRecord(userId, bookId);
    return bookshelfRecord != null && !TextUtils.isEmpty(bookshelfRecord.getBookId());
  }

  public void addListener(BookshelfListener listener) {
    listeners.add(listener);
  }

  public void removeListener(BookshelfListener listener) {
    listeners.remove(listener);
  }

  @NonNull
  private List<BookshelfModel> buildBookshelfModels(String userId) {
    // Models come from book info rows, so a shelf record without stored details produces no model.
    List<BookInfo2> bookInfoList = DBManager.queryBookInfoList(userId);

    List<BookshelfRecord> recordList = DBManager.queryBookshelfRecords(userId);
    // Add types by book id, used below with 0 as the default for books without a record.
    Map<String, Integer> bookshelfTypeMap = new HashMap<>(recordList.size());
    List<String> bookIds = new ArrayList<>();
    for (BookshelfRecord record : recordList) {
      bookshelfTypeMap.put(record.getBookId(), record.getAddType());
      bookIds.add(record.getBookId());
    }
    //查询书籍的阅读进度
    List<ProgressRecord> progressRecords = ProgressManager.getInstance().queryProgressesByBookIds(bookIds);
    // Guards against a null progress result so calculateProgressRate receives a list.
    if (progressRecords == null) {
      progressRecords = new ArrayList<>();
    }
    List<BookshelfModel> bookshelfModels = new ArrayList<>(bookInfoList.size());
    for (BookInfo2 bookInfo2 : bookInfoList) {
      BookshelfModel model = new BookshelfModel();
      model.setBookId(bookInfo2.getBookId());
      model.setBookName(bookInfo2.getBookName());
      model.setCoverUrl(bookInfo2.getCoverUrl());
      model.setUpdateTime(bookInfo2.getUpdateTime());
      model.setSerialCount(bookInfo2.getSerialCount());
      Integer addType = bookshelfTypeMap.get(bookInfo2.getBookId());
      model.setAddType(addType == null ? 0 : addType);
      model.setProgressRate(calculateProgressRate(progressRecords, bookInfo2));


      // 判断书籍是否推荐
      if (inspiresBookEnabled) {
        model.setInspiresBook(PrivilegeManager.getInstance().isReadEndBook(bookInfo2.getBookId()));
      } else {
        model.setInspiresBook(false);
      }

      // 判断书籍是否有更新
      if ("1".equals(bookInfo2.getCreationStatus()) || bookInfo2.isFinished()) {
        long lastUpdateTime = NumberUtils.parseLong(bookInfo2.getLastSerialCount(), 0L);
        long updateTime = NumberUtils.parseLong(bookInfo2.getSerialCount(), 0L);
        if (lastUpdateTime < updateTime && updateTime != 0L) {
          model.setHasUpdate(true);
          // The finished flag is copied only when an update is shown.
          model.setFinished(bookInfo2.isFinished());
        }
      }
      bookshelfModels.add(model);
    }
    return bookshelfModels;
  }

  /**
   * Returns -1 when there is no usable progress. A stored rate in (0, 1] is used directly;
   * otherwise the rate is derived from the chapter index.
   */
  private float calculateProgressRate(List<ProgressRecord> records, BookInfo2 bookInfo) {
    if (CommonCollectionUtils.isEmpty(records) || bookInfo == null) {
      return -1;
    }
    ProgressRecord progressRecord = null;
    for (ProgressRecord record : records) {
      String bookId = bookInfo.getBookId();
      if (bookId != null && bookId.equals(record.getBookId())) {
        progressRecord = record;
        break;
      }
    }
    if (progressRecord != null) {
      if (progressRecord.getProgressRate() > 0 && progressRecord.getProgressRate() <= 1) {
        return progressRecord.getProgressRate();
      } else {
        try {
          // Chapter index 9 becomes 10; with serial count "40" the rate is 0.25. Index 39 gives
          // 40, equal to the count, so it becomes 39 and the rate 0.975.
          int currentIndex = progressRecord.getChapterIndex() + 1;
          if (currentIndex > 0) {
            float lastIndex = Float.parseFloat(bookInfo.getSerialCount());
            currentIndex = currentIndex == lastIndex ? currentIndex - 1 : currentIndex;
            float rate = ((float) currentIndex) / lastIndex;
            // Rounds to four decimals: 0.33333 becomes 0.3333.
            return ((float) Math.round(rate * 10000)) / 10000;
          }
        } catch (Exception e) {
          e.printStackTrace();
          // An unparsable serial count falls back to -1.
          return -1;
        }
      }
    }
    return -1;
  }

  /**
   * End index of the batch holding batchStart: 0 gives 99, 150 gives 199.
   */
  private int getBatchEnd(int batchStart) {
    return (batchStart / 100 + 1) * 100 - 1;
  }

  /**
   * Runs in the background and does nothing if the book is not on the shelf.
   */
  public void clearBookUpdate(final String userId, final String bookId) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        BookshelfRecord record = DBManager.queryBookshelfRecord(userId, bookId);
        if (record == null) {
          return;
        }
        record.setUpdateTime(System.currentTimeMillis());
        DBManager.insertBookshelfRecords(userId, record);
        BookInfo2 bookInfo2 = DBManager.queryBookInfo(userId, bookId);
        if (bookInfo2 != null) {
          // Copying the current serial count into the last-seen count clears the update badge in
          // buildBookshelfModels.
          bookInfo2.setLastSerialCount(bookInfo2.getSerialCount());
          DBManager.insertBookInfos(userId, bookInfo2);
        }
        // Rebuilt list goes to listeners so the badge disappears without a server sync.
        notifyListeners(buildBookshelfModels(userId));
      }
    });
  }

  public void setInspiresBookEnabled(boolean value) {
    this.inspiresBookEnabled = value;
  }

  /**
   * Clears the inspires flag on models already held by the adapter, on the io scheduler; it does
   * not tell the adapter to redraw, and a null adapter ends in an error.
   */
  public Completable resetInspiresBook(final BookshelfAdapter adapter) {
    return Completable.create(new CompletableOnSubscribe() {
      @Override
      public void subscribe(CompletableEmitter emitter) throws Exception {
        if (adapter == null) {
          emitter.onError(new NullPointerException("adapter为空"));
          return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
          BookshelfItem item = (BookshelfItem) adapter.getItem(i);
          if (item != null && item.model != null) {
            item.model.setInspiresBook(false);
          }
        }
        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io());
  }
}
