/*
 * Shows the books of one category received as a serializable "category" extra, with filter rows
 * above a paged list. onCreate wires up the title bar, error view, empty view and scroll listener,
 * then calls loadBooks. loadBooks asks CategoryRepository for books using the current filterParams
 * and, on the main thread, builds the filter section from the first successful response, sets or
 * appends books, and adds or removes an empty footer. The filter section sits inside a list
 * header; once the list scrolls past that header a summary bar appears, and tapping the bar moves
 * the section into a fixed wrapper above the list until the next scroll moves it back. The
 * loadingBooks flag allows only one request at a time.
 */
package com.bytedance.read.pages.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.common.utility.DimensionUtils;
import com.bytedance.read.R;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.recycler.HeaderFooterAdapter;
import com.bytedance.read.base.util.CollectionUtils;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.pages.category.adapter.CategoryBooksAdapter;
import com.bytedance.read.pages.category.api.CategoryRepository;
import com.bytedance.read.pages.category.api.model.BooksInfoModel;
import com.bytedance.read.pages.category.api.model.CategoriesModel;
import com.bytedance.read.widget.EmptyView;
import com.bytedance.read.widget.ShimmerLoadingFrameLayout;
import com.bytedance.read.widget.titlebar.TitleBar;
import com.bytedance.router.annotation.RouteUri;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RouteUri
public class CategoryDetailActivity extends AbsActivity {

    private TitleBar titleBar;
    private ShimmerLoadingFrameLayout loadingView;
    private RecyclerView booksList;
    private LinearLayout filterSection;
    private LinearLayout filterWrapper;
    private EmptyView emptyView;
    private View filterSummaryWrapper;
    private View errorView;
    private LinearLayout listContainer;

    private CategoryRepository repository;
    private CategoriesModel category;
    private CategoryBooksAdapter booksAdapter;
    private HeaderFooterAdapter wrappedAdapter;
    /**
     * Current filter choice per key ("book_status", "third_category", "tag", "sort_by"); it is
     * empty until the first response builds the filter rows.
     */
    private Map<String, BooksInfoModel.FilterRule.FilterTag> filterParams = new HashMap<>();
    /**
     * True while a fetch is in flight; loadBooks returns early while it is set.
     */
    private boolean loadingBooks = false;
    /**
     * Measured height of the list header; stays 0 until the first layout, and the summary-bar
     * check is skipped while it is 0.
     */
    private int listContainerHeight = 0;
    /**
     * True while filterSection sits in filterWrapper rather than in the list header.
     */
    private boolean filterCollapsed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.bytedance.read.pages.category.CategoryDetailActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.CategoryDetailActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        category = (CategoriesModel) getIntent().getSerializableExtra("category");
        // Without a category there is nothing to load, so the activity closes and ends the
        // onCreate trace before returning early.
        if (category == null) {
            Logger2.error("进入分类详情页竟然为空！");
            finishRightOut();
            ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.CategoryDetailActivity", "onCreate",
                    false);
            return;
        }
        titleBar = findViewById(R.id.category_detail_titlebar);
        titleBar.getTitleView().setText(category.name);
        titleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                finishRightOut();
            }
        });

        loadingView = findViewById(R.id.category_detail_loading);
        errorView = findViewById(R.id.category_detail_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Retries as a first load, so a second failure shows the error view again.
                loadBooks(false, true);
                errorView.setVisibility(View.GONE);
            }
        });

        emptyView = new EmptyView(this);
        // The top padding is half the bottom; at a density of 2.0, 42dp is 84px, giving 42px on
        // top and 84px below.
        int topBottomPadding = (int) DimensionUtils.dpToPx(this, 42.0F);
        emptyView.setPadding(0, topBottomPadding / 2, 0, topBottomPadding);
        emptyView.setEmptyText("暂无分类，试试别的组合吧");

        filterWrapper = findViewById(R.id.category_detail_filter_wrapper);
        // An empty listener still makes the wrapper clickable, so taps on it are consumed and do
        // not reach the list underneath.
        filterWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
            }
        });
        filterSummaryWrapper = findViewById(R.id.category_detail_filter_summary_wrapper);
        filterSummaryWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Hides the summary and moves filterSection out of the scrolling header into the
                // fixed wrapper; it is removed first because a view can have only one parent.
                v.setVisibility(View.GONE);
                if (!filterCollapsed) {
                    filterCollapsed = true;
                    listContainer.removeView(filterSection);
                    filterWrapper.addView(filterSection);
                }
            }
        });
        booksList = findViewById(R.id.category_detail_books);
        booksList.setLayoutManager(new LinearLayoutManager(CategoryDetailActivity.this));
        booksList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of vertical scroll since the last reset, held by this listener instance.
            private int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy += dy;
                // RecyclerView reports dy of 0 after a layout pass, such as a reload that scrolls
                // to the top, which restarts the count.
                if (dy == 0) {
                    totalDy = 0;
                }
                // Reaching the end asks for the next page; repeated callbacks at the bottom are
                // dropped by the loadingBooks guard.
                if (isAtBottom(recyclerView)) {
                    loadBooks(true, false);
                }
                // Any scroll puts the collapsed section back at index 0 of the header, above the
                // divider line.
                if (filterCollapsed) {
                    filterCollapsed = false;
                    filterWrapper.removeView(filterSection);
                    listContainer.addView(filterSection, 0);
                }
                if (listContainerHeight != 0) {
                    // With a 300px header, scrolling down 350px shows the summary bar, and
                    // scrolling back to 250px hides it.
                    if (totalDy > listContainerHeight) {
                        filterSummaryWrapper.setVisibility(View.VISIBLE);
                    } else {
                        filterSummaryWrapper.setVisibility(View.GONE);
                    }
                }
                // The shadow outline is drawn only while the list is scrolled away from its top.
                if (recyclerView.computeVerticalScrollOffset() > 0) {
                    findViewById(R.id.shadow).setBackgroundResource(R.drawable.outline);
                } else {
                    findViewById(R.id.shadow).setBackgroundResource(0);
                }
            }

            private boolean isAtBottom(RecyclerView recyclerView) {
                if (recyclerView == null) {
                    return false;
                }
                // Example: an extent of 800, an offset of 1200 and a range of 2000 gives 2000 >=
                // 2000, so the list is at its bottom; a list shorter than the view also counts as
                // at the bottom.
                return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
            }
        });
        booksAdapter = new CategoryBooksAdapter();
        booksAdapter.setCategory(category);
        wrappedAdapter = new HeaderFooterAdapter(booksAdapter);
        booksList.setAdapter(wrappedAdapter);

        repository = new CategoryRepository();
        loadBooks(false, true);
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.CategoryDetailActivity", "onCreate", false);
    }

    /**
     * Builds the filter rows only once, so filter rules in later responses are ignored. Each
     * non-empty list in the rule becomes a FilterTagLayout row in the order status, third
     * category, tag, sort. Each row's first tag is made active and stored as the default in
     * filterParams. Tapping a tag replaces that key, refreshes the summary and reloads from
     * scratch with append and isFirst both false.
     */
    private void addFilterSection(BooksInfoModel.FilterRule filterRule) {
        if (filterSection != null) {
            return;
        }
        filterSection = new LinearLayout(this);
        filterSection.setOrientation(LinearLayout.VERTICAL);
        filterSection.setPadding(0, (int) DimensionUtils.dpToPx(this, 7.0F), 0, (int) DimensionUtils.dpToPx(this, 10.0F));

        // Skipped when the rule has no book statuses, so that key stays absent from filterParams
        // and is sent as null.
        if (!CollectionUtils.isEmpty(filterRule.bookStatus)) {
            FilterTagLayout tagLayout = new FilterTagLayout(this);
            tagLayout.setItems(filterRule.bookStatus, true);
            tagLayout.setActiveItem(filterRule.bookStatus.get(0));
            filterParams.put("book_status", filterRule.bookStatus.get(0));
            tagLayout.setOnTagClickListener(new FilterTagLayout.OnTagClickListener() {
                @Override
                public void onTagClick(BooksInfoModel.FilterRule.FilterTag filterTag) {
                    filterParams.put("book_status", filterTag);
                    updateFilterSummary();
                    // Not a first load, so a failure here leaves the error view hidden.
                    loadBooks(false, false);
                }
            });
            filterSection.addView(tagLayout);
        }

        if (!CollectionUtils.isEmpty(filterRule.thirdCategory)) {
            FilterTagLayout tagLayout = new FilterTagLayout(this);
            tagLayout.setItems(filterRule.thirdCategory, true);
            tagLayout.setActiveItem(filterRule.thirdCategory.get(0));
            filterParams.put("third_category", filterRule.thirdCategory.get(0));
            tagLayout.setOnTagClickListener(new FilterTagLayout.OnTagClickListener() {
                @Override
                public void onTagClick(BooksInfoModel.FilterRule.FilterTag filterTag) {
                    filterParams.put("third_category", filterTag);
                    updateFilterSummary();
                    loadBooks(false, false);
                }
            });
            filterSection.addView(tagLayout);
        }

        if (!CollectionUtils.isEmpty(filterRule.tag)) {
            FilterTagLayout tagLayout = new FilterTagLayout(this);
            tagLayout.setItems(filterRule.tag, true);
            tagLayout.setActiveItem(filterRule.tag.get(0));
            filterParams.put("tag", filterRule.tag.get(0));
            tagLayout.setOnTagClickListener(new FilterTagLayout.OnTagClickListener() {
                @Override
                public void onTagClick(BooksInfoModel.FilterRule.FilterTag filterTag) {
                    filterParams.put("tag", filterTag);
                    updateFilterSummary();
                    loadBooks(false, false);
                }
            });
            filterSection.addView(tagLayout);
        }

        if (!CollectionUtils.isEmpty(filterRule.sortBy)) {
            FilterTagLayout tagLayout = new FilterTagLayout(this);
            tagLayout.setItems(filterRule.sortBy, true);
            tagLayout.setActiveItem(filterRule.sortBy.get(0));
            filterParams.put("sort_by", filterRule.sortBy.get(0));
            tagLayout.setOnTagClickListener(new FilterTagLayout.OnTagClickListener() {
                @Override
                public void onTagClick(BooksInfoModel.FilterRule.FilterTag filterTag) {
                    filterParams.put("sort_by", filterTag);
                    updateFilterSummary();
                    loadBooks(false, false);
                }
            });
            filterSection.addView(tagLayout);
        }

        // Fills the summary from the default tags just stored.
        updateFilterSummary();

        setupListContainer();
        // Index 0 places the rows above the divider line added in setupListContainer.
        listContainer.addView(filterSection, 0);
    }

    /**
     * Creates the header that holds the filter rows and a divider, and registers it on
     * wrappedAdapter, so wrappedAdapter must already exist.
     */
    private void setupListContainer() {
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        // Remembers the header height so the filter summary shows once the list scrolls past it
        listContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Returns early when the height is unchanged, so layout params are only rewritten
                // when the size actually changes.
                if (listContainerHeight == bottom - top) {
                    return;
                }
                // Fixes the layout height at the measured value, so moving filterSection out to
                // the wrapper does not shrink the header.
                listContainerHeight = bottom - top;
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp == null) {
                    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listContainerHeight));
                } else {
                    lp.height = listContainerHeight;
                }
            }
        });

        View line = new View(this);
        line.setBackgroundResource(R.color.color_E8E8E8);
        // A 1px divider between the filter rows and the book list.
        listContainer.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 20dp of space between the header and the first book row.
        listLp.bottomMargin = (int) DimensionUtils.dpToPx(this, 20.0F);
        listContainer.setLayoutParams(listLp);
        wrappedAdapter.addHeader(listContainer);
    }

    /**
     * Joins the chosen tag names in the order status, sort, tag, third category, skipping missing
     * keys and tags named "全部". For example, names "A", "全部", "B" for status, sort and tag give "A
     * · B".
     */
    private void updateFilterSummary() {
        List<String> filterDesc = new ArrayList<>();
        for (String key : new String[]{
                "book_status",
                "sort_by",
                "tag",
                "third_category"}) {
            BooksInfoModel.FilterRule.FilterTag filterTag = filterParams.get(key);
            if (filterTag != null && !"全部".equals(filterTag.name)) {
                filterDesc.add(filterTag.name);
            }
        }
        TextView filterSummaryValue = findViewById(R.id.category_detail_filter_summary);
        filterSummaryValue.setText(TextUtils.join(" · ", filterDesc));
    }

    /**
     * When append is true the results are added to the current list; otherwise the list is
     * replaced. When isFirst is true a failure shows the error view. Both flags are also passed to
     * the repository.
     */
    private void loadBooks(final boolean append, final boolean isFirst) {
        // The error view is hidden even when the call is then dropped by the loadingBooks guard.
        if (errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingBooks)
            return;
        loadingBooks = true;
        // Keys not yet in filterParams are passed as null, which applies to every key on the very
        // first request.
        repository.fetchBooks(category.id,
                filterParams.get("sort_by"),
                filterParams.get("third_category"),
                filterParams.get("book_status"),
                filterParams.get("tag"),
                append, isFirst)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BooksInfoModel>() {
                    @Override
                    public void accept(BooksInfoModel booksInfoModel) throws Exception {
                        // The flag is cleared first so the next scroll or tag tap can start a new
                        // fetch.
                        loadingBooks = false;
                        loadingView.setVisibility(View.GONE);
                        if (booksList.getVisibility() != View.VISIBLE) {
                            booksList.setVisibility(View.VISIBLE);
                        }
                        // Only the first successful response builds the filter rows; later calls
                        // return at once.
                        addFilterSection(booksInfoModel.filterRule);
                        if (append) {
                            booksAdapter.appendBooks(booksInfoModel.bookList);
                        } else {
                            booksAdapter.setBooks(booksInfoModel.bookList);
                            // A replaced list jumps back to the top.
                            booksList.scrollToPosition(0);
                        }
                        // The empty footer follows the books adapter's count: it is added when the
                        // count is 0 and removed once books arrive.
                        if (booksAdapter.getItemCount() == 0) {
                            wrappedAdapter.addFooter(emptyView);
                        } else {
                            wrappedAdapter.removeFooter(emptyView);
                        }

                        // The notify goes to the wrapper because header and footer changes pass
                        // through it.
                        wrappedAdapter.notifyDataSetChanged();
                        findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the flag is cleared and loading hidden; only a first load
                        // shows the error view, while append and filter failures stay silent.
                        loadingBooks = false;
                        loadingView.setVisibility(View.GONE);
                        if (isFirst) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes with the same right-out transition the title bar's back button uses.
        finishRightOut();
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.bytedance.read.pages.category.CategoryDetailActivity", "onResume");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.CategoryDetailActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.CategoryDetailActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.CategoryDetailActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
