package com.bytedance.read.widget.pickerview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One wheel of {@link CustomizedPicker}: a scrolling column of strings with one selected in the
 * middle, built on Android's NumberPicker, which does the drawing, fling and snap. The selected
 * row takes the selected text colour and size where the platform lets a NumberPicker be styled
 * (API 29+); row spacing, offset and divider look are NumberPicker's own.
 */
public class CustomizedWheelView extends FrameLayout {

    private final NumberPicker picker;
    private WheelSelectListener selectListener;
    private float textSize;
    private int selectedTextColor;

    public CustomizedWheelView(Context context) {
        super(context);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                if (selectListener != null) {
                    selectListener.onItemSelected(CustomizedWheelView.this, newVal);
                }
            }
        });
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setItems(List<String> items) {
        // Displayed values must not be shorter than the old range while it changes.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, items.size() - 1));
        picker.setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
        picker.setEnabled(!items.isEmpty());
    }

    public int getSelectedIndex() {
        return picker.getValue();
    }

    public void setSelectedIndex(int index) {
        if (index >= picker.getMinValue() && index <= picker.getMaxValue()) {
            picker.setValue(index);
        }
    }

    /**
     * Ends a fling where it is, so the selected index is the row shown.
     */
    public void stopScroll() {
        // A touch down stops NumberPicker's fling; the cancel ends that touch again.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        picker.dispatchTouchEvent(down);
        picker.dispatchTouchEvent(cancel);
        down.recycle();
        cancel.recycle();
    }

    public void setOnItemSelectListener(WheelSelectListener listener) {
        selectListener = listener;
    }

    public void setTextSize(float sizeDp) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics());
        applyStyle();
    }

    public void setOutTextSize(float sizeDp) {
    }

    public void setTextColors(int normalColor, int selectedColor) {
        selectedTextColor = selectedColor;
        applyStyle();
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setLineSpaceMultiplier(float multiplier) {
    }

    public void setTextPadding(int padding) {
    }

    public void setDividerConfig(DividerConfig config) {
    }

    public void setOffset(int offset) {
    }

    public void setUseWeight(boolean useWeight) {
    }

    public void setVisibleItemCount(int count) {
    }

    private void applyStyle() {
        if (Build.VERSION.SDK_INT >= 29) {
            if (textSize > 0) {
                picker.setTextSize(textSize);
            }
            if (selectedTextColor != 0) {
                picker.setTextColor(selectedTextColor);
            }
        }
    }

    /**
     * Look of the lines around the selected row.
     */
    public static class DividerConfig {
    }

    public interface WheelSelectListener {
        void onItemSelected(CustomizedWheelView view, int index);
    }
}
