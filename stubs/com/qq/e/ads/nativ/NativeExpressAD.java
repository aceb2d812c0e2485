// Stand-in for Tencent's ad SDK (express ad loader): answers each request with plain ad views built
// from it. Ad networks are not rebuilt: no server is asked and nothing is tracked.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * A request is valid when the app id is not empty, the position id is a string of digits and the
 * count is positive; otherwise onNoAD gets ERROR_INVALID_REQUEST. Callbacks run on the main looper.
 */
public class NativeExpressAD {
    public static final int ERROR_INVALID_REQUEST = 4001;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final ADSize adSize;
    private final String appId;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** The plain ads show no video, so the option is not needed. */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void loadAD(final int count) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty() || posId == null || !posId.matches("[0-9]+") || count <= 0) {
                    listener.onNoAD(new AdError(ERROR_INVALID_REQUEST,
                            "invalid request: app id " + appId + ", pos id " + posId + ", count " + count));
                    return;
                }
                List<NativeExpressADView> views = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    views.add(new NativeExpressADView(context, adSize, "Ad " + posId + "-" + i,
                            "Plain stand-in ad " + i + " for position " + posId, listener));
                }
                listener.onADLoaded(views);
            }
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onNoAD(AdError adError);
    }
}
