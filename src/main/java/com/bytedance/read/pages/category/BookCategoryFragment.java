/*
 * Builds a two-tab category page from a sliding tab strip bound to a ViewPager. The pager's two
 * pages are CategoryListFragment instances created with 1 and 0, and the tab titles come from the
 * channels string array. The "key_from" argument, set by newInstance, decides whether a back
 * button is shown that closes the activity with a slide animation, or whether the root is padded
 * below the status bar instead. Tab clicks, reselects and finished slides each report a "click"
 * event with type "click" or "slide", and "male" for position 0 or "female" otherwise. The
 * suppressNextScroll flag keeps a tab click from being reported a second time as a slide.
 */
package com.bytedance.read.pages.category;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.base.transition.ActivityAnimType;
import com.bytedance.read.pages.category.adapter.CategoryPageAdapter;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ScreenUtils;
import com.bytedance.read.widget.tab.OnPageScrolledListener;
import com.bytedance.read.widget.tab.OnTabSelectListener;
import com.bytedance.read.widget.tab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 分类页面
 */
public class BookCategoryFragment extends AbsFragment implements OnTabSelectListener, OnPageScrolledListener {

    /**
     * Argument key read in createContentView; KEY_FROM_MALL is the only value given special
     * handling.
     */
    public static final String KEY_FROM = "key_from";
    public static final String KEY_FROM_MALL = "from_mall";
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    // Skips the slide report that follows a tab click
    private boolean suppressNextScroll = false;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_category, container, false);
        tabLayout = rootView.findViewById(R.id.tl_category_tab);
        viewPager = rootView.findViewById(R.id.vp_category_page);
        backButton = rootView.findViewById(R.id.iv_back);

        // getArguments() is dereferenced without a null check, so the fragment must be built
        // through newInstance or otherwise given arguments.
        if (KEY_FROM_MALL.equals(getArguments().getString(KEY_FROM))) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickInstrumentation.onClick(v);
                    // Finishes the host activity with the right-out, left-in transition instead of
                    // a plain finish.
                    ActivityAnimType.RIGHT_OUT_LEFT_IN.finish(getActivity());
                }
            });
        } else {
            // Any source other than the mall pads the top by the status bar height so the tabs sit
            // below it.
            rootView.setPadding(0, ScreenUtils.getStatusBarHeight(container.getContext()), 0, 0);
            backButton.setVisibility(View.GONE);
        }

        List<Fragment> fragmentList = new ArrayList<>();
        String[] tabTitles = getResources().getStringArray(R.array.channels);
        // List order sets the page order: page 0 is built with 1 and page 1 with 0, matching the
        // title order passed to both adapter and tab strip.
        fragmentList.add(CategoryListFragment.newInstance(1));
        fragmentList.add(CategoryListFragment.newInstance(0));
        CategoryPageAdapter pageAdapter = new CategoryPageAdapter(getChildFragmentManager(), fragmentList, Arrays.asList(tabTitles));
        viewPager.setAdapter(pageAdapter);

        // The tab strip receives the same titles as the adapter, so tab index and page index line
        // up.
        tabLayout.setViewPager(viewPager, tabTitles);
        tabLayout.setOnTabSelectListener(this);
        tabLayout.setPageScrolledListener(this);

        // A gender of 0 opens tab 1 (the page built with 0); any other value opens tab 0 (the page
        // built with 1).
        if (UserManager.getInstance().getGender() == 0) {
            tabLayout.setCurrentTab(1);
        } else {
            tabLayout.setCurrentTab(0);
        }
        return rootView;
    }

    /**
     * Stores the source in the arguments bundle, which is the only path by which createContentView
     * learns where the page was opened from.
     */
    public static BookCategoryFragment newInstance(String from) {
        BookCategoryFragment fragment = new BookCategoryFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabSelect(int position) {
        Logger2.info("onTabSelect position: %1s", position);
        // Only position 0 maps to "male"; every other position reports "female".
        String gender = position == 0 ? "male" : "female";
        EventReporter.report("click", new PageRecorder("category", "tab", "gender", buildPageRecorder()).addParam("type", "click").addParam("string", gender));
        // A click also scrolls the pager, so the flag drops the onScrollFinish that follows rather
        // than reporting the same switch as a slide.
        suppressNextScroll = true;
    }

    @Override
    public void onTabReselect(int position) {
        Logger2.info("onTabReselect position: %1s", position);
        String gender = position == 0 ? "male" : "female";
        // Reselecting reports the same event as a select but leaves the flag alone, since no page
        // scroll follows.
        EventReporter.report("click", new PageRecorder("category", "tab", "gender", buildPageRecorder()).addParam("type", "click").addParam("string", gender));
    }

    @Override
    public void onScrollFinish(int position) {
        // Swallows exactly one finished scroll per tab click and clears the flag, so the next
        // genuine swipe is reported with type "slide".
        if (suppressNextScroll) {
            suppressNextScroll = false;
            return;
        }
        Logger2.info("onScrollFinish position: %1s", position);
        String gender = position == 0 ? "male" : "female";
        EventReporter.report("click", new PageRecorder("category", "tab", "gender", buildPageRecorder()).addParam("type", "slide").addParam("string", gender));
    }

    /**
     * Each report builds a fresh recorder from the host activity under the "category" page name.
     */
    private PageRecorder buildPageRecorder() {
        return ReportHelper.getPageRecorder(getActivity(), "category");
    }
}
