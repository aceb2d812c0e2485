/*
 * Pager adapter over a fixed list of views. instantiateItem adds the view at a position to the
 * container and returns that view as the page key. isViewFromObject matches the key by identity,
 * and destroyItem removes the view again.
 */
package com.bytedance.read.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Filled once from the constructor argument, so later changes to the caller's list do not
     * change the page count. The no-argument constructor gives zero pages.
     */
    private final List<View> views = new ArrayList<>();

    public ViewPagerAdapter(List<View> views) {
        this.views.addAll(views);
    }

    public ViewPagerAdapter() {
        this(Collections.<View>emptyList());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
