/*
 * Pager adapter that serves the fragments and tab titles passed to its constructor. The two lists
 * are used in parallel by index, and the page count comes from the fragments list.
 */
package com.bytedance.read.pages.category.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The channel pages of the category screen, one fragment per tab title.
 */
public class CategoryPageAdapter extends FragmentPagerAdapter {

    /**
     * Kept as given, not copied, so the caller's lists must not change while the pager uses them.
     */
    private final List<Fragment> fragments;
    private final List<String> titles;

    public CategoryPageAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must be at least as long as fragments, since any index below getCount can be
        // asked for.
        return titles.get(position);
    }
}
