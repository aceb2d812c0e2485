/*
 * Keeps a row of tab titles and a ViewPager in step. setViewPager builds one equal-width TextView
 * per title and listens to the pager; a tap goes through onTabClick to the pager, and the pager's
 * onPageSelected repaints the tabs through updateTabs. setViewPager must run before setCurrentTab
 * or any tap, since both use the pager it stores.
 */
package com.bytedance.read.widget.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles above a ViewPager: tapping a tab turns to its page, turning pages moves the
 * highlight. The current tab is drawn bold and dark.
 */
public class SlidingTabLayout extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF222222;

    private ViewPager viewPager;
    private OnTabSelectListener tabSelectListener;
    private OnPageScrolledListener pageScrolledListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager, String[] titles) {
        viewPager = pager;
        // Old tabs go first, so each child's index matches the page position that updateTabs
        // compares it with.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reports only when scrolling comes to rest, with the page it rested on; a swipe
                // from page 0 to page 1 reports 1 once, after the settle.
                if (state == ViewPager.SCROLL_STATE_IDLE && pageScrolledListener != null) {
                    pageScrolledListener.onScrollFinish(viewPager.getCurrentItem());
                }
            }
        });
        // Paints the current page's tab at once; onPageSelected fires only on later changes.
        updateTabs(pager.getCurrentItem());
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        tabSelectListener = listener;
    }

    public void setPageScrolledListener(OnPageScrolledListener listener) {
        pageScrolledListener = listener;
    }

    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
        // Repaints here as well, so the highlight is right even when position already was the
        // current page.
        updateTabs(position);
    }

    private void onTabClick(int position) {
        // A tap on another tab reports onTabSelect before turning the page; a tap on the current
        // tab only reports onTabReselect.
        if (viewPager.getCurrentItem() != position) {
            if (tabSelectListener != null) {
                tabSelectListener.onTabSelect(position);
            }
            viewPager.setCurrentItem(position);
        } else if (tabSelectListener != null) {
            tabSelectListener.onTabReselect(position);
        }
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because setViewPager adds only TextViews.
            TextView tab = (TextView) getChildAt(i);
            boolean isSelected = i == selected;
            tab.setSelected(isSelected);
            tab.setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
