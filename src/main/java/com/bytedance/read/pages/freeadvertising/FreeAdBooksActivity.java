/*
 * Screen listing the books from FreeAdBooksLoader in a RecyclerView, with a header that shows a
 * remaining time delivered by local broadcast. initViews builds the loader, the adapter and the
 * header, and registers a receiver that onDestroy unregisters; loadBooks then fills the list once.
 * The receiver updates the countdown only while isResumed is true, shows the finish message on the
 * finish action, and rescans shelf status after books are added to the shelf elsewhere. A scroll
 * listener shows the shadow under the title bar whenever the list is away from its top.
 */
package com.bytedance.read.pages.freeadvertising;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.util.TimeUtils;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.CommonTitleBar;
import com.bytedance.read.widget.decoration.DividerItemDecoration2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class FreeAdBooksActivity extends AbsActivity {

    private RecyclerView recyclerView;
    private CommonTitleBar titleBar;
    private FreeAdBooksAdapter adapter;
    private FreeAdBooksLoader bookLoader;
    /**
     * True from onResume until onStop. While it is false, countdown broadcasts are ignored, so the
     * header may show an old time until the next broadcast.
     */
    private boolean isResumed;
    private TextView leftTimeText;
    private View shadowView;
    private ViewGroup headerView;

    /**
     * Reads views that initViews assigns, which is why each branch checks them for null.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the three actions registered in initViews are expected; any other action
            // matches no case and is ignored.
            switch (action) {
                case "action_iblt_change":
                    if (!isResumed) {
                        return;
                    }
                    // A missing left_time extra gives 0, which TimeUtils.formatDuration formats
                    // into the left_time string.
                    long timeLeft = intent.getLongExtra("left_time", 0);
                    if (leftTimeText != null) {
                        leftTimeText.setText(String.format(getResources().getString(R.string.left_time), TimeUtils.formatDuration(timeLeft, true)));
                    }
                    break;
                case "action_iblt_finish":
                    // Unlike the countdown, this case is not gated by isResumed, so the text, the
                    // toast and the rebroadcast as action_iblt_just_finish happen even when the
                    // screen is stopped.
                    AppUtils.sendLocalBroadcast(new Intent("action_iblt_just_finish"));
                    String description = getResources().getString(R.string.free_ad_finish);
                    if (leftTimeText != null) {
                        leftTimeText.setText(description);
                    }
                    ToastUtils.showToast(description);
                    break;
                case "action_add_shelf_success":
                    // Adds made by this screen's own rows carry in_free_zoom true and have already
                    // updated their button. Only adds from elsewhere trigger a rescan of every
                    // loaded book on an IO thread, followed by a full refresh on the main thread.
                    boolean isBookshelfPage = intent.getBooleanExtra("in_free_zoom", false);
                    if (bookLoader != null && !isBookshelfPage) {
                        // 更新数据源，标记书架状态
                        bookLoader.markBookshelfStatus(adapter)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.bytedance.read.pages.freeadvertising.FreeAdBooksActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.freeadvertising.FreeAdBooksActivity", "onCreate",
                true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_advertising);
        initViews();
        // Must come after initViews, because loadBooks uses the loader and adapter created there.
        loadBooks();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.freeadvertising.FreeAdBooksActivity", "onCreate",
                false);
    }

    private void initViews() {
        bookLoader = new FreeAdBooksLoader();
        adapter = new FreeAdBooksAdapter();
        titleBar = findViewById(R.id.ctb_book_detail_title);
        titleBar.getmLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                finish();
            }
        });
        shadowView = findViewById(R.id.view_shadow_under_title_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppUtils.getApplication(), LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.rl_free_books_layout);
        recyclerView.setLayoutManager(layoutManager);
        // Inflated against the RecyclerView but not attached to it, so it gets list layout params;
        // the adapter then holds it as the header.
        headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_inspires_book_layout_header, recyclerView, false);
        leftTimeText = headerView.findViewById(R.id.tv_inspires_left_time);
        adapter.addHeaderView(headerView);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(this, 1);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.vertical_divider_transparent_25));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // Registered once per activity instance; onDestroy releases it.
        AppUtils.registerReceiver2(broadcastReceiver,
                "action_iblt_change",
                "action_iblt_finish",
                "action_add_shelf_success");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(-1) is true once the content has moved away from the top, so
                // the shadow appears only after scrolling.
                if (recyclerView.canScrollVertically(-1)) {
                    shadowView.setVisibility(View.VISIBLE);
                } else {
                    shadowView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One-shot load. On success it replaces the adapter data; on failure it only toasts and logs,
     * which leaves just the header.
     */
    private void loadBooks() {
        bookLoader.loadBooks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookInfoModel>>() {
                    @Override
                    public void accept(List<BookInfoModel> bookInfoModels) throws Exception {
                        adapter.setData(bookInfoModels);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast("加载失败");
                        Logger2.debug("加载激励书籍异常：%1s", throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onResume() {
        PageInstrumentation.onAction("com.bytedance.read.pages.freeadvertising.FreeAdBooksActivity", "onResume");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.freeadvertising.FreeAdBooksActivity", "onResume",
                true);
        super.onResume();
        isResumed = true;
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.freeadvertising.FreeAdBooksActivity", "onResume",
                false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so countdown updates still arrive while the
        // screen is paused but visible.
        isResumed = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.freeadvertising.FreeAdBooksActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceivers(broadcastReceiver);
    }
}
