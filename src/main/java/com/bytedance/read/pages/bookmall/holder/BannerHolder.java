/*
 * Shows the cell's items as an auto-scrolling image carousel that seems endless: the pager adapter
 * reports Integer.MAX_VALUE pages when there is more than one item and maps each page to an item
 * by taking the position modulo the item count. A Handler on the main thread moves to the next
 * page 3 seconds after each page selection or window attach, and it stops when the view is
 * detached. Binding loads the items, jumps to a page near the middle of that range so the user can
 * swipe both ways, and keeps the dot indicator in step. The first showing of each item and every
 * click are reported, and a click opens the item's jump URL.
 */
package com.bytedance.read.pages.bookmall.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.read.R;
import com.bytedance.read.base.util.DensityUtils;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.widget.EmptyDrawables;
import com.bytedance.read.widget.SimpleIndicator;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <h1>Banner 轮播 Holder</h1>
 **/

public class BannerHolder extends BaseHolder {

    /**
     * The list from the last bind, kept only so updateItems can tell whether the new list differs;
     * the adapter holds its own copy.
     */
    private List<ItemDataModel> items;
    /**
     * Runs the auto-scroll with message 10. Each tick moves one page forward with animation. If
     * the next page would be past the adapter's count, it jumps without animation to the middle
     * page for the current item. With one item the count is 1, so the tick lands back on page 0.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10 && viewPager.getAdapter() != null) {
                int nextPosition = viewPager.getCurrentItem() + 1;
                if (nextPosition < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(nextPosition, true);
                } else {
                    viewPager.setCurrentItem(getCenterPosition(), false);
                }
                return true;
            }
            return false;
        }
    });
    private final ViewPager viewPager;
    private final SimpleIndicator indicator;
    private final BannerPagerAdapter adapter;
    private final int cornerRadius;

    public BannerHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_view_pager_banner, parent, false));
        viewPager = itemView.findViewById(R.id.view_pager);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        // Keeps two pages alive on each side, so neighbouring images are already loaded when a
        // swipe or the timer reaches them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(DensityUtils.dp2px(getContext(), 20));
        // Every page change, whether by hand or by the timer, restarts the 3-second countdown, so
        // the carousel waits a full period after a manual swipe.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (handler.hasMessages(10)) {
                    handler.removeMessages(10);
                }
                handler.sendEmptyMessageDelayed(10, 3000);
                reportBannerShow(position);
                // Maps the virtual page back to a dot; with 3 items, page 1073741824 lights dot 1.
                indicator.setCurrentSelectedItem(position % adapter.getDataCount());
            }
        });
        cornerRadius = DensityUtils.dp2px(getContext(), 8);
        indicator = itemView.findViewById(R.id.si_pager_indicator);
        // Ties the timer to window attachment: scrolling the holder off screen stops the carousel,
        // and bringing it back starts a fresh 3-second wait.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.removeMessages(10);
                handler.sendEmptyMessageDelayed(10, 3000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeMessages(10);
            }
        });
    }

    /**
     * Reports the show event for the item behind a page only once. The reported flag stays set on
     * the model, so returning to that item later, on any virtual page, sends nothing.
     */
    private void reportBannerShow(int position) {
        ItemDataModel item = adapter.getItem(position % adapter.getDataCount());
        if (item == null || item.isReported()) {
            // ignore
        } else {
            Logger2.debug("%s banner 被展示 in ViewPagerHolder", item.getTitle());
            item.setReported(true);
            EventReporter.reportEvent("show",
                    new PageRecorder("store", "banner", "main",
                            ReportHelper.getParentPage(viewPager, "store"))
                            .addParam("parent_type", "banner")
                            .addParam("string", item.getTitle())
            );
        }

    }

    @Override
    public void onBind(Object data) {
        final BookMallCellModel cellModel = (BookMallCellModel) data;
        renderCell(cellModel);
    }

    /**
     * On the first bind the items are loaded before jumping to the centre, because
     * getCenterPosition depends on the data count. updateItems then rebuilds the pager if the list
     * changed. The items are set again on every bind so the adapter always matches the latest
     * list.
     */
    public void renderCell(BookMallCellModel cellModel) {
        if (adapter.getDataCount() == 0) {
            adapter.setItems(cellModel.getDataList());
            viewPager.setCurrentItem(getCenterPosition(), false);
        }
        updateItems(cellModel.getDataList());
        adapter.setItems(cellModel.getDataList());
        // Skipped for an empty list, since the modulo below would divide by zero.
        if (adapter.getDataCount() != 0) {
            indicator.setItemCount(adapter.getDataCount());
            indicator.setCurrentSelectedItem(viewPager.getCurrentItem() % adapter.getDataCount());
        }
        bindCellData(cellModel.getDataList(), cellModel.getCellName(), cellModel.getCellId());
    }

    /**
     * Only a change in list size or in the first item's picture URL forces a rebuild; other
     * changes reach the adapter through renderCell without one. A null or empty list on either
     * side just records the new list, as happens on the first bind.
     */
    private void updateItems(List<ItemDataModel> newItems) {
        List<ItemDataModel> oldItems = this.items;
        this.items = newItems;
        if (oldItems == null || oldItems.isEmpty() || newItems == null || newItems.isEmpty()) {
            return;
        }
        boolean changed = false;
        if (oldItems.size() != newItems.size()) {
            changed = true;
        } else {
            ItemDataModel oldTop = oldItems.get(0);
            ItemDataModel newTop = newItems.get(0);
            if (!StringUtils.equal(oldTop.getPictureUrl(), newTop.getPictureUrl())) {
                changed = true;
            }
        }
        if (changed) {
            adapter.setItems(newItems);
            // Detaching and reattaching the adapter throws away pages already built;
            // notifyDataSetChanged alone would keep them, because PagerAdapter's default
            // getItemPosition returns POSITION_UNCHANGED.
            viewPager.setAdapter(null);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(getCenterPosition(), false);
        }
    }

    /**
     * Each page is a SimpleDraweeView. Pages the pager destroys go into recycledViews, and
     * obtainView hands them out again newest first, because push and poll both work at the head of
     * the list.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private final List<ItemDataModel> items = new ArrayList<>();
        private final LinkedList<SimpleDraweeView> recycledViews = new LinkedList<>();

        /**
         * Copies the given list, so later changes to the caller's list reach the adapter only
         * through another call.
         */
        public void setItems(List<ItemDataModel> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public int getDataCount() {
            return items.size();
        }

        @Nullable
        public ItemDataModel getItem(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
            if (object instanceof SimpleDraweeView) {
                recycleView((SimpleDraweeView) object);
            }
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final Context context = container.getContext();
            // Page position modulo the item count; with 3 items, page 1073741825 shows item 2.
            final ItemDataModel data = getItem(position % getDataCount());
            SimpleDraweeView imageView = obtainView(container.getContext());
            if (data != null) {
                ImageLoader.loadImage(imageView, data.getPictureUrl());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickInstrumentation.onClick(v);
                        // Looks the item up again at click time instead of using data, so the
                        // click follows the adapter's current list.
                        ItemDataModel item = adapter.getItem(position % adapter.getDataCount());
                        if (item == null) {
                            return;
                        }
                        Logger2.debug("%s banner 被点击了", item.getTitle());
                        PageRecorder recorder = new PageRecorder("store", "banner", "main",
                                ReportHelper.getParentPage(v, "store"))
                                .addParam("string", item.getTitle())
                                .addParam("parent_type", "banner");
                        EventReporter.reportEvent("click", recorder);
                        ReaderNavigator.openUrl(BannerHolder.this.getContext(), item.getJumpUrl(), recorder);
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            int dataCount = getDataCount();
            // More than one item gives a pager that is endless in practice; zero or one item gives
            // exactly that many pages and no wrap-around.
            return dataCount > 1 ? Integer.MAX_VALUE : dataCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Reuses a pooled view if there is one. A new view gets the placeholder, the 8dp rounded
         * corners and centre-crop scaling, and it keeps these settings when pooled.
         */
        private SimpleDraweeView obtainView(Context context) {
            SimpleDraweeView imageView = recycledViews.poll();
            if (imageView == null) {
                imageView = new SimpleDraweeView(context);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                        .setPlaceholderImage(new EmptyDrawables(context))
                        .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                        .build();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                imageView.setHierarchy(hierarchy);
            }
            return imageView;
        }

        /**
         * Takes the view out of its container before pooling, because a view can have only one
         * parent when it is added again.
         */
        private void recycleView(SimpleDraweeView view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            recycledViews.push(view);
        }

    }


    /**
     * Picks a page near the middle of the range that shows the same item as the current page.
     * Example: 3 items, count Integer.MAX_VALUE, current page 4: realCenterPos 1073741823,
     * currentPos 1, floorCenterPos 357913941, result 1073741823 + 1 = 1073741824. With one item
     * the count is 1 and the result is 0.
     */
    private int getCenterPosition() {
        int count = adapter.getDataCount();
        if (count == 0) {
            return 0;
        }
        final int realCenterPos = adapter.getCount() / 2;
        final int currentPos = viewPager.getCurrentItem() % count;
        final int floorCenterPos = realCenterPos / count;
        return floorCenterPos * count + currentPos;
    }

}
