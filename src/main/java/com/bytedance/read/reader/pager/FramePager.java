/*
 * Keeps the child views in step with a Pager and turns pages. setFrameData and nextPage or
 * previousPage swap the pager, then call attachViews, which removes old children and resets every
 * transform. A turn then animates from the leaving view to the entering one, and the animation's
 * end calls attachViews again. Taps and swipes change no page themselves: they only call the
 * listeners, and the page moves only through nextPage or previousPage. turnAnimator is shared
 * state; finishTurn ends it, which runs its end callback, so any new turn, type change or pager
 * change starts from reset views.
 */
package com.bytedance.read.reader.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.read.base.Recyclable;

/**
 * Shows the three page views of a Pager and turns pages. A tap on the left third asks the click
 * listener for the previous page, on the right third for the next one, in the middle for the
 * menu; a swipe asks the same as a tap on the side it comes from. The tap point is kept as the
 * view's tag (a PointF). Turning types: 1 simulation (the page turns over its left edge), 2 slide
 * (the page slides over the other), 3 horizontal (both pages move), 4 vertical (both move up or
 * down; swipes are vertical). After every turn the pager's notifyPageChanged is called.
 */
public class FramePager extends FrameLayout implements Recyclable {
    /**
     * The length of an animated turn, in milliseconds.
     */
    private static final long TURN_DURATION_MS = 300;

    /**
     * The distance, in pixels, that a finger must move before a touch counts as a drag instead of
     * a tap.
     */
    private final int touchSlop;
    private Pager frameData;
    /**
     * The default is 2, the slide turn; applyTurn also treats any type other than 1, 3 or 4 as a
     * slide.
     */
    private int turningType = 2;
    private PagerClickListener pagerClickListener;
    private PagerFirstFinalListener firstFinalListener;
    private ValueAnimator turnAnimator;
    /**
     * The down point of the current gesture; onSwipe measures from here.
     */
    private float downX;
    private float downY;
    /**
     * Set once the gesture passes the slop; at ACTION_UP it decides between a swipe and a tap.
     */
    private boolean dragging;

    public FramePager(@NonNull Context context) {
        this(context, null);
    }

    public FramePager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FramePager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A running turn is ended first, because applyTurn reads turningType on every frame and would
     * otherwise mix two kinds of transform.
     */
    public void setTurningType(int turningType) {
        finishTurn();
        this.turningType = turningType;
    }

    public Pager getFrameData() {
        return frameData;
    }

    /**
     * Shows the pager's current views; may be called again with the same pager after its pages
     * changed.
     */
    public void setFrameData(Pager pager) {
        // Ends a running turn so its end callback does not reattach views after the new pager is
        // set.
        finishTurn();
        frameData = pager;
        attachViews();
        if (pager != null) {
            // Fires on every set, including a repeat set with the same pager.
            pager.notifyPageChanged();
        }
    }

    public void setPagerClickListener(PagerClickListener listener) {
        this.pagerClickListener = listener;
    }

    public void setFirstFinalListener(PagerFirstFinalListener listener) {
        this.firstFinalListener = listener;
    }

    /**
     * @param immediately true turns without the animation of the turning type
     */
    public void nextPage(boolean immediately) {
        turn(true, immediately);
    }

    public void previousPage(boolean immediately) {
        turn(false, immediately);
    }

    /**
     * At an edge only the first/last listener is told and no page turns. Otherwise the leaving
     * view is captured before the flip, because the flip changes the pager's current view.
     */
    private void turn(boolean forward, boolean immediately) {
        if (frameData == null) {
            return;
        }
        if (forward ? !frameData.hasNextPage() : !frameData.hasPreviousPage()) {
            notifyEdge(forward);
            return;
        }
        // Ends a previous turn so two animators never move the same views.
        finishTurn();
        View leaving = frameData.getCurrentView();
        Pager turned = forward ? frameData.flipToNext() : frameData.flipToPrevious();
        // A null result from the flip keeps frameData unchanged.
        if (turned != null) {
            frameData = turned;
        }
        // Resets all three views to their final place before the animation starts moving them back
        // from fraction 0.
        attachViews();
        frameData.notifyPageChanged();
        // With immediately true, the views are already in their final state after attachViews.
        if (!immediately) {
            animateTurn(leaving, frameData.getCurrentView(), forward);
        }
    }

    private void notifyEdge(boolean forward) {
        if (firstFinalListener == null) {
            return;
        }
        if (forward) {
            firstFinalListener.onLastPage();
        } else {
            firstFinalListener.onFirstPage();
        }
    }

    /**
     * Makes the pager's three views the children, the current one on top and the others hidden.
     */
    private void attachViews() {
        if (frameData == null) {
            removeAllViews();
            return;
        }
        View current = frameData.getCurrentView();
        // The order doesn't matter for removal; current comes last so it also goes through the
        // reset loop.
        View[] views = {frameData.getPreviousView(), frameData.getNextView(), current};
        // Iterates backwards so that removeViewAt does not shift the children still to be checked.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != views[0] && child != views[1] && child != views[2]) {
                removeViewAt(i);
            }
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // A view held by another parent is detached first, because a view can have only one
            // parent.
            if (view.getParent() != this) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // Clears translation and rotation left from an animation that was interrupted or has
            // ended.
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setRotationY(0);
            view.setVisibility(view == current ? VISIBLE : INVISIBLE);
        }
        if (current != null) {
            current.bringToFront();
        }
    }

    private void animateTurn(final View leaving, final View entering, final boolean forward) {
        // There is nothing to animate when a view is missing or the flip returned the same view.
        if (leaving == null || entering == null || leaving == entering) {
            return;
        }
        // attachViews hid the leaving view, and it has to be seen while it moves away.
        leaving.setVisibility(VISIBLE);
        // The page that moves over the other is drawn on top.
        (forward ? leaving : entering).bringToFront();
        // Runs from 0 to 1; each frame hands the fraction to applyTurn.
        turnAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(TURN_DURATION_MS);
        turnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyTurn(leaving, entering, forward, (float) animation.getAnimatedValue());
            }
        });
        turnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before attachViews so that finishTurn does not end this animator again.
                // attachViews then hides the leaving view and resets all transforms.
                turnAnimator = null;
                attachViews();
            }
        });
        // Applies the first frame before start, so no frame shows the views at their reset places.
        applyTurn(leaving, entering, forward, 0f);
        turnAnimator.start();
    }

    private void applyTurn(View leaving, View entering, boolean forward, float fraction) {
        float width = getWidth();
        float height = getHeight();
        switch (turningType) {
            // Rotates around the left edge at half the height. Going forward, the leaving page
            // turns from 0 to -90 degrees; at fraction 0.5 it is at -45, and at 1 it is edge-on
            // and unseen. Going back, the entering page turns from -90 to 0. The camera distance
            // scales with screen density so the perspective looks the same on every screen.
            case 1:
                View turning = forward ? leaving : entering;
                turning.setCameraDistance(8000 * getResources().getDisplayMetrics().density);
                turning.setPivotX(0);
                turning.setPivotY(height / 2);
                turning.setRotationY(-90 * (forward ? fraction : 1 - fraction));
                break;
            // Going forward, dx is -width. With a width of 1080 at fraction 0.25, the leaving page
            // is at -270 and the entering page at 810; both reach their place at fraction 1.
            case 3:
                float dx = forward ? -width : width;
                leaving.setTranslationX(dx * fraction);
                entering.setTranslationX(-dx * (1 - fraction));
                break;
            // The same as type 3 on the vertical axis: going forward, the leaving page moves up
            // and the entering page comes in from below.
            case 4:
                float dy = forward ? -height : height;
                leaving.setTranslationY(dy * fraction);
                entering.setTranslationY(-dy * (1 - fraction));
                break;
            // The slide. Going forward, only the leaving page, which is on top, slides left and
            // uncovers the entering page. Going back, only the entering page, which is on top,
            // slides in from -width.
            default:
                if (forward) {
                    leaving.setTranslationX(-width * fraction);
                } else {
                    entering.setTranslationX(-width * (1 - fraction));
                }
                break;
        }
    }

    private void finishTurn() {
        if (turnAnimator != null) {
            turnAnimator.end();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                dragging = isDrag(ev);
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, dragging stays true, even if the finger comes back inside the slop. It
                // is already true when the gesture comes here from onInterceptTouchEvent.
                dragging = dragging || isDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Measured from the DOWN point, for example a move from x 800 to 600 gives dx
                    // = -200.
                    onSwipe(ev.getX() - downX, ev.getY() - downY);
                } else {
                    onTap(ev.getX(), ev.getY());
                }
                dragging = false;
                break;
            // CANCEL and any other action clear dragging, so no tap or swipe fires for the
            // gesture.
            default:
                dragging = false;
                break;
        }
        // Returning true for DOWN is what lets this view receive the MOVE and UP that follow.
        return true;
    }

    private boolean isDrag(MotionEvent ev) {
        // Passing the slop on either axis counts as a drag.
        return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
    }

    /**
     * Along is the turning axis: dy for type 4, dx otherwise. A swipe counts only when along is
     * larger than across. For example, dx -200 with dy 50 asks for the next page, while dx 40 with
     * dy -100 does nothing.
     */
    private void onSwipe(float dx, float dy) {
        float along = turningType == 4 ? dy : dx;
        float across = turningType == 4 ? dx : dy;
        if (Math.abs(along) <= Math.abs(across)) {
            return;
        }
        if (along < 0) {
            requestNext();
        } else {
            requestPrevious();
        }
    }

    private void onTap(float x, float y) {
        // The tap point is stored before the listener is called, so the listener can read it from
        // the tag.
        setTag(new PointF(x, y));
        float width = getWidth();
        // With a width of 900, x below 300 asks for the previous page, x above 600 for the next,
        // and taps in between open the menu.
        if (x < width / 3) {
            requestPrevious();
        } else if (x > width * 2 / 3) {
            requestNext();
        } else if (pagerClickListener != null) {
            pagerClickListener.onMenuClick(this);
        }
    }

    /**
     * At the first page, the first/last listener is told and the click listener is still called as
     * well.
     */
    private void requestPrevious() {
        if (frameData != null && !frameData.hasPreviousPage()) {
            notifyEdge(false);
        }
        if (pagerClickListener != null) {
            pagerClickListener.onPreviousClick(this);
        }
    }

    /**
     * The same as requestPrevious, for the next page and onLastPage.
     */
    private void requestNext() {
        if (frameData != null && !frameData.hasNextPage()) {
            notifyEdge(true);
        }
        if (pagerClickListener != null) {
            pagerClickListener.onNextClick(this);
        }
    }

    /**
     * Ends a running turn and recycles the pager; frameData itself is kept.
     */
    @Override
    public void onRecycle() {
        finishTurn();
        if (frameData != null) {
            frameData.onRecycle();
        }
    }
}
