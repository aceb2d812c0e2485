/*
 * Builds a three-column wheel picker with a white bar holding cancel and confirm labels, laid over
 * the top of the wheel area. setData fills only the middle wheel and hides the two outer ones.
 * Each wheel reports selections to onItemSelected, which forwards the chosen string to the
 * listener and resets every wheel to the right of the moved one to index 0. On confirm, all wheels
 * are stopped and each selected index is looked up in that wheel's own list, giving empty strings
 * where it is out of range.
 */
package com.bytedance.read.widget.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.DimensionUtils;
import com.bytedance.read.R;
import com.bytedance.read.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomizedPicker extends FrameLayout implements View.OnClickListener, CustomizedWheelView.WheelSelectListener {
     /**
      * A third of the screen width in pixels, for example 1080 / 3 = 360; init sets it before
      * initWheels reads it.
      */
     private int columnWidth;
     private CustomizedWheelView firstWheel;
     private CustomizedWheelView secondWheel;
     private CustomizedWheelView thirdWheel;

     private TextView cancelView;
     private TextView confirmView;

     /**
      * Each list must hold the same items, in the same order, as its wheel, because the wheels'
      * selected indices are used directly as positions in these lists.
      */
     private List<String> firstItems = new ArrayList<>();
     private List<String> thirdItems = new ArrayList<>();
     private List<String> secondItems = new ArrayList<>();

     /**
      * When null, clicks and selections report nothing, but the left-to-right index resets in
      * onItemSelected still run.
      */
     PickerListener changeListener;

    public CustomizedPicker(Context context) {
        super(context);
        init();
    }

    public CustomizedPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CustomizedPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The wheels are added before the button bar, so the bar is drawn above them. columnWidth must
     * be computed before initWheels uses it.
     */
    void init() {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        columnWidth = screenWidth / 3;
        initWheels();
        initButtonBar();
    }

    void initButtonBar() {
        int padding = (int) DimensionUtils.dipToPx(getContext(), 15);
        FrameLayout buttonBar = new FrameLayout(getContext());
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonBar.setBackground(new ColorDrawable(Color.WHITE));
        }else{
            buttonBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        cancelView = new TextView(getContext());
        cancelView.setText("取消");
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        cancelView.setTextColor(getContext().getResources().getColor(R.color.color_999999));

        // LayoutParams here is FrameLayout's, inherited by this class, so gravity and margins
        // position the label inside the bar.
        LayoutParams tvParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
        tvParams.leftMargin = padding;
        buttonBar.addView(cancelView, tvParams);

        confirmView = new TextView(getContext());
        confirmView.setText("完成");
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        confirmView.setTextColor(getContext().getResources().getColor(R.color.color_303030));

        LayoutParams tvParams2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams2.gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
        tvParams2.rightMargin = padding;
        buttonBar.addView(confirmView, tvParams2);

        int buttonBarHeight = (int) DimensionUtils.dipToPx(getContext(), 45);

        // No gravity is set, so the 45dp bar sits at the top edge and covers that strip of the
        // wheel area.
        addView(buttonBar, new LayoutParams(LayoutParams.MATCH_PARENT, buttonBarHeight));

        View lastLine = new View(getContext());
        lastLine.setBackgroundResource(R.color.color_E8E8E8);
        // A half-dp line pinned to the bar's bottom edge by the gravity below.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 0.5F));
        lineParams.gravity = Gravity.BOTTOM;

        buttonBar.addView(lastLine, lineParams);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

    }

    void initWheels() {
        LinearLayout wheelLayout = new LinearLayout(getContext());
        firstWheel = createWheel();
        secondWheel = createWheel();
        thirdWheel = createWheel();

        // Equal widths and weights split the row evenly, and the weight lets visible wheels absorb
        // space freed by GONE ones. With a 1080px row and only the middle wheel shown, it gets 360
        // + (1080 - 360) = 1080px.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        wheelLayout.addView(firstWheel, layoutParams1);
        wheelLayout.addView(secondWheel, layoutParams2);
        wheelLayout.addView(thirdWheel, layoutParams3);
        LayoutParams wheelLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wheelLayoutParams.setMargins(0, 0, 0, 0);
        addView(wheelLayout, wheelLayoutParams);

        firstWheel.setOnItemSelectListener(this);
        secondWheel.setOnItemSelectListener(this);
        thirdWheel.setOnItemSelectListener(this);

    }

    /**
     * Hides the outer wheels with GONE so the middle one stretches to full width. Clearing first
     * drops any earlier items, and the caller's list object is not kept by this class.
     */
    public void setData(List<String> data) {
        firstWheel.setVisibility(View.GONE);
        thirdWheel.setVisibility(View.GONE);
        secondItems.clear();
        secondItems.addAll(data);
        secondWheel.setItems(secondItems);
    }

    @Override
    public void onClick(View v) {
        ClickInstrumentation.onClick(v);
        if (v == confirmView) {
            if (changeListener != null) {
                // All three wheels are stopped before their selected indices are read below.
                firstWheel.stopScroll();
                secondWheel.stopScroll();
                thirdWheel.stopScroll();

                // An index of -1 or past the list end yields "". With only setData used,
                // firstItems stays empty here, so str1 is "".
                String str1 = firstWheel.getSelectedIndex() >= 0 && firstWheel.getSelectedIndex() < firstItems.size()
                        ? firstItems.get(firstWheel.getSelectedIndex()) : "";
                String str2 = secondWheel.getSelectedIndex() >= 0 && secondWheel.getSelectedIndex() < secondItems.size()
                        ? secondItems.get(secondWheel.getSelectedIndex()) : "";
                String str3 = thirdWheel.getSelectedIndex() >= 0 && thirdWheel.getSelectedIndex() < thirdItems.size()
                        ? thirdItems.get(thirdWheel.getSelectedIndex()) : "";
                changeListener.onConfirm(str1, str2, str3);
            }
        } else if (v == cancelView) {
            if (changeListener != null) {
                changeListener.onCancel();
            }
        }
    }

    public void setOnChangeListener(PickerListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onItemSelected(CustomizedWheelView view, int index) {
        if (changeListener != null) {
            // Defaults cover firstWheel. Any view that is not the second or third wheel is also
            // treated as wheel 0.
            int wheelIndex = 0;
            List<String> data = firstItems;
            if (view == secondWheel) {
                wheelIndex = 1;
                data = secondItems;
            } else if (view == thirdWheel) {
                wheelIndex = 2;
                data = thirdItems;
            }

            // Indices outside the data list are not reported to the listener.
            if (index >= 0 && index < data.size()) {
                changeListener.onItemChanged(wheelIndex, data.get(index));
            }
        }

        //更新顺序从左到右
        if (view == firstWheel) {
            //第一个滚动后更新2-3
            secondWheel.setSelectedIndex(0);
            thirdWheel.setSelectedIndex(0);
        }else if (view == secondWheel) {
            thirdWheel.setSelectedIndex(0);
        }
    }

    /**
     * The index is a position in secondItems, so call this after setData has filled the middle
     * wheel.
     */
    public void setCenterSelectedIndex(int index) {
        secondWheel.setSelectedIndex(index);
    }

    /**
     * Runs three times from initWheels before the wheel fields are assigned, so a subclass
     * override must not read them.
     */
    protected CustomizedWheelView createWheel() {
        CustomizedWheelView wheelView = new CustomizedWheelView(getContext());
        wheelView.setLineSpaceMultiplier(3);
        wheelView.setTextPadding(-1);
        wheelView.setTextSize(17);
        wheelView.setOutTextSize(15);
        wheelView.setTypeface(Typeface.DEFAULT);
        wheelView.setTextColors(0xFF999999, 0xFF222222);
        wheelView.setDividerConfig(new CustomizedWheelView.DividerConfig());
        wheelView.setOffset(5);
        wheelView.setUseWeight(true);
        wheelView.setVisibleItemCount(11);
        return wheelView;
    }

    /**
     * wheelIndex is 0, 1 or 2 from left to right, and onConfirm receives its strings in that same
     * order, with "" for a wheel that has no valid selection.
     */
    public interface PickerListener {
        void onItemChanged(int wheelIndex, String str);
        void onConfirm(String str1, String str2, String str3);
        void onCancel();
    }
}
