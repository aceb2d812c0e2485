/*
 * Shows the user's bookshelf as a three-column grid, plus one promo slot that switches between a
 * recommended book, a text message and a free-reading countdown. onResume reloads the shelf when
 * it is empty, when the last successful load is over 30 minutes old, or when a progress broadcast
 * has flagged it. It also picks the promo through updatePushState, which leads to refreshPushInfo
 * or fetchRecommend. updatePushInfoVisibility moves the promo view between the empty layout and
 * the adapter header, depending on which one is visible. Edit mode is defined by whether the
 * delete bar is attached to the activity's bottom-bar container; selections live in each item's
 * selected flag and are deleted after a confirm dialog.
 */
package com.bytedance.read.pages.bookshelf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.read.R;
import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.base.impression.ImpressionTracker;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.pages.bookshelf.api.model.push.PushInfo;
import com.bytedance.read.pages.bookshelf.model.BookshelfItem;
import com.bytedance.read.pages.bookshelf.model.BookshelfModel;
import com.bytedance.read.pages.bookshelf.model.RecommendResult;
import com.bytedance.read.polaris.PolarisTask;
import com.bytedance.read.polaris.depend.PolarisHostDepend;
import com.bytedance.read.polaris.progress.ProgressDialog2;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.PageStatsManager;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.user.model.PrivilegeModel;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ImpressionUtils;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ScreenUtils;
import com.bytedance.read.util.TimeUtils;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.util.ViewUtils;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.bytedance.read.widget.EmptyDrawables;
import com.bytedance.read.widget.LoadingDialog;
import com.bytedance.read.widget.decoration.DividerItemDecoration2;
import com.bytedance.read.widget.decoration.GridSpacingItemDecoration;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bookshelf. 书架页面
 *
 */
public class BookshelfFragment extends AbsFragment implements BookshelfListener {

    private RecyclerView recyclerView;
    /**
     * Takes the place of recyclerView for both the loading state and the empty state;
     * showBookshelf, showEmpty, showLoadingState and exitEditMode make exactly one of the two
     * visible.
     */
    private ViewGroup emptyLayout;
    /**
     * Inflated once with recyclerView as the layout parent but not attached to it. It is later
     * re-parented into emptyLayout or added as an adapter header. Its own visibility being VISIBLE
     * means it has content worth showing.
     */
    private ViewGroup pushInfoView;
    private View shadowView;
    /**
     * Belongs to the host activity, not to this fragment's view; it is looked up lazily in
     * addBottomDeleteView.
     */
    private ViewGroup bottomBarContainer;
    /**
     * Inflated once and reused. Whether it currently has a parent is what isEditMode reports.
     */
    private View bottomDeleteView;
    private TextView selectOrCancelView;
    private ViewGroup pushBookLayout;
    private ViewGroup pushInfoLayout;
    private SimpleDraweeView pushBookImage;
    private TextView pushBookTitle;
    private TextView pushBookAbstract;
    private TextView pushInfoText;

    /**
     * Lets fetchRecommend start a request only when none is pending, that is when this is null or
     * disposed.
     */
    private Disposable recommendDisposable;

    /**
     * The pending shelf load; onResume returns early while it is not disposed, so repeated resumes
     * do not stack requests.
     */
    private Disposable loadDisposable;
    private BookshelfAdapter adapter;
    /**
     * Milliseconds of the last successful load. Starting at 0 makes isSyncExpired true on the
     * first check.
     */
    private long lastSyncTime = 0;
    /**
     * Set in updateBottomDelete from selected count equals data count, and flipped by the
     * select-all button.
     */
    private boolean allSelected = false;
    private PushInfoManager pushInfoManager = new PushInfoManager();
    private ImpressionTracker impressionTracker = new ImpressionTracker();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending callback that swaps the free-ad message for a recommendation once the remaining
     * free-ad time has passed. It is removed before being replaced and in onDestroy.
     */
    private Runnable hideRunnable;
    /**
     * refreshPushInfo also sets 1 when it shows the free-ad message; the only place this field is
     * read is showFreeAdCountdown, which checks for 3.
     */
    private int pushType = -1;//0推荐、2更新,3激励阅读
    private TextView todayTotalRead;
    /**
     * Created in initHeaderViews and shown when the reading-progress header is tapped.
     */
    private Dialog progressDialog;

    /**
     * updatePushState takes the free-countdown branch only while this is true and the privilege
     * model is available. The finish broadcast clears it and the change broadcast sets it again.
     */
    private boolean privilegeActive = true;


    /**
     * Lets the next onResume reload the shelf even within the 30-minute window. It is cleared
     * after a successful load or after the plain redraw branch.
     */
    private boolean needRefresh = false;

    /**
     * Registered in onAttach for the four actions handled below and unregistered in onDetach, so
     * broadcasts arriving while detached are not seen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "action_iblt_change":
                    BookshelfManager.getInstance().setInspiresBookEnabled(true);
                    privilegeActive = true;
                    // A missing extra gives 0, which is still formatted as the remaining time.
                    long time = intent.getLongExtra("left_time", 0);
                    showFreeAdCountdown(time, false);
                    // showFreeAdCountdown() sets pushType 3 once it has installed the click
                    // listener. Later broadcasts see pushType 3 and only update the countdown text.
                    Logger2.info("BookShelf PrivilegeManager.ACTION_IBLT_CHANGE");
                    break;

                case "action_iblt_finish":
                    // Turns the incentive books off and shows the finish text. updatePushState
                    // then sees privilegeActive false and falls through to the push-info or
                    // recommendation path. Finally the incentive books are reset through the
                    // adapter and the grid is redrawn on the main thread when that completes.
                    BookshelfManager.getInstance().setInspiresBookEnabled(false);
                    privilegeActive = false;
                    showFreeAdCountdown(0, true);
                    updatePushState();
                    BookshelfManager.getInstance().resetInspiresBook(adapter)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action() {
                                @Override
                                public void run() throws Exception {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    break;
                case "com.tomato.reading.tipAlterBroadcast":
                    // Has no effect while a recommendation request is still pending, because
                    // fetchRecommend checks recommendDisposable.
                    fetchRecommend();
                    break;
                case "action_progress_change":
                    // Does not reload right away; it only forces the reload condition on the next
                    // onResume.
                    needRefresh = true;
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for onBookshelfChanged pushes; removeListener in onDetach undoes this.
        BookshelfManager.getInstance().addListener(this);
        AppUtils.registerReceiver2(receiver, "com.tomato.reading.tipAlterBroadcast",
                "action_iblt_change", "action_iblt_finish", "action_progress_change");
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        // Pads the top by the status-bar height. container.getContext() is called here, so this
        // assumes a non-null container.
        rootView.setPadding(0, ScreenUtils.getStatusBarHeight(container.getContext()), 0, 0);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        shadowView = rootView.findViewById(R.id.shadow);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        Context context = rootView.getContext();

        // 构建 RecyclerView
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Three columns, matching the span count given to GridSpacingItemDecoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        // Edit title
        final View handlerTitleLayout = rootView.findViewById(R.id.handler_title_layout);
        selectOrCancelView = rootView.findViewById(R.id.select_or_cancel);
        selectOrCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the new state before applying it. After the flags change, the grid is
                // redrawn and the delete bar recounts, which also recomputes allSelected.
                reportSelectAll(!allSelected);
                setAllSelected(!allSelected);
                adapter.notifyDataSetChanged();
                updateBottomDelete(getSelectedCount());
            }
        });
        rootView.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
                EventReporter.report("click",
                        new PageRecorder("bookshelf", "edit", "submit", getPageRecorder())
                );
            }
        });

        // In edit mode a tap toggles the item's selected flag and refreshes the delete count.
        // Otherwise it reports the click, opens the reader and clears the book's update state for
        // the current user. Both branches then redraw the grid.
        EditActionListener editListener = new EditActionListener() {
            @Override
            public void onItemClick(int position, BookshelfItem item) {
                if (isEditMode()) {
                    item.selected = !item.selected;
                    updateBottomDelete(getSelectedCount());
                } else {
                    reportItemClick(position, item.model);
                    ReaderNavigator.openReader(getContext(), item.model.getBookId(), buildItemRecorder(position, item.model));
                    BookshelfManager.getInstance().clearBookUpdate(UserManager.getInstance().getUserId(), item.model.getBookId());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongPress(int position, BookshelfItem item) {
                if (isEditMode()) {
                    return;
                }
                // 退出运营信息
                hidePushInfo();
                reportItemPress(position, item);
                item.selected = true;
                handlerTitleLayout.setVisibility(View.VISIBLE);
                findView(R.id.bookshelf_header_layout).setVisibility(View.GONE);
                addBottomDeleteView();
                // Must come after addBottomDeleteView, because isEditMode is true only once the
                // bar is attached. If the activity or container is missing, the adapter stays out
                // of edit mode.
                adapter.setEditMode(isEditMode());
                // Passes 1 because only the pressed item is marked here; exitEditMode clears every
                // flag, so no older selections remain.
                updateBottomDelete(1);
            }
        };

        // 25 dp spacing converted to pixels for the current density.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(3, DensityUtils.dp2px(context, 25));
        DividerItemDecoration2 dividerDecoration = new DividerItemDecoration2(context, 1);
        dividerDecoration.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.vertical_divider_transparent_20));
        dividerDecoration.setEdgeDividerDrawable(ContextCompat.getDrawable(context, R.drawable.vertical_divider_transparent_23));

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(dividerDecoration);

        pushInfoView = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.bookshelf_push_info, recyclerView, false);
        initPushInfoViews();

        adapter = new BookshelfAdapter();
        adapter.setListener(this);
        adapter.setEditListener(editListener);

        // canScrollVertically(-1) is true when content lies above the viewport. The shadow appears
        // once the list is scrolled away from the top with real movement (dy != 0), and it
        // disappears as soon as the top is reached again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.canScrollVertically(-1)) {
                    if (dy != 0) {
                        shadowView.setVisibility(View.VISIBLE);
                    }
                } else {
                    shadowView.setVisibility(View.GONE);
                }
            }

        });
        initHeaderViews(rootView);
    }

    private void initHeaderViews(View rootView) {
        rootView.findViewById(R.id.icon_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolarisHostDepend.getInstance().openSignIn();
            }
        });

        rootView.findViewById(R.id.today_polaris_progress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null check covers clicks before initHeaderViews has created the dialog.
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        });
        todayTotalRead = rootView.findViewById(R.id.today_total_read);

        progressDialog = new ProgressDialog2(rootView.getContext());
    }

    private void refreshPolarisViews() {
        // Signed-in users see the progress area and icons instead of the plain title. Reading time
        // is in milliseconds and shown as whole minutes, for example 150000 / 60000 = 2.
        setViewVisibility(R.id.today_polaris_progress, UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.bookshelf_title, UserManager.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
        setViewVisibility(R.id.polaris_icons, UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        todayTotalRead.setText(String.valueOf(PolarisTask.getInstance().getReadingTime() / 60000L));
    }

    private void setViewVisibility(int id, int visibility) {
        // findView may return null when the root view is gone; the missing view is then skipped.
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void initPushInfoViews() {
        // Starts INVISIBLE so updatePushInfoVisibility treats the slot as having nothing to show
        // until one of the show methods sets it VISIBLE.
        pushInfoView.setVisibility(View.INVISIBLE);

        pushBookLayout = pushInfoView.findViewById(R.id.layout_push_book);
        pushBookImage = pushBookLayout.findViewById(R.id.iv_push_book);
        pushBookTitle = pushBookLayout.findViewById(R.id.tv_push_book_title);
        pushBookAbstract = pushBookLayout.findViewById(R.id.tv_push_book_abstract);

        pushInfoLayout = pushInfoView.findViewById(R.id.layout_push_info);
        pushInfoText = pushInfoLayout.findViewById(R.id.tv_push_info);

        impressionTracker.bindView(pushBookLayout, true);
    }

    private void reportItemClick(int position, BookshelfModel item) {
        EventReporter.report("click",
                buildItemRecorder(position, item)
        );
    }

    /**
     * Books with addType 2 are reported as recommend/operation and all others as content/user.
     * Rank is 1-based, so position 0 is reported as rank 1.
     */
    private PageRecorder buildItemRecorder(int position, BookshelfModel item) {
        String type = item.getAddType() == 2 ? "recommend" : "content";
        String action = item.getAddType() == 2 ? "operation" : "user";
        return new PageRecorder("bookshelf", type, "reader", getPageRecorder())
                .addParam("parent_id", item.getBookId())
                .addParam("rank", position + 1)
                .addParam("type", action)
                .addParam("parent_type", "novel");
    }
    private void reportSelectAll(boolean allSelected) {
        String type = allSelected ? "all" : "none";
        EventReporter.report("click",
                new PageRecorder("bookshelf", "edit", "check", getPageRecorder())
                        .addParam("type", type)
        );
    }

    private void reportItemPress(int position, BookshelfItem bookItem) {
        EventReporter.report("click",
                new PageRecorder("bookshelf", "edit", "press", getPageRecorder())
                        .addParam("parent_id", bookItem.model.getBookId())
                        .addParam("rank", position + 1)
                        .addParam("parent_type", "novel")
        );
    }

    /**
     * The "type" parameter carries the number of deleted books, and "list" carries the per-book
     * maps built by collectSelected.
     */
    private void reportDelete(ArrayList<Map<String, Serializable>> deleteBooks) {
        EventReporter.report("click",
                new PageRecorder("bookshelf", "edit", "delete", getPageRecorder())
                        .addParam("type", deleteBooks.size())
                        .addParam("list", deleteBooks)
        );
    }

    private void exitEditMode() {
        // May be called after the view is destroyed, for example from the delete callbacks, so it
        // does nothing then.
        if (getRootView() == null) {
            return;
        }

        findView(R.id.handler_title_layout).setVisibility(View.GONE);
        findView(R.id.bookshelf_header_layout).setVisibility(View.VISIBLE);

        allSelected = false;
        // Detaching the bar first makes isEditMode false, so the setEditMode call at the end
        // switches the adapter out of edit mode.
        removeBottomDeleteView();
        setAllSelected(allSelected);

        // If every book was deleted, the empty layout is shown; otherwise the list returns and the
        // promo is put back as a header, after onItemLongPress removed it.
        if (adapter.isEmpty()) {
            showEmpty();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            updatePushInfoVisibility();
        }
        adapter.setEditMode(isEditMode());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The promo is refreshed on every resume, independently of whether the shelf itself
        // reloads.
        updatePushState();

        refreshPolarisViews();

        // Reload when there is no data, when more than 30 minutes have passed since the last
        // success, or when a progress broadcast asked for it.
        if (adapter.isEmpty() || isSyncExpired() || needRefresh) {
            // 空的情况下，每次都加载书架，否则距离上次请求超过 30 分钟后重新加载
            if (recyclerView.getAdapter() == null) {
                showLoadingState();
            }
            if (loadDisposable != null && !loadDisposable.isDisposed()) {
                Logger2.info("书架请求进行中，忽略本次请求　");
                return;
            }
            PageStatsManager.getInstance().onRequestStart("bookshelf");
            loadDisposable = BookshelfManager.getInstance().observeBookshelf(UserManager.getInstance().getUserId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() {
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setAdapter(adapter);
                            }
                            PageStatsManager.getInstance().onRequestEnd("bookshelf");
                            PageStatsManager.getInstance().onPageShown("bookshelf");
                        }
                    }).subscribe(new Consumer<List<BookshelfModel>>() {
                        @Override
                        public void accept(List<BookshelfModel> models) throws Exception {
                            Logger2.info("获取书架成功 ,size = " + models.size());
                            showBookshelf(models);
                            // Stamped only on success, so a failed load is retried on the next
                            // resume.
                            lastSyncTime = System.currentTimeMillis();
                            needRefresh = false;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failure while books are already listed keeps them on screen; only
                            // an empty shelf switches to the error toast and empty layout.
                            if (adapter.getDataCount() == 0) {
                                ToastUtils.showToast("获取书架失败，请检查网络");
                                showEmpty();
                            }
                            Logger2.error("获取书架失败 ,error = " + Log.getStackTraceString(throwable));
                        }
                    });
        } else {
            // 未到同步的时间，重新绘制即可
            adapter.notifyDataSetChanged();
            needRefresh = false;
        }
    }

    private void updatePushState() {
        PrivilegeModel model = PrivilegeManager.getInstance().getInspiresBookPrivilege();
        // The free-reading path only reports a show event; the countdown text itself comes from
        // the change broadcast. Without the privilege, the push info is skipped straight to a
        // recommendation when the manager says so.
        if (model != null && model.available() && privilegeActive) {
            // 有激励阅读权限，跳过运营信息流程
            Logger2.info("BookShelf 有激励权益，跳过运营信息和推荐书籍");
            // 埋点
            PageRecorder recorder = new PageRecorder("bookshelf", "message", "free", getPageRecorder());
            recorder.addParam("type", "free");
            EventReporter.report("show", recorder);
        } else {
            Logger2.info("BookShelf 更新运营信息和推荐书籍");
            if (pushInfoManager.skipPushInfo()) {
                fetchRecommend();
            } else {
                refreshPushInfo();
            }
        }
    }

    private void refreshPushInfo() {
        UserManager.getInstance().fetchUserInfo()
                .onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        Logger2.errorFormat("user info update error -> %s", throwable.toString());
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger2.debugFormat("freeAd is %b, freeAdDay is %f",
                                pushInfoManager.isFreeAd(), UserManager.getInstance().getFreeAdDay());
                        // Without free-ad status the slot goes straight to a recommendation.
                        if (!pushInfoManager.isFreeAd()) {
                            fetchRecommend();
                            return;
                        }
                        PushInfo pushInfo = pushInfoManager.getPushInfo();
                        if (pushInfo == null) {
                            return;
                        }
                        showPushInfoText(pushInfo);
                        pushType = 1;
                        updatePushInfoVisibility();
                        // A previous timer is cancelled so only one switch-back is ever pending.
                        if (hideRunnable != null) {
                            handler.removeCallbacks(hideRunnable);
                        }
                        hideRunnable = new Runnable() {
                            @Override
                            public void run() {
                                fetchRecommend();
                            }
                        };
                        // getFreeAdLeft is treated as seconds, for example 90 gives a 90000 ms
                        // delay, after which the slot switches to a recommendation.
                        handler.postDelayed(hideRunnable, UserManager.getInstance().getFreeAdLeft() * 1000L);
                    }
                });
    }

    private void fetchRecommend() {
        // A request already in flight is reused rather than duplicated.
        if (recommendDisposable == null || recommendDisposable.isDisposed()) {
            recommendDisposable = pushInfoManager.fetchRecommend().subscribe(new Consumer<RecommendResult>() {
                @Override
                public void accept(RecommendResult result) throws Exception {
                    // A recommended book wins over a push message (pushType 0); a push message
                    // alone gives pushType 2. With neither, the slot is made invisible and
                    // detached.
                    if (result.getRecommendBook() != null) { // 有推荐的图书优先推荐图书
                        showRecommendBook(result.getRecommendBook());
                        pushType = 0;
                        updatePushInfoVisibility();
                        EventReporter.report("show",
                                new PageRecorder("bookshelf", "message", "detail", getPageRecorder())
                                        .addParam("type", "recommend")
                                        .addParam("parent_type", "novel")
                                        .addParam("parent_id", result.getRecommendBook().bookId)
                        );
                    } else if (result.getPushInfo() != null) { // 无推荐图书，展示运营消息
                        showPushInfoText(result.getPushInfo());
                        pushType = 2;
                        updatePushInfoVisibility();
                        EventReporter.report("show",
                                new PageRecorder("bookshelf", "message", "detail", getPageRecorder())
                                        .addParam("type", "update")
                                        .addParam("parent_type", "novel")
                        );
                    } else {
                        pushInfoView.setVisibility(View.INVISIBLE);
                        hidePushInfo();
                    }
                }
            });
        }
    }

    /**
     * An invisible slot is detached from wherever it is. A visible one is attached to whichever
     * container is showing: emptyLayout when the shelf is empty or loading, otherwise the adapter
     * header.
     */
    private void updatePushInfoVisibility() {
        if (pushInfoView.getVisibility() != View.VISIBLE) {
            hidePushInfo();
            return;
        }

        if (emptyLayout.getVisibility() == View.VISIBLE) {
            if (pushInfoView.getParent() != emptyLayout) {
                // A view can have only one parent, so it is removed from the old one before being
                // added to the new one.
                ViewUtils.removeFromParent(pushInfoView);
                emptyLayout.addView(pushInfoView);
            }
        } else {
            if (pushInfoView.getParent() != recyclerView) {
                ViewUtils.removeFromParent(pushInfoView);
                // hasHeader prevents duplicate headers. The scroll is posted so it runs after the
                // adapter has laid out the new header, bringing it into view.
                if (!adapter.hasHeader(pushInfoView)) {
                    adapter.addHeader(pushInfoView);
                    // 添加头部后滚动到顶部
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
            }
        }
    }

    private void hidePushInfo() {
        // Clears both possible parents, because the slot may sit in either the adapter header or
        // emptyLayout.
        if (adapter.hasHeader(pushInfoView)) {
            adapter.removeHeader(pushInfoView);
        }
        emptyLayout.removeView(pushInfoView);
    }

    private void showRecommendBook(final BookInfo bookInfo) {
        // Null name or abstract fields are shown as empty text.
        String title = bookInfo.bookName == null ? "" : bookInfo.bookName;
        String abstraction = bookInfo.abstraction == null ? "" : bookInfo.abstraction;

        ImageLoader.load(pushBookImage, bookInfo.thumbUrl);
        pushBookTitle.setText(title);
        pushBookAbstract.setText(abstraction);

        pushInfoLayout.setVisibility(View.GONE);
        pushBookLayout.setVisibility(View.VISIBLE);
        pushBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRecorder recorder = new PageRecorder("bookshelf", "message", "detail", getPageRecorder())
                        .addParam("type", "recommend")
                        .addParam("parent_type", "novel")
                        .addParam("parent_id", bookInfo.bookId);
                ReaderNavigator.openBookDetail(getActivity(), bookInfo.bookId, recorder);
                EventReporter.report("click", recorder);
            }
        });

        // Set VISIBLE before the caller runs updatePushInfoVisibility, which would otherwise
        // detach the slot.
        pushInfoView.setVisibility(View.VISIBLE);

        // 设置曝光统计
        impressionTracker.reset();
        // The book layout is passed as the impression item, so its view class must implement
        // ImpressionItem or this cast throws ClassCastException.
        impressionTracker.bindItem(bookInfo, (ImpressionItem) pushBookLayout);
    }

    private void showPushInfoText(final PushInfo pushInfo) {
        pushInfoText.setText(pushInfo.text);

        pushBookLayout.setVisibility(View.GONE);
        pushInfoLayout.setVisibility(View.VISIBLE);

        pushInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRecorder recorder = new PageRecorder("bookshelf", "message", "detail", getPageRecorder());
                recorder.addParam("type", "update");
                recorder.addParam("parent_type", "novel");

                ReaderNavigator.openUrl(getActivity(), pushInfo.url, recorder);
                Logger2.debug("=== push info click ===");
                // Tells the manager about the click after opening the URL, which may change what
                // skipPushInfo or getPushInfo return later.
                pushInfoManager.onPushInfoClick();

                EventReporter.report("click", recorder);
            }
        });

        pushInfoView.setVisibility(View.VISIBLE);
    }

    private void showFreeAdCountdown(long time, boolean finish) {
        // getResources throws IllegalStateException when the fragment is not attached; the catch
        // logs that and any other failure instead of crashing the receiver.
        try {
            pushBookLayout.setVisibility(View.GONE);
            pushInfoLayout.setVisibility(View.VISIBLE);
            pushInfoView.setVisibility(View.VISIBLE);
            // The slot is inserted only when it is not already a header, so repeated countdown
            // ticks do not reparent it.
            if (adapter != null && !adapter.hasHeader(pushInfoView)) {
                updatePushInfoVisibility();
            }

            if (finish) {
                pushInfoText.setText(getResources().getString(R.string.free_ad_finish));
            } else {
                pushInfoText.setText(String.format(getResources().getString(R.string.free_zoom_left_time), TimeUtils.formatDuration(time, true)));
            }

            // A finish call installs the listener but leaves pushType unchanged, so a later
            // countdown installs it again and then sets 3.
            if (pushType == 3) {
                return;
            }

            pushInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderNavigator.openPrivilegePage(getContext(), ReportHelper.getParentRecorder(getActivity()));
                    // 埋点
                    PageRecorder recorder = new PageRecorder("bookshelf", "message", "free", getPageRecorder());
                    recorder.addParam("type", "free");
                    EventReporter.report("click", recorder);
                }
            });
            if (!finish) {
                pushType = 3;
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    private boolean isSyncExpired() {
        // 30min 过期
        return lastSyncTime + 30 * 60 * 1000 < System.currentTimeMillis();
    }

    private boolean isEditMode() {
        // Edit mode is exactly "the delete bar is attached"; addBottomDeleteView and
        // removeBottomDeleteView are the only places that change it.
        return bottomDeleteView != null && bottomDeleteView.getParent() != null;
    }

    private int getSelectedCount() {
        if (adapter == null) {
            return 0;
        }
        int count = 0;
        // Counts only data items; pushInfoView as a header is not part of getDataCount.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.getItem(i).selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns null only when there is no adapter. first holds the per-book report maps with
     * 1-based rank, and second holds the selected book ids in grid order.
     */
    private Pair<ArrayList<Map<String, Serializable>>, List<String>> collectSelected() {
        List<String> selectedList = new ArrayList<>();
        ArrayList<Map<String, Serializable>> reportItems = new ArrayList<>();
        if (adapter == null) {
            return null;
        }
        for (int i = 0; i < adapter.getDataCount(); i++) {
            BookshelfItem item = adapter.getItem(i);
            if (item.selected) {
                selectedList.add(item.model.getBookId());
                HashMap<String, Serializable> reportItem = new HashMap<>();
                reportItem.put("parent_type", "novel");
                reportItem.put("parent_id", item.model.getBookId());
                reportItem.put("rank", i + 1);
                reportItems.add(reportItem);
            }
        }
        return Pair.create(reportItems, selectedList);
    }

    private void setAllSelected(boolean allSelected) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getDataCount(); i++) {
            adapter.getItem(i).selected = allSelected;
        }
    }

    /**
     * For example, 2 of 5 books selected enables the bar and shows the delete label followed by
     * "(2)". Zero selected disables it and shows the plain label. The select-all button reads
     * "cancel" only when every book is selected.
     */
    private void updateBottomDelete(int selectedCount) {
        if (bottomDeleteView == null) {
            return;
        }

        TextView deleteText = bottomDeleteView.findViewById(R.id.delete);
        if (selectedCount <= 0) {
            bottomDeleteView.setEnabled(false);
            deleteText.setEnabled(false);
            deleteText.setText(R.string.delete);
        } else {
            bottomDeleteView.setEnabled(true);
            deleteText.setEnabled(true);
            deleteText.setText(String.format("%s(%s)", getString(R.string.delete), selectedCount));
        }

        // When both counts are 0, this is true, so the button reads "cancel".
        allSelected = (selectedCount == adapter.getDataCount());
        selectOrCancelView.setText(allSelected ? R.string.cancel : R.string.select_all);
    }


    private void removeBottomDeleteView() {
        if (bottomBarContainer == null || bottomDeleteView == null) {
            return;
        }
        if (bottomDeleteView.getParent() == bottomBarContainer) {
            bottomBarContainer.removeView(bottomDeleteView);
        }
    }

    /**
     * Finds the container on first use and inflates the bar once; it silently does nothing when
     * the activity or container is missing.
     */
    private void addBottomDeleteView() {
        if (getActivity() == null) {
            return;
        }

        if (bottomBarContainer == null) {
            bottomBarContainer = getActivity().findViewById(R.id.main_bottom_bar_container);
        }
        if (bottomBarContainer == null) {
            return;
        }

        if (bottomDeleteView == null) {
            bottomDeleteView = getLayoutInflater()
                    .inflate(R.layout.fragment_bookshelf_bottom_delete, bottomBarContainer, false);
            bottomDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is read when the bar is tapped, not when edit mode starts, so
                    // later toggles are included. The delete runs only after the dialog is
                    // confirmed.
                    final Pair<ArrayList<Map<String, Serializable>>, List<String>> selected = collectSelected();
                    if (selected == null) {
                        return;
                    }
                    final List<String> bookIds = selected.second;

                    new ConfirmDialogBuilder(getContext())
                            .setMessageRes(R.string.confirm_delete_books)
                            .setConfirmButtonRes(R.string.dialog_confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reportDelete(selected.first);
                                    deleteBooks(bookIds);
                                }
                            })
                            .setCancelTextRes(R.string.dialog_negative)
                            .show();
                }
            });
        }
        // Reached only from onItemLongPress, which returns early in edit mode, so the bar has no
        // parent here and addView does not throw.
        bottomBarContainer.addView(bottomDeleteView);
    }

    private void deleteBooks(final List<String> bookIds) {
        // The blocking dialog is dismissed in doFinally for both success and failure.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setMessage("删除中……");
        dialog.show();

        BookshelfManager.getInstance().removeFromBookshelf(UserManager.getInstance().getUserId(), bookIds)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        DensityUtils.dismissDialog(dialog);
                    }
                })
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("删除成功");
                        // Edit mode is left whether or not the removal succeeded; the toast tells
                        // which.
                        exitEditMode();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        exitEditMode();
                        ToastUtils.showToast("删除失败");
                        Logger2.error("删除书籍有错误 error - " + Log.getStackTraceString(throwable));
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors onAttach, so no listener callbacks or broadcasts reach a detached fragment.
        BookshelfManager.getInstance().removeListener(this);
        AppUtils.unregisterReceivers(receiver);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves edit mode and consumes the event; only outside edit mode does it go to
        // the default handling.
        if (isEditMode()) {
            exitEditMode();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void showBookshelf(List<BookshelfModel> bookshelfList) {
        // An empty result is shown through showEmpty, which also clears the adapter data.
        if (bookshelfList.isEmpty()) {
            showEmpty();
        } else {
            adapter.setData(bookshelfList);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Attaches the adapter on the first successful data, whether it arrived from onResume
            // or from a listener push.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
            updatePushInfoVisibility();
        }
    }

    private void showEmpty() {
        // Clearing the data keeps adapter.isEmpty true, so the next onResume reloads.
        adapter.setData(Collections.<BookshelfModel>emptyList());
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        ImageView imageView = emptyLayout.findViewById(R.id.image);
        TextView textView = emptyLayout.findViewById(R.id.text);
        imageView.setImageResource(R.drawable.empty);
        textView.setText(R.string.empty_bookshelf);
        textView.setVisibility(View.VISIBLE);
        // Moves the promo slot into emptyLayout if it is visible.
        updatePushInfoVisibility();
    }

    /**
     * Reuses emptyLayout with a loading drawable and hidden text. It does not touch the promo
     * slot.
     */
    private void showLoadingState() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        ImageView imageView = emptyLayout.findViewById(R.id.image);
        TextView textView = emptyLayout.findViewById(R.id.text);
        imageView.setImageDrawable(EmptyDrawables.getLoadingDrawable());
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onBookshelfChanged(@NonNull List<BookshelfModel> bookshelfList) {
        Logger2.info("收到书架更新通知");
        // A push may arrive before createContentView has built the adapter; it is ignored then.
        if (adapter != null) {
            showBookshelf(bookshelfList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending switch-back so it cannot fire after the fragment is destroyed.
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        ImpressionUtils.recycle(impressionTracker);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PageStatsManager.getInstance().onPageCreated("bookshelf");
    }

    private PageRecorder getPageRecorder() {
        // Builds the parent recorder for all bookshelf events from the current activity.
        return ReportHelper.getPageRecorder(getActivity(), "bookshelf");
    }
}
