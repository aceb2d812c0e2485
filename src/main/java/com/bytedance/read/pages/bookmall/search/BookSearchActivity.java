/*
 * Search screen that shows one of three content views at a time in a single container. Popular
 * hot-word tags show while the box is empty, keyword suggestions while typing, and a paged result
 * list after a search. Text changes, the keyboard search action and item clicks (routed through
 * onItemClick by a numeric type) all call a shared SearchModel, whose observables deliver on the
 * main thread. currentState records the view on screen, so the show methods rebuild the container
 * only on a change; each view and its adapter are built lazily once and reused. Fresh searches
 * call resetPage and replace earlier rows, while reaching the bottom of the list asks for a
 * cumulative batch, and isSearching plus searchDisposable keep requests from overlapping.
 */
package com.bytedance.read.pages.bookmall.search;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.base.transition.ActivityAnimType;
import com.bytedance.read.pages.bookmall.search.adapter.MatchingAdapter;
import com.bytedance.read.pages.bookmall.search.adapter.PopularTagAdapter;
import com.bytedance.read.pages.bookmall.search.adapter.SearchResultAdapter;
import com.bytedance.read.pages.bookmall.search.data.HotWordResult;
import com.bytedance.read.pages.bookmall.search.data.SearchResult;
import com.bytedance.read.pages.bookmall.search.data.SuggestResult;
import com.bytedance.read.pages.bookmall.search.model.SearchModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.StayPageRecorder;
import com.bytedance.read.util.KeyboardUtil;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.widget.decoration.DividerItemDecoration2;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BookSearchActivity extends AbsActivity implements SearchItemClickListener{

    private EditText searchBar;
    private ImageView clearButton;
    private SearchModel searchModel;
    private PopularTagAdapter popularAdapter;
    private MatchingAdapter matchingAdapter;
    private SearchResultAdapter resultAdapter;
    private FrameLayout resultContainer;
    private RecyclerView recyclerView;
    private View popularSearchView;
    private View matchingView;
    private View resultView;
    private View networkErrorView;

    private long lastInputTime = 0;
    private int lastVisiblePosition;  // 当前最后一条完全可见的item的位置
    private boolean autoSearchEnabled = true;  // 编辑框变化时是否允许自动查询
    /**
     * Cleared by both the success and the error callbacks. While it is set, further
     * cumulative loadSearchResults calls are dropped, not queued.
     */
    private boolean isSearching = false;  // 是否正在进行查询，防止多次重复查询
    /**
     * Kept so that a fresh search can dispose the request still pending.
     */
    private Disposable searchDisposable;
    /**
     * Either empty, "active", "hot" or "auto". It is passed to the result adapter and added to
     * result-click reports.
     */
    private String searchSource = "";
    /**
     * Either empty, "tag", "matching" or "result". The show methods compare against it to skip
     * rebuilding a view already on screen.
     */
    private String currentState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.bytedance.read.pages.bookmall.search.BookSearchActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.bookmall.search.BookSearchActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);
        searchModel = new SearchModel();
        // Inflated once with no parent, so showNetworkError and the search callback can add and
        // remove the same instance from resultContainer.
        networkErrorView = LayoutInflater.from(this).inflate(R.layout.layout_network_error, null);
        TextView networkErrorText = networkErrorView.findViewById(R.id.tv_network_error_text);
        networkErrorText.setText(getResources().getString(R.string.network_unavailable_retry));
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                Logger2.info("popular search again");
                // Retries the current text as a fresh list. The page is reset first.
                searchModel.resetPage();
                loadSearchResults(searchBar.getText().toString(), false);
            }
        });
        resultContainer = findViewById(R.id.fl_search_result);
        searchBar = findViewById(R.id.et_search_bar);
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box hides the clear button and returns to hot words. Any other text
                // shows the button and may switch to suggestions.
                if (editable.toString().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                    loadHotWords();
                    showPopularSearches();
                } else {
                    clearButton.setVisibility(View.VISIBLE);

                    // autoSearchEnabled is false while onItemClick fills the box itself, so that
                    // setText does not request suggestions or switch to the matching view.
                    if (System.currentTimeMillis() - lastInputTime >= 300 && autoSearchEnabled) {
                        Logger2.info("发起联想词请求");
                        loadSuggestions(editable.toString());
                        showMatching();
                    }
                }
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchBar.getText().toString().equals(":testcrash") || searchBar.getText().toString().equals("：testcrash")) {
                        // 输入测试指令时主动触发崩溃
                        String crashMsg = null;
                        Logger2.error("%d", crashMsg.length());
                        return true;
                    }
                    // Remembered so that clicks on the results are reported with how this search
                    // was started.
                    searchSource = "active";
                    // resetPage comes before a non-cumulative load, so the request starts from the
                    // first page and the reply replaces the old rows.
                    searchModel.resetPage();
                    loadSearchResults(searchBar.getText().toString(), false);
                    showSearchResult();
                    PageRecorder recorder = new PageRecorder("store", "search",
                            "result", getPageRecorder());
                    recorder.addParam("type", "active").addParam("string",
                            searchBar.getText().toString());
                    EventReporter.report("click", recorder);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_back).setOnClickListener((view)->{
            ClickInstrumentation.onClick(view);
            ActivityAnimType.NO_ANIM.finish(getActivity());
        });
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener((view)->{
            ClickInstrumentation.onClick(view);
            searchBar.setText("");
        });
        // Must run before loadHotWords, because building the popular view creates popularAdapter,
        // which the hot-word callback reads.
        showPopularSearches();
        loadHotWords();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.bookmall.search.BookSearchActivity", "onCreate", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the time spent on the page each time the activity pauses.
        EventReporter.report("stay", new StayPageRecorder("store", getPageStayTime(), getPageRecorder()));
    }

    /*
     * 获取热词数据
     */
    private void loadHotWords() {
        searchModel.getHotWords().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HotWordResult>() {
                    @Override
                    public void accept(HotWordResult hotWordResult) throws Exception {
                        // Drops results older than the data the adapter already shows. For
                        // example, a reply stamped 100 that arrives after one stamped 120 was
                        // applied is ignored, while equal stamps are applied.
                        if (hotWordResult.timestamp < popularAdapter.getDataTime()) {
                            Logger2.warn("忽略本次热词换一换结果，因为数据已经滞后了");
                        } else {
                            popularAdapter.setData(hotWordResult);
                            popularSearchView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.info("获取热词失败，失败信息：%1s",
                                throwable.getMessage());
                        // popularSearchView is built lazily by getPopularSearchView, so it is
                        // checked before being hidden when the request fails.
                        if (popularSearchView != null) {
                            popularSearchView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void showNetworkError() {
        // A view can have only one parent, so a second error while the view is already shown
        // becomes a no-op here.
        if (networkErrorView.getParent() == resultContainer) {
            return;
        }
        // Added on top of whatever content is in the container rather than replacing it. The next
        // successful search reply removes it again.
        resultContainer.addView(networkErrorView);
    }

    /*
     * 获取联想词数据
     */
    private void loadSuggestions(String keyword) {
        searchModel.getSuggestions(keyword).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SuggestResult>() {
                    @Override
                    public void accept(SuggestResult suggestResult) throws Exception {
                        // Applied only if the reply matches the text now in the box, so a slow
                        // reply for an older prefix cannot overwrite newer suggestions. For
                        // example, after typing "ab" and then "abc", a late reply for "ab" is
                        // ignored.
                        if (!StringUtils.isEmpty(suggestResult.keyword)
                                && suggestResult.keyword.equals(searchBar.getText().toString())) {
                            matchingAdapter.setData(suggestResult.items);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.info("获取联想词失败，失败信息：%1s",
                                throwable.getMessage());
                    }
                });
    }

    /*
     * 根据关键词获取搜索结果
     */
    private void loadSearchResults(String keyword, boolean cumulative) {
        // Next-page requests are dropped while any search is running. A fresh search goes ahead
        // and cancels the pending one below.
        if (isSearching && cumulative) {
            return;
        }
        // A fresh search replaces a pending one, whose answer would otherwise move the page and
        // clear isSearching.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        isSearching = true;
        searchDisposable = searchModel.getSearchResult(keyword).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchResult>() {
                    @Override
                    public void accept(SearchResult searchResult) throws Exception {
                        // Any network error view goes away on every successful reply, even one
                        // ignored below as stale.
                        resultContainer.removeView(networkErrorView);
                        // Replies for text no longer in the box are ignored, but they still clear
                        // isSearching below.
                        if (!StringUtils.isEmpty(searchResult.keyword)
                            && searchResult.keyword.equals(searchBar.getText().toString())) {
                            // An empty first page switches to the no-result view with
                            // recommendations. An empty later page falls through to appendData and
                            // adds nothing.
                            if (searchModel.isFirstPage() && (searchResult.items == null || searchResult.items.isEmpty())) {
                                showContentView(getNoResultView());
                                // 无结果页不对应任何已记录的状态，清空后才能再切换到其他视图
                                currentState = "";
                                loadHotWords();
                            } else {
                                // A fresh search drops the earlier rows, while a cumulative load
                                // appends below them.
                                if (!cumulative) {
                                    resultAdapter.clear();
                                }
                                resultAdapter.setKeyword(keyword);
                                resultAdapter.setSearchSource(searchSource);
                                resultAdapter.appendData(searchResult.items);
                            }
                        }
                        isSearching = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Cleared on error too, so that a later scroll to the bottom can try
                        // again.
                        isSearching = false;
                        Logger2.info("getSearchResult error: " + throwable.getMessage());
                        showNetworkError();
                    }
                });
    }

    /**
     * Built once and reused both for popular tags and, through getNoResultView, as the no-result
     * view. Each call therefore restores the popular-searches title and hides the hint that
     * getNoResultView may have shown.
     */
    private View getPopularSearchView() {
        if (popularSearchView == null) {
            popularSearchView = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.layout_popular_searches, resultContainer, false);
            // The shared recyclerView field is overwritten by whichever view getter last built a
            // list.
            recyclerView = popularSearchView.findViewById(R.id.rv_tags);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getApplicationContext());
            // Wrapping flexbox rows let tags of different widths flow onto several lines.
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setAlignItems(AlignItems.FLEX_START);
            recyclerView.setLayoutManager(layoutManager);
            // Starts without data; loadHotWords fills it.
            popularAdapter = new PopularTagAdapter(null,
                    BookSearchActivity.this);
            recyclerView.setAdapter(popularAdapter);
            popularSearchView.findViewById(R.id.cl_change_layout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClickInstrumentation.onClick(view);
                            animateChangeIcon();
                            EventReporter.report("click", new PageRecorder("store", "search",
                                    "change", getPageRecorder()));
                            // Each tap fetches another batch of hot words. The timestamp check in
                            // loadHotWords keeps a late, older reply from replacing a newer one.
                            loadHotWords();
                        }
                    });
        }
        popularSearchView.setVisibility(View.VISIBLE);
        TextView title = popularSearchView.findViewById(R.id.tv_tag_title);
        title.setText(getResources().getString(R.string.popular_searches));
        View noResultHint = popularSearchView.findViewById(R.id.tv_no_result_hint);
        noResultHint.setVisibility(View.GONE);
        return popularSearchView;
    }

    private void animateChangeIcon() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(popularSearchView
                .findViewById(R.id.iv_change_icon), "rotation", 0f, 360f);
        // Turns the icon one full circle over 800 ms.
        objectAnimator.setDuration(800);
        objectAnimator.start();
    }

    /**
     * matchingAdapter exists only once this has run, and the suggestion reply writes to it.
     */
    private View getMatchingView() {
        if (matchingView == null) {
            recyclerView = new RecyclerView(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            matchingAdapter = new MatchingAdapter(null, this);
            recyclerView.setAdapter(matchingAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources()
                    .getDrawable(R.drawable.shape_divider_line));
            recyclerView.addItemDecoration(dividerItemDecoration);
            matchingView = recyclerView;
        }
        return matchingView;
    }

    private View getResultView() {
        if (resultView == null) {
            recyclerView = new RecyclerView(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(
                    AppUtils.getApplication(), 1);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(AppUtils.getApplication(),
                    R.drawable.vertical_divider_transparent_20));
            dividerItemDecoration.setDrawFirstDivider(true);
            dividerItemDecoration.setDrawLastDivider(true);
            recyclerView.addItemDecoration(dividerItemDecoration);
            resultAdapter = new SearchResultAdapter(null, this);
            recyclerView.setAdapter(resultAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                    super.onScrollStateChanged(recyclerView, state);
                    // When scrolling stops with the last fully visible position at or past the
                    // last item, the next batch is requested cumulatively. For example, with 20
                    // items a last position of 19 triggers a load and 18 does not. The
                    // visibleItemCount check matters for an empty list, where totalItemCount - 1
                    // is -1 and any position would pass.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    if (state == RecyclerView.SCROLL_STATE_IDLE) {
                        if (visibleItemCount > 0 && lastVisiblePosition >= totalItemCount - 1) {
                            Logger2.info("已滑动到底部");
                            loadSearchResults(searchBar.getText().toString(), true);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Updated on every scroll step. findLastCompletelyVisibleItemPosition gives -1
                    // when no item is fully visible.
                    lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                }
            });
            resultView = recyclerView;
            resultView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Results are cleared whenever the list leaves the window, as when
                    // showContentView swaps in another view, so returning to results starts empty.
                    resultAdapter.clear();
                }
            });
        }
        return resultView;
    }

    /**
     * Reuses the popular-search view, retitled and with a hint that names the current text.
     */
    private View getNoResultView() {
        View noResultView = getPopularSearchView();
        TextView title = noResultView.findViewById(R.id.tv_tag_title);
        title.setText(getResources().getString(R.string.recommend));
        TextView noResultHint = noResultView.findViewById(R.id.tv_no_result_hint);
        noResultHint.setVisibility(View.VISIBLE);
        noResultHint.setText(String.format(getResources().getString(R.string.have_no_result),
                searchBar.getText().toString()));
        return noResultView;
    }

    /**
     * The container holds one content view at a time. removeAllViews also detaches the network
     * error view and, for the result list, fires its detach listener, which clears the results.
     */
    private void showContentView(View view) {
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).getAdapter();
        }
        resultContainer.removeAllViews();
        resultContainer.addView(view);
    }

    /**
     * Type 100 is a popular tag, 101 a suggestion and 102 a search result, matching the adapter
     * each case reads from. position is an index into that adapter.
     */
    @Override
    public void onItemClick(int type, int position) {
        String keyword;
        switch (type) {
            case 100:
                // A hot word of type 1 opens its book's detail page directly. Any other hot word
                // runs a search for its word.
                if (((HotWordResult.HotWordItem) popularAdapter.getItem(position)).type == 1) {
                    PageRecorder recorder = new PageRecorder("store", "search",
                            "detail", getPageRecorder());
                    recorder.addParam("parent_id", ((HotWordResult.HotWordItem) popularAdapter.getItem(position)).bookId)
                            .addParam("rank", position+1)
                            .addParam("type", "")
                            .addParam("string", searchBar.getText().toString())
                            .addParam("parent_type", "novel");
                    ReaderNavigator.openBookDetail(getActivity(), ((HotWordResult.HotWordItem) popularAdapter.getItem(position)).bookId, recorder);
                } else {
                    keyword = ((HotWordResult.HotWordItem) popularAdapter.getItem(position)).word;
                    // Suggestions are switched off around setText so that filling the box does not
                    // trigger them, and the cursor is moved to the end of the word. searchSource
                    // is read in the result callback rather than when the request is made, so
                    // setting it after loadSearchResults still tags these results.
                    autoSearchEnabled = false;
                    searchBar.setText(keyword);
                    searchBar.setSelection(keyword.length());
                    searchModel.resetPage();
                    loadSearchResults(keyword, false);
                    showSearchResult();
                    autoSearchEnabled = true;
                    searchSource = "hot";
                }

                break;
            case 101:
                // Same flow as a hot-word search, tagged "auto".
                keyword = ((SuggestResult.SuggestItem) matchingAdapter.getItem(position)).word;
                autoSearchEnabled = false;
                searchBar.setText(keyword);
                searchBar.setSelection(keyword.length());
                searchModel.resetPage();
                loadSearchResults(keyword, false);
                showSearchResult();
                autoSearchEnabled = true;
                searchSource = "auto";
                break;
            case 102:
                // Reports the tap with the search source and 1-based rank before opening the
                // book's detail page.
                PageRecorder recorder = new PageRecorder("store", "search",
                    "detail", getPageRecorder());
                recorder.addParam("parent_type", "novel")
                        .addParam("parent_id", ((SearchResult.SearchResultItem) resultAdapter.getItem(position)).bookId)
                        .addParam("rank", position+1)
                        .addParam("type", searchSource)
                        .addParam("string", searchBar.getText().toString());
                EventReporter.report("click", recorder);
                ReaderNavigator.openBookDetail(getActivity(), ((SearchResult.SearchResultItem) resultAdapter.getItem(position)).bookId, recorder);
                break;
        }
    }

    /**
     * Rebuilds the container only when the state changes.
     */
    private void showPopularSearches() {
        if (!"tag".equals(currentState)) {
            currentState = "tag";
            View contentView = getPopularSearchView();
            showContentView(contentView);
        }
    }

    private void showMatching() {
        if (!"matching".equals(currentState)) {
            currentState = "matching";
            View contentView = getMatchingView();
            showContentView(contentView);
        }
    }

    private void showSearchResult() {
        if (!"result".equals(currentState)) {
            currentState = "result";
            // Hides the keyboard so the result list is not covered.
            KeyboardUtil.hideKeyboard(this);
            View contentView = getResultView();
            showContentView(contentView);
        }
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.bytedance.read.pages.bookmall.search.BookSearchActivity", "onResume");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.bookmall.search.BookSearchActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.bookmall.search.BookSearchActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.bookmall.search.BookSearchActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
