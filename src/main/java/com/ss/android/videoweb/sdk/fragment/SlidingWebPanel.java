/*
 * Hosts a web page in a panel that slides over a video and is dragged or animated between a
 * collapsed position (translationY equal to panelHeight) and an expanded one (translationY equal
 * to the toolbar height). show builds a dim layer, a title bar and a touch-intercepting container
 * once, then places the SDK's web fragment in that container. The container's touch handling moves
 * the panel with the finger, fades the toolbar and dim layer with it, and pauses or resumes the
 * video. On release, velocity or position picks slideToBar or slideOut; these restart shared
 * animators that initAnimators builds once. barVisible records which end the panel was last sent
 * to, and onLeave and onConfigurationChanged drive the panel from outside.
 */
package com.ss.android.videoweb.sdk.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ss.android.videoweb.sdk.R;
import com.ss.android.videoweb.sdk.VideoWebSdk;
import com.ss.android.videoweb.sdk.util.UIUtils;
import com.ss.android.videoweb.sdk.player.VideoController;

class SlidingWebPanel {
    /**
     * Converted to pixels per second at release by multiplying by density; with density 3 a fling
     * must exceed 1500 px/s.
     */
    private final static float flingVelocityThreshold = 500; // dp
    /**
     * Set when show is called in landscape; the next switch to portrait calls show with the stored
     * height and clears it.
     */
    private boolean restoreOnPortrait = false;
    private Activity activity;
    private VideoWebAdFragment fragment;
    private ViewGroup container;
    private long duration;
    private String title;
    private String shareUrl;
    private float density;
    private boolean autoHide;
    private RelativeLayout rootLayout;
    private View webContainer;
    private View dimView;
    private TitleBarView toolbar;
    private View bottomBar;
    private AnimatorSet showAnimator, hideAnimator;
    private ObjectAnimator webSlideIn, toolbarFadeIn, dimFadeIn;
    private ObjectAnimator webSlideOut, toolbarFadeOut, dimFadeOut;
    private Interpolator interpolator;
    /**
     * barVisible is true once the panel is sent to or rests at the expanded end. viewsAdded is set
     * at the end of show and gates both slide methods. webAtTopOnDown records whether the video
     * was playing when a touch began in the lower half, or is forced true by onLeave; slideOut and
     * drags resume the video only when it is set.
     */
    private boolean barVisible, viewsAdded, webAtTopOnDown;
    /**
     * The collapsed translationY in pixels, also used as the dim layer's height and as the
     * reference for the midpoint (panelHeight / 2).
     */
    private int panelHeight;
    private VelocityTracker velocityTracker;
    /**
     * Built lazily and reused by each auto-hide onLeave; it pauses the video on a later pass of
     * the main loop.
     */
    private Runnable collapseTask;
    private Handler handler;
    private VideoWebSdk webSession;
    private Fragment webFragment;

    /**
     * The fragment must already be attached, because getActivity feeds getResources below.
     * webSession is dereferenced at once, so the holder must already hold an SDK instance.
     */
    SlidingWebPanel(VideoWebAdFragment fragment, ViewGroup container,
                    long duration, String title, String shareUrl, boolean autoHide) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.container = container;
        this.duration = duration;
        this.title = title;
        this.shareUrl = shareUrl;
        // Cached so the fling threshold can be turned from dp into pixels per second.
        this.density = getResources().getDisplayMetrics().density;
        this.autoHide = autoHide;
        this.handler = new Handler();
        this.webSession = VideoWebSdkHolder.getInstance().getSdk();
        this.webFragment = webSession.getFragment();
    }

    private Resources getResources() {
        return activity.getResources();
    }

    /**
     * Reports whether closing is allowed. When it is, it also reveals the toolbar's close button
     * as a side effect, once the toolbar has been built.
     */
    boolean canClose() {
        if (webSession != null && webSession.isCloseAllowed()) {
            if (toolbar != null) {
                toolbar.setCloseBtnVisibility(true);
            }
            return true;
        }
        return false;
    }

    /**
     * In landscape this only stores the height, and the build is deferred until
     * onConfigurationChanged. Otherwise each view is created only when null, so a repeat call
     * reuses them. The order of addView sets drawing order: dim at the bottom, then toolbar, then
     * the web container over it.
     */
    void show(int panelHeight) {
        this.panelHeight = panelHeight;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            restoreOnPortrait = true;
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(activity);
            container.addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (dimView == null) {
            dimView = new View(activity);
            dimView.setBackgroundColor(Color.BLACK);
            dimView.setAlpha(0);
            // The dim view covers the top panelHeight pixels, which is the area above the
            // collapsed panel's top edge.
            rootLayout.addView(dimView, ViewGroup.LayoutParams.MATCH_PARENT, this.panelHeight);
        }
        if (toolbar == null) {
            toolbar = new TitleBarView(activity);
            if (VideoWebSdkHolder.getInstance().getWebHelper() == null) {
                toolbar.setMoreBtnVisibility(false);
            }
            toolbar.setAlpha(0);
            toolbar.bind(new TitleBarView.TitleBarListener() {
                @Override
                public void onBackClicked() {
                    fragment.handleBackPressed();
                }

                @Override
                public void onMoreClicked() {
                    // Sharing runs only when the toolbar is fully opaque, meaning fully expanded;
                    // taps during a drag or fade are ignored.
                    if (toolbar.getAlpha() == 1f && VideoWebSdkHolder.getInstance().getWebHelper() != null) {
                        VideoWebSdkHolder.getInstance().getWebHelper().share(activity, VideoWebSdkHolder.getInstance().getConfig());
                    }
                }

                @Override
                public void onCloseClicked() {
                    fragment.finishActivity();
                }
            }, shareUrl);
            rootLayout.addView(toolbar);
        }
        if (webContainer == null) {
            // Overriding dispatchTouchEvent rather than onInterceptTouchEvent lets this container
            // take a gesture away from the WebView mid-stream and keep every later event of it.
            webContainer = new FrameLayout(activity) {
                private float startTranslationY, lastRawY;
                private boolean dragging;

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    boolean webAtTop;
                    VideoController controller = fragment.getVideoController();
                    // With no video controller the container consumes nothing and passes nothing
                    // to its children, so the web page gets no touches either.
                    if (controller == null) {
                        return false;
                    }
                    WebView webView = null;
                    if (webSession != null && (webView = webSession.getWebView()) != null) {
                        // canScrollVertically(-1) being false means the page is at its top, so a
                        // downward drag may move the panel instead of scrolling. With no WebView
                        // the page counts as at its top.
                        webAtTop = !webView.canScrollVertically(-1);
                    } else {
                        webAtTop = true;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            resetVelocityTracker();
                            dragging = false;
                            // Touching during an animation cancels it and starts a drag at once,
                            // from wherever the animation had reached.
                            if (showAnimator != null && showAnimator.isRunning()) {
                                showAnimator.cancel();
                                dragging = true;
                            }
                            if (hideAnimator != null && hideAnimator.isRunning()) {
                                hideAnimator.cancel();
                                dragging = true;
                            }
                            startTranslationY = webContainer.getTranslationY();
                            lastRawY = event.getRawY();
                            // Only a touch that starts in the lower half samples the play state. A
                            // touch in the upper half keeps the previous value.
                            if (startTranslationY > SlidingWebPanel.this.panelHeight / 2) {
                                webAtTopOnDown = fragment.getVideoController().isPlayingState();
                            }
                            trackMotion(event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // While dragging, lastRawY stays at the down point, so deltaY is the
                            // total finger travel. While the page scrolls (not at its top),
                            // lastRawY follows the finger, so travel counts only from the moment
                            // the page reaches its top.
                            float deltaY = event.getRawY() - lastRawY;
                            // A downward drag starts only from the exact expanded position with
                            // the page at its top. A copy of the event turned into CANCEL tells
                            // the WebView to drop its own gesture.
                            if (!dragging && startTranslationY == toolbar.getHeight() && deltaY > 0 && webAtTop) {
                                dragging = true;
                                if (webView != null) {
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    webView.dispatchTouchEvent(event);
                                }
                            }
                            // From the exact collapsed position, any upward move starts a drag,
                            // whatever the page's scroll state.
                            if (!dragging && startTranslationY == SlidingWebPanel.this.panelHeight && deltaY < 0) {
                                dragging = true;
                                if (webView != null) {
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    webView.dispatchTouchEvent(event);
                                }
                            }
                            if (dragging) {
                                // Clamped to the range from toolbar height to panelHeight. For
                                // example, with a toolbar of 150, panelHeight 750, a start of 150
                                // and deltaY 300, translation is 450. Progress is then
                                // (450-150)/600 = 0.5, so the toolbar and dim layer are at alpha
                                // 0.5.
                                float translationY = Math.max(Math.min(startTranslationY + deltaY, SlidingWebPanel.this.panelHeight), toolbar.getHeight());
                                webContainer.setTranslationY(translationY);
                                float progress = (translationY - toolbar.getHeight()) / (SlidingWebPanel.this.panelHeight - toolbar.getHeight());
                                toolbar.setAlpha(1 - progress);
                                dimView.setAlpha(1 - progress);

                                // Crossing above the midpoint pauses a playing video. Going back
                                // below it resumes a paused video only if webAtTopOnDown is set.
                                if (webContainer.getTranslationY() < SlidingWebPanel.this.panelHeight / 2) {
                                    if (fragment.getVideoController().isPlayingState()) {
                                        fragment.getVideoController().pause();
                                    }
                                } else if (webAtTopOnDown && fragment.getVideoController().isPausedState()) {
                                    fragment.getVideoController().resume();
                                }
                            } else if (!webAtTop) {
                                lastRawY = event.getRawY();
                            }
                            trackMotion(event);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Released exactly at an end, nothing animates; only barVisible is
                            // updated. This break skips recycling, so the tracker is kept and
                            // cleared on the next DOWN.
                            if (webContainer.getTranslationY() == toolbar.getHeight() || webContainer.getTranslationY() == SlidingWebPanel.this.panelHeight) {
                                if (webContainer.getTranslationY() == toolbar.getHeight()) {
                                    barVisible = true;
                                    if (startTranslationY >= SlidingWebPanel.this.panelHeight / 2) {
                                        collapseHook();
                                    }
                                } else {
                                    barVisible = false;
                                }
                                break;
                            }
                            // Velocity is in pixels per second, positive downward. For example,
                            // with panelHeight 750, a slow release at 300 is below the midpoint of
                            // 375, so the panel expands; a slow release at 500 collapses it.
                            float vt = computeVelocity();
                            if (vt > flingVelocityThreshold * density) {
                                // fling out
                                slideOut();
                            } else if (vt < -flingVelocityThreshold * density) {
                                // fling to panel
                                collapseHook();
                                slideToBar();
                            } else if (webContainer.getTranslationY() < SlidingWebPanel.this.panelHeight / 2) {
                                // return to panel
                                collapseHook();
                                slideToBar();
                            } else if (webContainer.getTranslationY() >= SlidingWebPanel.this.panelHeight / 2) {
                                slideOut();
                            }
                            recycleVelocityTracker();
                            break;
                    }
                    // While dragging, the event is reported as consumed without reaching the
                    // children; otherwise it goes through normal dispatch.
                    return dragging || super.dispatchTouchEvent(event);
                }
            };
            webContainer.setId(R.id.video_web_sdk_webview_container);
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // The height is the screen height minus 44dp and does not depend on panelHeight or the
            // toolbar height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (outMetrics.heightPixels - UIUtils.dpToPx(activity, 44)));
            rootLayout.addView(webContainer, params);
        }
        // Each show call starts the container at the collapsed position, whatever state it was
        // left in.
        webContainer.setTranslationY(this.panelHeight);
        if (webFragment != null) {
            try {
                // commitAllowingStateLoss avoids the exception a commit would raise after state
                // was saved. Any other failure is printed and ignored, leaving the container
                // empty.
                fragment.getChildFragmentManager().beginTransaction().replace(R.id.video_web_sdk_webview_container, webFragment).commitAllowingStateLoss();
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        // When a bottom bar exists, it is pinned to the bottom at 60dp tall with 15dp side and
        // 10dp vertical padding, and it starts out hidden.
        if (bottomBar != null) {
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.dpToPx(activity, 60));
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomBar.setVisibility(View.GONE);
            int hPadding = (int) UIUtils.dpToPx(activity, 15);
            int vPadding = (int) UIUtils.dpToPx(activity, 10);
            bottomBar.setPadding(hPadding, vPadding, hPadding, vPadding);
            rootLayout.addView(bottomBar, params);
        }
        // The slide methods check this, so their animators are built only after the views exist.
        viewsAdded = true;
    }

    /**
     * One tracker serves consecutive gestures; it is cleared rather than re-obtained while it
     * exists.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Screen coordinates are fed in because the container moves with the finger, so local
     * coordinates would drift with it and understate velocity. The local location is restored
     * because the same event is still dispatched to the children.
     */
    private void trackMotion(MotionEvent ev) {
        if (velocityTracker != null) {
            float rawX = ev.getX();
            float rawY = ev.getY();
            ev.setLocation(ev.getRawX(), ev.getRawY());
            velocityTracker.addMovement(ev);
            ev.setLocation(rawX, rawY);
        }
    }

    /**
     * Returns 0 when no tracker exists, so the release falls through to the position-based
     * branches.
     */
    private float computeVelocity() {
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            return velocityTracker.getYVelocity();
        }
        return 0;
    }

    private void collapseHook() {
    }

    /**
     * The animators are built once. Their start and end values are replaced by setFloatValues
     * before each start, because an ObjectAnimator keeps the values it was created with. This
     * needs dimView, webContainer and toolbar to exist, which the callers ensure through
     * viewsAdded.
     */
    private void initAnimators() {
        if (interpolator == null) {
            interpolator = new ElasticInterpolator();
        }
        if (showAnimator == null) {
            dimFadeIn = ObjectAnimator.ofFloat(dimView, "alpha", dimView.getAlpha(), 1);
            webSlideIn = ObjectAnimator.ofFloat(webContainer, "translationY", webContainer.getTranslationY(), toolbar.getHeight());
            toolbarFadeIn = ObjectAnimator.ofFloat(toolbar, "alpha", toolbar.getAlpha(), 1);
            showAnimator = new AnimatorSet();
            showAnimator.setInterpolator(interpolator);
            showAnimator.setDuration(400);
            showAnimator.playTogether(webSlideIn, toolbarFadeIn, dimFadeIn);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                // A cancelled AnimatorSet still calls onAnimationEnd. This flag stops a cancelled
                // run from snapping the views to its end values while a new drag takes over.
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        dimView.setAlpha(1);
                        webContainer.setTranslationY(toolbar.getHeight());
                        toolbar.setAlpha(1);
                    }
                }
            });
        }
        if (hideAnimator == null) {
            dimFadeOut = ObjectAnimator.ofFloat(dimView, "alpha", dimView.getAlpha(), 0);
            webSlideOut = ObjectAnimator.ofFloat(webContainer, "translationY", webContainer.getTranslationY(), panelHeight);
            toolbarFadeOut = ObjectAnimator.ofFloat(toolbar, "alpha", toolbar.getAlpha(), 0);
            hideAnimator = new AnimatorSet();
            hideAnimator.setInterpolator(interpolator);
            hideAnimator.setDuration(400);
            hideAnimator.playTogether(webSlideOut, toolbarFadeOut, dimFadeOut);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                // Same cancel guard as the show animator, so an interrupted collapse leaves the
                // views where the drag found them.
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        webContainer.setTranslationY(panelHeight);
                        toolbar.setAlpha(0);
                        dimView.setAlpha(0);
                    }
                }
            });
        }
    }

    /**
     * Does nothing if the panel is already sent to the expanded end; otherwise it expands it. With
     * autoHide, it also marks the video for later resume and posts a pause. That pause runs after
     * slideToBar, which has already paused a playing video directly.
     */
    void onLeave() {
        if (!barVisible) {
            if (autoHide) {
                webAtTopOnDown = true;
                if (collapseTask == null) {
                    collapseTask = new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.getVideoController() != null) {
                                fragment.getVideoController().pause();
                            }
                        }
                    };
                }
                handler.post(collapseTask);
            }
            slideToBar();
        }
    }

    /**
     * Returning to portrait either runs the deferred show with the stored height or restores
     * fullscreen and re-shows the existing views. Landscape only hides the root layout and keeps
     * every view and its position.
     */
    void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (restoreOnPortrait) {
                show(panelHeight);
                restoreOnPortrait = false;
            } else {
                if (webContainer != null) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (rootLayout != null) {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rootLayout != null) {
                rootLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The video is paused before the viewsAdded check, so an early call still pauses playback.
     */
    private void slideToBar() {
        if (fragment.getVideoController().isPlayingState()) {
            fragment.getVideoController().pause();
        }
        if (!viewsAdded) {
            return;
        }
        initAnimators();
        // Each animation restarts from the views' current values, so an expand that begins
        // mid-drag continues from the finger's position.
        dimFadeIn.setFloatValues(dimView.getAlpha(), 1);
        webSlideIn.setFloatValues(webContainer.getTranslationY(), toolbar.getHeight());
        toolbarFadeIn.setFloatValues(toolbar.getAlpha(), 1);
        showAnimator.start();
        // Set at start, not at animation end, so a cancelled expand still leaves barVisible true
        // until a later release or slideOut changes it.
        barVisible = true;
    }

    private void slideOut() {
        // Only resumes a video that was playing when the gesture began, or one that onLeave
        // marked.
        if (webAtTopOnDown && fragment.getVideoController().isPausedState()) {
            fragment.getVideoController().resume();
        }
        if (!viewsAdded) {
            return;
        }
        initAnimators();
        dimFadeOut.setFloatValues(dimView.getAlpha(), 0);
        webSlideOut.setFloatValues(webContainer.getTranslationY(), panelHeight);
        toolbarFadeOut.setFloatValues(toolbar.getAlpha(), 0);
        hideAnimator.start();
        barVisible = false;
    }

    /**
     * The interpolator computes 2^(-10t)·sin((t-0.75)·2π/3)+1. At t=0 the sine is sin(-π/2) = -1,
     * giving 0. At t=1 it gives about 1 + 0.00098·0.5 ≈ 1.0005, so the motion overshoots slightly;
     * the end listeners then set exact final values.
     */
    static class ElasticInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            return (float) (Math.pow(2, -10.0 * input) * Math.sin((input - 0.75f) * (2 * Math.PI) / 3) + 1);
        }
    }
}
