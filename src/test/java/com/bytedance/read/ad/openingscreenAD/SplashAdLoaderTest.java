/*
 * Tests SplashAdLoader's two static loaders under Robolectric. loadGdtAd is expected to put one ad
 * view in the given container and to report presentation, exposure, a tick and dismissal to a
 * SplashADListener when the skip button is clicked. loadCsjAd is expected to hand a loaded
 * TTSplashAd, or an error code for an unknown code id, to a TTAdNative.SplashAdListener. Each
 * listener appends its callback names to a list, and the main looper is idled before the
 * assertions so posted callbacks have run and the list order can be compared.
 */
package com.bytedance.read.ad.openingscreenAD;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.read.app.AppUtils;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The opening-screen ad as SplashActivity loads it: Tencent's into the container, openadsdk's handed over. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdLoaderTest {

    @Test
    public void tencentAdShowsInTheContainerAndTheSkipButtonDismissesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        Button skip = new Button(activity);
        final List<String> events = new ArrayList<>();

        // Each callback appends its name, so the final list records both which events fired and in
        // what order.
        SplashAdLoader.loadGdtAd(activity, container, skip, "1109876543", "4090398440079274", new SplashADListener() {
            @Override
            public void onADDismissed() {
                events.add("dismissed");
            }

            @Override
            public void onNoAD(AdError adError) {
                events.add("noAd " + adError.getErrorCode());
            }

            @Override
            public void onADPresent() {
                events.add("present");
            }

            @Override
            public void onADClicked() {
                events.add("clicked");
            }

            @Override
            public void onADTick(long millisLeft) {
                events.add("tick");
            }

            @Override
            public void onADExposure() {
                events.add("exposure");
            }
        }, 3000);
        // Runs the loader's posted work; afterwards the container should hold exactly the ad view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        skip.performClick();

        // Exactly one tick is expected between exposure and dismissal.
        assertEquals(Arrays.asList("present", "exposure", "tick", "dismissed"), events);
    }

    @Test
    public void openadsdkAdIsHandedToTheListenerAndAnUnknownCodeIdGetsTheError() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // A one-element array lets the anonymous listener store the loaded ad from its callback.
        final TTSplashAd[] loaded = new TTSplashAd[1];
        final List<String> events = new ArrayList<>();
        TTAdNative.SplashAdListener listener = new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onTimeout() {
                events.add("timeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                loaded[0] = ad;
                events.add("loaded");
            }
        };

        // Both loads share one listener: the first code id is expected to load an ad, and
        // "splash_main" to fail with code 40001, in that order.
        SplashAdLoader.loadCsjAd(activity, 1, "5001121", "887316426", listener, 3000);
        SplashAdLoader.loadCsjAd(activity, 1, "5001121", "splash_main", listener, 3000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded", "error 40001"), events);
        // The loaded ad must give a non-null splash view for the caller to show.
        assertNotNull(loaded[0].getSplashView());
        // This class has no tearDown, so the test destroys its own activity.
        controller.pause().stop().destroy();
    }
}
