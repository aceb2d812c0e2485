/*
 * Shows the book mall list by loading cells through BookMallRepository and switching between
 * loading, content and error views. A reload starts on pull-to-refresh, on a tap on the error
 * view, on resume while the list is empty, and on two broadcast actions. loadData is the single
 * entry point; it lets one request run at a time through loadDisposable and hands each emitted
 * list to the adapter. When the stream ends, doFinally stops the spinner, attaches the adapter on
 * first load and shows the content. The host activity is told of a successful load if it
 * implements MainCallback.
 */
package com.bytedance.read.pages.bookmall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.base.AutoUnregisterReceiver;
import com.bytedance.read.base.i.CollectionUtils;
import com.bytedance.read.base.i.DensityUtils;
import com.bytedance.read.base.i.Logger2;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.main.MainCallback;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.PageStatsManager;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ScreenUtils;
import com.bytedance.read.util.ToastUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BookMallFragment extends AbsFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View shadowView;
    private View loadingView;
    private View errorLayout;
    private BookMallAdapter adapter;
    private Disposable loadDisposable;
    /**
     * Listens for two actions. A forced refresh scrolls to the top, shows the spinner and reloads
     * from the network. A gender change reloads from the network without touching the spinner.
     * Both return early while the needed views are not yet created.
     */
    @NonNull
    private final AutoUnregisterReceiver refreshReceiver = new AutoUnregisterReceiver("action_refresh_force",
            "action_reading_user_gender_update") {
        @Override
        public void onAction(@NonNull Context context, @NonNull Intent intent, @NonNull String action) {
            if ("action_refresh_force".equals(action)) {
                if (recyclerView == null || refreshLayout == null) {
                    return;
                }
                recyclerView.scrollToPosition(0);
                refreshLayout.setRefreshing(true);
                loadData(true);
            } else if ("action_reading_user_gender_update".equals(action)) {
                Logger2.debug("性别发生改变，重新触发书城请求, interest = %s",
                        UserManager.getInstance().getGender());
                if (recyclerView == null || loadingView == null) {
                    return;
                }
                loadData(true);
            }
        }
    };

    /**
     * Set in onAttach only when the host activity implements MainCallback; otherwise it stays
     * null, hence the null check before use.
     */
    private MainCallback mainCallback = null;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_book_mall, container, false);
        // Top padding equals the status bar height, so the layout starts below it.
        view.setPadding(0, ScreenUtils.getStatusBarHeight(container.getContext()), 0, 0);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        shadowView = view.findViewById(R.id.shadow);
        loadingView = view.findViewById(R.id.loading);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        errorLayout = view.findViewById(R.id.book_mall_error_layout);
        adapter = new BookMallAdapter();
        final TextView searchHint = view.findViewById(R.id.search_hint);

        //搜索框的圆角背景
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.color_F5F5F5));
        //圆角为6dp
        drawable.setCornerRadius(DensityUtils.dip2px(AppUtils.getApplication(), 6.0F));
        searchHint.setBackground(drawable);
        searchHint.setText(R.string.search_hint);
        //监听点击上方的搜索栏
        searchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ClickInstrumentation.onClick(view);
                //上报搜索点击事件并打开搜索页
                EventReporter.onEvent("click", new PageRecorder("store", "search", "main",
                        ReportHelper.getRecorder(view, "store")));
                ReaderNavigator.openSearch(getActivity(),
                        ReportHelper.getRecorder((Object) getActivity()));
            }
        });
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.color_303030));
        // A pull-down always bypasses the cache, because forceRefresh is true.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        //设置监听器检测recyclerview滑动情况
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //列表没有滚动到顶部时显示顶部阴影
                if (recyclerView.canScrollVertically(-1)) {
                    shadowView.setVisibility(View.VISIBLE);
                }else{
                    shadowView.setVisibility(View.GONE);
                }
            }
        });

        //显示错误提示
        ((TextView) errorLayout.findViewById(R.id.tv_network_error_text)).setText(getResources().getString(R.string.error_hint1));
        //点击错误界面重新加载
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Hides the error view first. loadData(false) may then show the loading view, and
                // it reads the cache before the network.
                errorLayout.setVisibility(View.GONE);
                loadData(false);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown yet, so returning to the page after a successful load
        // does not fetch again.
        if (adapter.getItemCount() == 0) {
            loadData(false);
        }
    }


    /**
     * With forceRefresh true, the cache is skipped and the list position is kept. With false,
     * cached cells may be emitted before network cells, and the list scrolls to the top after each
     * emission.
     */
    private void loadData(final boolean forceRefresh) {
        //列表还没有内容时先显示加载视图
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            showLoading();
        }


        // The loading view has already been shown by this point, so a call ignored here still
        // switches to it. The running request's doFinally switches back to the content.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            Logger2.debug("书城请求进行中，忽略本次请求　");
            return;
        }
        //页面统计
        PageStatsManager.getInstance().startPage("bookmall");
        loadDisposable = BookMallRepository.loadBookMall(forceRefresh)
                //切回主线程处理结果
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        //首次加载完成时设置adapter
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(adapter);
                        }
                        showContent();
                        PageStatsManager.getInstance().endPage("bookmall");
                        PageStatsManager.getInstance().commitPage("bookmall");
                    }
                }).subscribe(new Consumer<List<BookMallCellModel>>() {
                    @Override
                    public void accept(List<BookMallCellModel> list) throws Exception {
                        // Called once per emitted list: once for a forced load, and once or twice
                        // for a cached load.
                        handleCells(list);
                    }

                    public void handleCells(List<BookMallCellModel> list) {
                        // The repository turns every network failure into an empty list, so the
                        // else branch is the error path. The error view appears only when the
                        // adapter is empty; for example, a failed refresh after a cached list was
                        // shown gives only the toast.
                        if (!CollectionUtils.isEmpty(list)) {
                            adapter.setData(list);
                            Logger2.info("书城的size = %s，isForceRequest = %s, scrollY = %s"
                                    , list.size(), forceRefresh, recyclerView.getScrollY());
                            // Non-forced loads reset the position. Posting runs the scroll after
                            // the current main-thread work, once the new data has been handed to
                            // the adapter.
                            if (!forceRefresh) {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.scrollToPosition(0);
                                    }
                                });
                            }
                            if(mainCallback != null){
                                mainCallback.onBookMallLoaded();
                            }
                        } else {
                            ToastUtils.showToast("书城请求异常");
                            if (adapter.getItemCount() == 0) {
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshReceiver.unregister();
        // Disposing stops results from reaching the views of a destroyed fragment.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Only the list and the loading view are switched here; the error view is handled by
     * handleCells and by the error view's click.
     */
    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers the page name that loadData later uses with startPage, endPage and commitPage.
        PageStatsManager.getInstance().registerPage("bookmall");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof MainCallback){
            mainCallback = (MainCallback)activity;
        }
    }
}
