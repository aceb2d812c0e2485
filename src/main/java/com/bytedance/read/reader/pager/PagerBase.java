package com.bytedance.read.reader.pager;

import com.bytedance.read.base.Recyclable;
import com.bytedance.read.reader.model.SinglePageData;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Finds the neighbours of a page and loads pages for a ChapterPager.
 */
public abstract class PagerBase implements Recyclable {
    private Disposable loadTask;

    public abstract SinglePageData nextPage(SinglePageData currentPage);

    public abstract SinglePageData previousPage(SinglePageData currentPage);

    public abstract Observable<SinglePageData> loadPage(String chapterId, int pageIndex);

    public abstract int getChapterPageCount(String chapterId);

    public Disposable getLoadTask() {
        return loadTask;
    }

    /**
     * A task that is replaced, or set to null, is disposed.
     */
    public void setLoadTask(Disposable task) {
        if (loadTask != null && loadTask != task && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
        loadTask = task;
    }
}
