/*
 * Shows a horizontal row of selectable filter tags. Up to ten tags are built as TextViews; the
 * first one can be pinned to the left of a weighted flow layout that wraps the rest. The current
 * choice is stored both as the FilterTag and as its index in items. setActiveItem clears the old
 * index and highlights the new one, mapping item indices to view positions with a shift of one
 * when the first tag is pinned. Tapping a tag updates the highlight and then calls the registered
 * listener. setItems must run before setActiveItem, because setActiveItem reads items and the
 * pinned view.
 */
package com.bytedance.read.pages.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.DimensionUtils;
import com.bytedance.read.R;
import com.bytedance.read.pages.category.api.model.BooksInfoModel;
import com.bytedance.read.pages.category.api.model.BooksInfoModel.FilterRule.FilterTag;

import java.util.List;

public class FilterTagLayout extends LinearLayout {

    private List<BooksInfoModel.FilterRule.FilterTag> items;
    private FilterTag activeItem;
    /**
     * Index of activeItem in items, or -1 when it is absent. This is an item index, not a
     * flow-layout child index.
     */
    private int selectedIndex = -1;

    /**
     * Set only while the first tag is pinned. It is a direct child of this layout, not of the flow
     * layout.
     */
    private TextView pinnedView;
    private com.nex3z.flowlayout.FlowLayout flowLayout;
    
    private OnTagClickListener onTagClickListener;
    
    private boolean firstItemPinned;

    private int normalTextColor;
    private int activeTextColor;
    
    private Drawable activeBackground;

    public FilterTagLayout(Context context) {
        this(context, null);
    }

    public FilterTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        
        Resources res = getResources();
        normalTextColor = res.getColor(R.color.color_303030);
        activeTextColor = res.getColor(R.color.color_FF4D41);
        activeBackground = res.getDrawable(R.drawable.bg_background_0ffe4d41_radius_2);

        // Outer padding of 15 dp horizontal and 9 dp vertical surrounds both the pinned tag and
        // the flow layout.
        int paddingHorizontal = (int) DimensionUtils.dpToPx(context, 15f);
        int paddingVertical = (int) DimensionUtils.dpToPx(context, 9f);
        this.setPadding(paddingHorizontal,paddingVertical,paddingHorizontal,paddingVertical);
        
        float rowSpacing = DimensionUtils.dpToPx(context, 12f);
        int childSpacing = (int) DimensionUtils.dpToPx(context, 10f);
        this.flowLayout = new com.nex3z.flowlayout.FlowLayout(context);
        this.flowLayout.setRowSpacing(rowSpacing);
        this.flowLayout.setChildSpacing(childSpacing);
        // Zero width with weight 1 makes the flow layout take whatever width is left after the
        // pinned tag, so its rows wrap inside that space.
        LayoutParams lllp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lllp.weight = 1;
        addView(flowLayout, lllp);
    }

    public void setItems(List<BooksInfoModel.FilterRule.FilterTag> items, boolean firstItemPinned) {
        this.items = items;
        this.firstItemPinned = firstItemPinned;
        // Recomputed with equals before rendering so that it matches the new list. An active item
        // missing from the new list gives -1.
        this.selectedIndex = items.indexOf(activeItem);
        renderTags();
    }

    public void setActiveItem(FilterTag activeItem) {
        this.activeItem = activeItem;
        
        int oldSelectedIndex = selectedIndex;

        Context context = getContext();

        // the pinned first tag sits outside the flow layout, so flow layout indices are shifted by one
        if (firstItemPinned) {
            // The old selection was the pinned tag itself, so its colour, text style and
            // background are reset.
            if (oldSelectedIndex == 0) {
                pinnedView.setTextColor(normalTextColor);
                pinnedView.setTextAppearance(context, 0);
                pinnedView.setBackground(null);
            }
            // The decrement turns an item index into a flow child index; for example, item 2
            // becomes child 1, and item 0 becomes -1, which skips the flow layout.
            oldSelectedIndex--;
        }
        
        if (oldSelectedIndex >= 0) {
            // getChildAt returns null for positions past the rendered children, such as items
            // after the tenth, and the instanceof check then skips them.
            View view = flowLayout.getChildAt(oldSelectedIndex);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int color = normalTextColor;
                textView.setTextColor(color);
                textView.setTextAppearance(context, 0);
                view.setBackground(null);
            }
        }
        
        // A tag that is not in items yields -1, which leaves nothing highlighted.
        selectedIndex = items.indexOf(activeItem);
        
        int newSelectedIndex = selectedIndex;

        if (firstItemPinned) {
            if (newSelectedIndex == 0) {
                pinnedView.setBackground(activeBackground);
                int color = activeTextColor;
                pinnedView.setTextColor(color);
                pinnedView.setTextAppearance(context, R.style.BoldText);
            }
            newSelectedIndex--;
        }

        if (newSelectedIndex >= 0) {
            View view = flowLayout.getChildAt(newSelectedIndex);
            if (view instanceof TextView) {
                view.setBackground(activeBackground);
                TextView textView = (TextView) view;
                int color = activeTextColor;
                textView.setTextColor(color);
                textView.setTextAppearance(context, R.style.BoldText);
            }
        }
    }

    private void renderTags() {
        // Both the flow children and any earlier pinned view are removed, so repeated setItems
        // calls do not stack old tags.
        flowLayout.removeAllViews();
        if (pinnedView != null) {
            removeView(pinnedView);
            pinnedView = null;
        }

        Context context = getContext();
        
        int paddingHorizontal = (int) DimensionUtils.dpToPx(context, 5);
        int paddingVertical = (int) DimensionUtils.dpToPx(context, 1);

        // At most ten tags are rendered. Later items are never shown, but they still count when
        // indexOf computes selectedIndex.
        for (int index = 0; index < items.size() && index < 10; index++) {
            FilterTag item = items.get(index);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            // The FilterTag is stored on its view so that the shared click path can recover which
            // tag was tapped.
            textView.setTag(item);
            textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            textView.setTextSize(14);

            // The initial highlight follows activeItem by equals, so the rendered state agrees
            // with the selectedIndex that setItems computed.
            if (item.equals(activeItem)) {
                textView.setTextColor(activeTextColor);
                textView.setBackground(activeBackground);
                textView.setTextAppearance(context, R.style.BoldText);
            } else {
                textView.setTextColor(normalTextColor);
                textView.setBackground(null);
                textView.setTextAppearance(context, 0);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickInstrumentation.onClick(v);
                    onTagClicked((FilterTag) v.getTag());
                }
            });
            if (index == 0) {
                if (firstItemPinned) {
                    pinnedView = textView;
                    LayoutParams llLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    llLp.rightMargin = (int) DimensionUtils.dpToPx(context, 10f);
                    // Inserted at index 0 so the pinned tag sits left of the flow layout. Its 10
                    // dp right margin matches the spacing between flow children.
                    addView(textView, 0, llLp);
                } else {
                    flowLayout.addView(textView);
                }
            } else {
                flowLayout.addView(textView);
            }
        }

    }

    private void onTagClicked(FilterTag tag) {
        // The highlight is updated before the listener runs, so the tapped tag already appears
        // selected when the listener is called.
        setActiveItem(tag);
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(tag);
        }
    }
    
    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }
    
    public interface OnTagClickListener {
        void onTagClick(FilterTag tag);
    }
    
}
