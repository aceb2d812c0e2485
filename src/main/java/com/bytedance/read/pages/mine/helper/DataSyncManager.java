package com.bytedance.read.pages.mine.helper;

import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.user.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * After a sign-in, merges what the guest kept into the account: the server moves the guest's
 * reading progress to the user, and the guest's shelf books are added to the user's shelf. The
 * result reaches the callback on the main thread: 8 merged, 9 failed.
 */
public class DataSyncManager {
    public static final int SYNC_SUCCESS = 8;
    public static final int SYNC_FAILED = 9;

    private static volatile DataSyncManager instance;

    private SyncCallback syncCallback;
    private Disposable syncDisposable;

    public interface SyncCallback {
        void onResult(int result);
    }

    private DataSyncManager() {
    }

    public static DataSyncManager getInstance() {
        if (instance == null) {
            synchronized (DataSyncManager.class) {
                if (instance == null) {
                    instance = new DataSyncManager();
                }
            }
        }
        return instance;
    }

    /** Drops a running merge and the callback, before a new sign-in attempt. */
    public void reset() {
        if (syncDisposable != null) {
            syncDisposable.dispose();
            syncDisposable = null;
        }
        syncCallback = null;
    }

    public void setSyncCallback(SyncCallback callback) {
        syncCallback = callback;
    }

    /** Merges the guest's progress and shelf into the signed-in user's. */
    public void startSync() {
        syncDisposable = ProgressManager.getInstance().syncProgressesFromServer()
                .andThen(BookshelfManager.getInstance().mergeGuestBookshelf(UserManager.getInstance().getUserId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        Logger2.info("游客数据同步成功");
                        deliver(SYNC_SUCCESS);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.info("游客数据同步失败：%1s", throwable);
                        deliver(SYNC_FAILED);
                    }
                });
    }

    /** Uploads the progress not yet on the server, then takes the user's progress from it. */
    public void startUpload() {
        ProgressManager.getInstance().syncUnsyncedProgresses();
    }

    private void deliver(int result) {
        SyncCallback callback = syncCallback;
        syncCallback = null;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
