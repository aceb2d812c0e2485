/*
 * Shows one channel's categories in a two-column grid. The cached list is read first, and the
 * network fetch starts only after the cache result arrives. The repository's fromCache flag then
 * decides whether the shimmer, the fetched list or the error view is shown. Every subscription
 * goes into one CompositeDisposable, which is cleared in onDestroy. Scrolling shows or hides a
 * shadow view in the host activity, and tapping the error view restarts the whole
 * cache-then-network sequence.
 */
package com.bytedance.read.pages.category;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.pages.category.adapter.CategoryAdapter;
import com.bytedance.read.pages.category.api.model.CategoriesModel;
import com.bytedance.read.pages.category.api.CategoryRepository;
import com.bytedance.read.widget.ShimmerLoadingFrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class CategoryListFragment extends AbsFragment {

    private RecyclerView recyclerView;
    private ShimmerLoadingFrameLayout loadingView;
    private CategoryAdapter adapter;
    private View errorLayout;

    private CategoryRepository repository;

    /**
     * Holds every cache and network subscription so that onDestroy can dispose all of them at
     * once; clear() leaves the container usable, so later loads can still add to it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Channel whose categories are loaded. It is read from the "channel" argument in onCreate and
     * falls back to 1 when the fragment has no arguments.
     */
    private int channelId;

    /**
     * The channel travels in the arguments Bundle, which Android keeps when it re-creates the
     * fragment, instead of in a constructor parameter that would be lost.
     */
    public static CategoryListFragment newInstance(int channel) {
        Bundle args = new Bundle();
        args.putInt("channel", channel);
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            channelId = arguments.getInt("channel");
        } else {
            channelId = 1;
        }

        // Each fragment gets its own repository because the repository carries the fromCache flag:
        // the cache read sets it and refreshCategories reads it again.
        repository = new CategoryRepository();
    }

    @Override
    public void onDestroy() {
        // Disposing pending requests here stops their callbacks from touching the list, shimmer or
        // error views after the fragment is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        recyclerView = rootView.findViewById(R.id.category_list);
        // Two spans, so adapter positions 0 and 1 form the first row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first row gets the 40 px top gap. For example, position 1 gets it and
                // position 2, which starts the second row, does not.
                if (parent.getChildLayoutPosition(view) < 2) {
                    outRect.top = 40;
                }
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Activity activity = getActivity();

                // The offset is 0 only at the very top. The shadow appears as soon as the list
                // scrolls down even one pixel and hides again when it returns to the top.
                int mScrolledY = recyclerView.computeVerticalScrollOffset();
                // getActivity() returns null once the fragment is detached, so the shadow update
                // is skipped then.
                if (activity != null) {
                    View shadowView = activity.findViewById(R.id.category_shadow);
                    shadowView.setVisibility(mScrolledY > 0 ? View.VISIBLE : View.GONE);
                }

            }
        });
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);
        loadingView = rootView.findViewById(R.id.category_list_loading);
        errorLayout = rootView.findViewById(R.id.category_list_error_layout);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // A retry restarts from the cache read, so fromCache is evaluated again before the
                // network fetch runs.
                loadCachedCategories();
                errorLayout.setVisibility(View.GONE);
            }
        });

        // Loading starts as soon as the view is built; the network fetch follows from inside the
        // cache callback.
        loadCachedCategories();

        return rootView;
    }

    /**
     * Reads the cached list on an IO thread and delivers it on the main thread, where a non-empty
     * result is shown at once. refreshCategories is called only from this callback because it
     * depends on the fromCache flag that the cache read has just set. Calling it before the cache
     * emits would read the previous value.
     */
    private void loadCachedCategories() {
        disposables.add(repository.getCachedCategories(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CategoriesModel>>() {
                    @Override
                    public void accept(List<CategoriesModel> categories) throws Exception {
                        if (!CollectionUtils.isEmpty(categories)) {
                            adapter.setData(categories);
                        }

                        refreshCategories();
                    }
                }));
    }

    private void refreshCategories() {
        // When nothing came from the cache, the list is hidden behind the shimmer until the
        // network answers. When cached data is shown, the list stays visible during the fetch.
        if (!repository.isFromCache()) {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        disposables.add(repository.fetchCategories(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CategoriesModel>>() {
                    @Override
                    public void accept(List<CategoriesModel> categories) throws Exception {
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.GONE);
                        }
                        // On success the list is made visible whatever the payload. An empty
                        // response changes neither the adapter nor the error view.
                        if (recyclerView.getVisibility() != View.VISIBLE) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        if (!CollectionUtils.isEmpty(categories)) {
                            if (errorLayout.getVisibility() == View.VISIBLE) {
                                errorLayout.setVisibility(View.GONE);
                            }

                            // cached data is already shown, so only fill the list when nothing came from the cache
                            if (!repository.isFromCache()) {
                                adapter.setData(categories);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.GONE);
                        }

                        // A failed refresh shows the error view only when nothing came from the
                        // cache; otherwise the cached list stays on screen and the failure is
                        // silent.
                        if (!repository.isFromCache()) {
                            if (recyclerView.getVisibility() == View.VISIBLE) {
                                recyclerView.setVisibility(View.GONE);
                            }
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }
}
