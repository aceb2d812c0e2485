// Stand-in for the openadsdk ad network's loader: answers each request with plain ads built from it.
// Ad networks are not rebuilt: no server is asked, nothing is tracked, and no app is downloaded.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request is valid when its code id is a non-empty string of digits; any other code id gets the
 * listener's onError with ERROR_INVALID_CODE_ID. Callbacks are posted to the main looper.
 */
class PlainAdNative implements TTAdNative {
    static final int ERROR_INVALID_CODE_ID = 40001;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String TAG = "PlainAdNative";
    /** A 1x1 grey PNG, the one image every plain ad shows. */
    static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYN28eAAO4AdvqohIbAAAAAElFTkSuQmCC";

    private final Context context;

    PlainAdNative(Context context) {
        this.context = context;
    }

    static boolean isValidCodeId(String codeId) {
        return codeId != null && codeId.matches("[0-9]+");
    }

    private static String invalidMessage(AdSlot adSlot) {
        return "invalid code id: " + (adSlot == null ? null : adSlot.getCodeId());
    }

    @Override
    public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
        // Unlike the real SDK, which requests feed ads from its ad server, this stub contacts no
        // server and builds the ads on the main looper from the slot alone.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (adSlot == null || !isValidCodeId(adSlot.getCodeId())) {
                    listener.onError(ERROR_INVALID_CODE_ID, invalidMessage(adSlot));
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new PlainFeedAd(context, adSlot.getCodeId(), i + 1));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (adSlot == null || !isValidCodeId(adSlot.getCodeId())) {
                    listener.onError(ERROR_INVALID_CODE_ID, invalidMessage(adSlot));
                    return;
                }
                // The real SDK reports the video cached only after downloading it; here both
                // callbacks fire back to back in the same posted task, since there is no video to
                // fetch.
                listener.onRewardVideoAdLoad(new PlainRewardVideoAd(adSlot.getCodeId()));
                listener.onRewardVideoCached();
            }
        });
    }

    @Override
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, final int timeout) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (adSlot == null || !isValidCodeId(adSlot.getCodeId())) {
                    listener.onError(ERROR_INVALID_CODE_ID, invalidMessage(adSlot));
                } else if (timeout <= 0) {
                    listener.onTimeout();
                } else {
                    listener.onSplashAdLoad(new PlainSplashAd(context, adSlot.getCodeId()));
                }
            }
        });
    }

    static TextView createTextView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /** Runs the task once the view is attached to a window (at once when it already is). */
    static void whenOnScreen(final View view, final Runnable task) {
        if (view.getWindowToken() != null) {
            MAIN.post(task);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                MAIN.post(task);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** A page-type feed ad: a title, a description, one image and a plain media view. */
    static class PlainFeedAd implements TTFeedAd {
        private final Context context;
        private final String title;
        private final String description;
        private boolean shown;

        PlainFeedAd(Context context, String codeId, int index) {
            this.context = context;
            this.title = "Ad " + codeId + "-" + index;
            this.description = "Plain stand-in ad " + index + " for position " + codeId;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getSource() {
            return "stand-in";
        }

        @Override
        public Bitmap getAdLogo() {
            Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.GRAY);
            return logo;
        }

        /** 4, the image mode the reader's chapter-end slot accepts; one image is given. */
        @Override
        public int getImageMode() {
            return 4;
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(1, 1, IMAGE_URL));
        }

        @Override
        public int getInteractionType() {
            return 3;
        }

        @Override
        public View getAdView() {
            return createTextView(context, title);
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               final AdInteractionListener listener) {
            if (listener == null) {
                return;
            }
            if (clickViews != null) {
                for (View view : clickViews) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdClicked(v, PlainFeedAd.this);
                        }
                    });
                }
            }
            if (creativeViews != null) {
                for (View view : creativeViews) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdCreativeClick(v, PlainFeedAd.this);
                        }
                    });
                }
            }
            whenOnScreen(container, new Runnable() {
                @Override
                public void run() {
                    if (!shown) {
                        shown = true;
                        listener.onAdShow(PlainFeedAd.this);
                    }
                }
            });
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }

        /** The ad downloads no app, so the listener only hears that nothing is downloading. */
        @Override
        public void setDownloadListener(final TTAppDownloadListener listener) {
            if (listener != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIdle();
                    }
                });
            }
        }
    }

    /** Plays once: show, video complete, reward verified, close. A second show is a video error. */
    static class PlainRewardVideoAd implements TTRewardVideoAd {
        private final String codeId;
        private RewardAdInteractionListener listener;
        private boolean played;

        PlainRewardVideoAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(final TTAppDownloadListener listener) {
            if (listener != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIdle();
                    }
                });
            }
        }

        @Override
        public void showRewardVideoAd(final Activity activity) {
            final RewardAdInteractionListener l = listener;
            final boolean playable = !played && activity != null && !activity.isFinishing();
            played = true;
            Log.i(TAG, "reward video " + codeId + (playable ? " plays" : " can't play"));
            if (l == null) {
                return;
            }
            // Nothing is displayed: the real SDK opens a full-screen video player, while this stub
            // only posts the listener callbacks in sequence on the main looper, with no wait
            // between them.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!playable) {
                        l.onVideoError();
                        return;
                    }
                    l.onAdShow();
                    l.onVideoComplete();
                    l.onRewardVerify(true, 1, "");
                    l.onAdClose();
                }
            });
        }
    }

    /** A plain view with a skip button; without the app's own countdown it times out after 5 s. */
    static class PlainSplashAd implements TTSplashAd {
        static final int COUNTDOWN_MS = 5000;
        private final FrameLayout view;
        private final TextView skip;
        private AdInteractionListener listener;
        private boolean sdkCountdown = true;
        private boolean over;

        PlainSplashAd(Context context, String codeId) {
            view = new FrameLayout(context);
            view.addView(createTextView(context, "Ad " + codeId), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            skip = createTextView(context, "Skip");
            view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, 3);
                    }
                }
            });
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!over && listener != null) {
                        over = true;
                        listener.onAdSkip();
                    }
                }
            });
            whenOnScreen(view, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, 3);
                    }
                    if (sdkCountdown) {
                        MAIN.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!over && listener != null) {
                                    over = true;
                                    listener.onAdTimeOver();
                                }
                            }
                        }, COUNTDOWN_MS);
                    }
                }
            });
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setNotAllowSdkCountdown() {
            sdkCountdown = false;
            skip.setVisibility(View.GONE);
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }
    }
}
