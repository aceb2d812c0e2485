/*
 * Draws one reader page: its lines, then unless skipped a top band with the page name and reading
 * progress and a bottom band with the percent, clock and battery icon. updateLayoutRects derives
 * every band rect from padding, measured size and ReaderSettings, and publishes the text area as
 * page margins. It runs on size changes, on the "reader_theme_changed" broadcast and through
 * relayout. While attached, a receiver updates batteryLevel and redraws on battery changes and
 * minute ticks. setPage swaps the data and removes child views that no line of the new page owns.
 * Drawing happens in dispatchDraw after the children, so text and bands lie over child views.
 */
package com.bytedance.read.reader.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.article.common.monitor.exception.ExceptionReporter;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.DateUtils;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.polaris.progress.ReadingProgressOverlay;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.SinglePageData;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SinglePageView extends FrameLayout {
    /**
     * Supplies the footer's percent text; an empty string makes drawFooter skip the whole bottom
     * band, including clock and battery.
     */
    public interface PercentProvider {
        @NonNull
        String getPercent(@NonNull SinglePageData page);
    }

    private final float textSize;

    /**
     * After updateLayoutRects, the text area: the padded bounds inset by the horizontal margin,
     * and by the info bar height at top and bottom unless page turn type is 4.
     */
    final Rect headerRect = new Rect();
    /**
     * Top band of info bar height, pushed down 15dp, where the page name and progress are drawn.
     */
    final Rect footerRect = new Rect();
    /**
     * Bottom band of info bar height, where the percent, clock and battery icon are drawn.
     */
    final Rect batteryRect = new Rect();
    /**
     * Holds the battery icon bounds, 23x12dp, right-aligned and vertically centered in
     * batteryRect; the clock text is placed to its left.
     */
    final Rect timeRect = new Rect();
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fraction from level / scale, e.g. level 45 and scale 100 give 0.45; it sets the width of the
     * battery fill.
     */
    private float batteryLevel;
    private SinglePageData pageData;
    private PercentProvider percentProvider;

    /**
     * 没有页面数据或没有 line、显示模式为 4，或唯一的 line 带有 view 时，不绘制页眉页脚
     **/
    private boolean shouldSkipDraw() {
        return pageData == null || pageData.getLineList().isEmpty() || ReaderSettings.getInstance().getPageTurnType() == 4 ? true :
                pageData.getLineList().size() == 1 ? pageData.getLineList().get(0).getView() != null ? true : false : false;
    }

    public SinglePageView(Context context) {
        this(context, null);
    }

    public SinglePageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinglePageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted once; both the page name and the footer use this size.
        textSize = DensityUtils.spToPx(getContext(), 14);

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                switch (action) {
                    case Intent.ACTION_BATTERY_CHANGED:
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                        // Divides in double before the cast, so integer division cannot truncate
                        // it to 0.
                        batteryLevel = (float) (level * 1.0 / scale);
                        invalidate();
                        break;
                    case Intent.ACTION_TIME_TICK:
                        invalidate();
                        break;
                    case "reader_theme_changed":
                        // Info bar height and margins come from ReaderSettings, so a theme change
                        // recomputes the rects before redrawing.
                        updateLayoutRects();
                        invalidate();
                        break;
                }

            }
        };

        // The system receiver is registered and unregistered on this same application context, as
        // the platform requires.
        final Context appContext = getContext().getApplicationContext();
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Logger2.info("onViewAttachedToWindow in SinglePageView");
                // The theme action goes through AppUtils, while the battery and time actions use
                // the system context; detach undoes both.
                AppUtils.registerReceiver2(receiver, "reader_theme_changed");

                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                filter.addAction(Intent.ACTION_TIME_TICK);
                // ACTION_BATTERY_CHANGED is sticky, so registration returns the last battery
                // intent; passing it to onReceive sets batteryLevel at once instead of waiting for
                // the next change.
                Intent intent = appContext.registerReceiver(receiver, filter);
                if (intent != null) {
                    receiver.onReceive(appContext, intent);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Logger2.info("onViewDetachedFromWindow in SinglePageView");
                // Mirrors both registrations in attach, so each attach and detach pair is
                // balanced.
                AppUtils.unregisterReceivers(receiver);
                appContext.unregisterReceiver(receiver);
            }
        });
    }

    public void setPage(SinglePageData pageData) {
        // The old page's views are removed before the redraw; postInvalidate may be called from a
        // non-UI thread.
        this.pageData = pageData;
        removeStaleViews();
        postInvalidate();
    }

    public void dispatchLineVisibility(boolean isVisible) {
        // Does nothing when no page is set; otherwise each line gets the visibility flag.
        if (pageData != null) {
            List<Line> lineList = pageData.getLineList();
            if (!CollectionUtils.isEmpty(lineList)) {
                for (Line line : lineList) {
                    line.dispatchVisibility(isVisible);
                }
            }
            return;
        }
    }

    public void setExtraDataGetter(PercentProvider getter) {
        this.percentProvider = getter;
    }

    private void removeStaleViews() {
        // Collects the child views owned by the new page's lines; everything else counts as stale.
        Set<View> viewSet = new HashSet<>();

        if (pageData != null) {
            List<Line> lines = pageData.getLineList();
            for (Line line : lines) {
                if (line.getView() != null) {
                    viewSet.add(line.getView());
                }
            }
        }

        // A null page or a page without line views clears all children; otherwise only children
        // that no line owns are removed, using removeViewInLayout, which does not request a new
        // layout.
        if (viewSet.isEmpty()) {
            removeAllViews();
        } else if (getChildCount() > 0) {
            // 从后往前遍历，移除子 view 时不会跳过下一个
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (!viewSet.contains(getChildAt(i))) {
                    removeViewInLayout(getChildAt(i));
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger2.debug("singlePageView -> onSizeChanged , h = %s, oldh = %s", h, oldh);
        // The rects depend on the measured size, so they must be recomputed whenever the size
        // changes.
        updateLayoutRects();
    }

    public void updateLayoutRects() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // Measured size is 0 before the first measure, so a relayout call that early yields
        // degenerate rects.
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();

        ReaderSettings settings = ReaderSettings.getInstance();
        int footerHeight = settings.getInfoBarHeight();
        int footerGap = settings.getHorizontalMargin();

        headerRect.set(paddingLeft, paddingTop, right, bottom);
        // In page turn type 4, footerRect and batteryRect keep their previous values, but
        // shouldSkipDraw stops them being drawn in that mode.
        if (ReaderSettings.getInstance().getPageTurnType() == 4) {
            headerRect.inset(footerGap, 0);
        } else {
            headerRect.inset(footerGap, footerHeight);

            // Example with no padding, 1080x1920, info bar 100, margin 40, density 3: headerRect
            // (40,100,1040,1820), footerRect (40,45,1040,100), batteryRect (40,1820,1040,1920).
            footerRect.set(paddingLeft, paddingTop, right, paddingTop + footerHeight);
            footerRect.inset(footerGap, 0);
            footerRect.top += DensityUtils.dpToPx(getContext(), 15);
            batteryRect.set(paddingLeft, bottom - footerHeight, right, bottom);
            batteryRect.inset(footerGap, 0);
        }

        int batteryIconHeight = DensityUtils.dpToPx(getContext(), 12);
        int batteryIconWidth = DensityUtils.dpToPx(getContext(), 23);
        // Continuing the example: the icon is 69x36 and batteryRect.centerY is 1870, giving
        // timeRect (971,1852,1040,1888).
        timeRect.set(batteryRect.right - batteryIconWidth, batteryRect.centerY() - (batteryIconHeight / 2),
                batteryRect.right, batteryRect.centerY() + (batteryIconHeight / 2));

        // Shares the computed text area with ReaderSettings, so other code that reads the page
        // margins sees these bounds.
        ReaderSettings.getInstance().setPageMargins(headerRect);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first; lines and bands are painted over them.
        super.dispatchDraw(canvas);
        drawPageContent(canvas);
    }

    private void drawPageContent(Canvas canvas) {
        // An exception in any step is logged and reported instead of ending the draw; the steps
        // after it are skipped for that frame.
        try {
            drawLines(canvas);
            drawPageName(canvas, footerRect);
            drawFooter(canvas, batteryRect);
        } catch (Exception e1) {
            Logger2.error("阅读器绘制有异常出现，error = " + e1);
            ExceptionReporter.report(e1);
        }

    }

    private void drawPageName(Canvas canvas, Rect rect) {
        if (shouldSkipDraw()) return;

        if (pageData == null || TextUtils.isEmpty(pageData.getName())) {
            return;
        }

        String pageName = pageData.getName();

        textPaint.setColor(ReaderSettings.getInstance().getInfoTextColor());
        textPaint.setTextSize(textSize);
        // The baseline is rect.top + height - descent, which equals rect.top - ascent, so the top
        // of the text touches rect.top.
        float height = textPaint.descent() - textPaint.ascent();
        canvas.drawText(pageName, rect.left,
                rect.top + height - textPaint.descent(),
                textPaint);

        //有页面名称的情况才画阅读进度
        ReadingProgressOverlay.getInstance().drawProgress(canvas, textPaint, rect);
    }

    private void drawLines(Canvas canvas) {
        if (pageData == null) {
            return;
        }

        // textPaint is shared with the bands, so alignment is set before the lines render with it.
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (Line line : pageData.getLineList()) {
            line.render(this, canvas, textPaint);
        }
    }

    private String getPagePercent() {
        // The empty result makes drawFooter skip the bottom band.
        if (pageData == null || percentProvider == null) {
            return "";
        }

        return percentProvider.getPercent(pageData);
    }

    private void drawFooter(Canvas canvas, Rect rect) {
        if (shouldSkipDraw()) return;

        String pagePercent = getPagePercent();
        if (TextUtils.isEmpty(pagePercent)) {
            return;
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(ReaderSettings.getInstance().getInfoTextColor());
        float percentHeight = textPaint.descent() - textPaint.ascent();

        // Centers the text vertically in the band: with band height 100, text height 50 and
        // descent 12, the baseline is top + 25 + 50 - 12 = top + 63.
        canvas.drawText(pagePercent, rect.left, rect.top + (rect.height() - percentHeight) / 2f + percentHeight - textPaint.descent(), textPaint);
        String time = DateUtils.format(new Date(), "HH:mm");
        // Subtracting the measured width right-aligns the clock 11dp left of the battery icon, on
        // the same baseline as the percent.
        canvas.drawText(time, timeRect.left - DensityUtils.dpToPx(getContext(), 11) - textPaint.measureText(time), rect.top + (rect.height() - percentHeight) / 2f + percentHeight - textPaint.descent(), textPaint);
        // The fill below uses textPaint's current info text color, set just above.
        drawBatteryIcon(canvas, textPaint, timeRect);
    }

    private void drawBatteryIcon(Canvas canvas, Paint paint, Rect rect) {
        paint.setStyle(Paint.Style.FILL);
        int iconId = ReaderSettings.getInstance().getBatteryEmptyRes();
        // The bitmap is decoded for each draw and stretched to rect, with a null source rect
        // meaning the whole image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconId);
        canvas.drawBitmap(bitmap, null, rect, paint);

        Rect fillRect = new Rect(rect);
        int padding = DensityUtils.dpToPx(getContext(), 3);
        fillRect.inset(padding, padding);
        // Continuing the example: a 3dp padding of 9px makes fillRect 51 wide, so level 0.5 gives
        // right = left + 25.5 - 4.5 = left + 21.
        float fillRight = fillRect.left + fillRect.width() * batteryLevel - padding / 2f;
        canvas.drawRect(fillRect.left, fillRect.top, fillRight, fillRect.bottom, paint);
    }
}
