/*
 * Checks that TTWebViewPool hands out a configured TTWebView bound to the requesting activity, and
 * returns the same view after recycling. The pool's static instance is cleared by reflection
 * before createInstance. A listener supplies MATCH_PARENT layout params for pooled views, and
 * preload runs before the first obtain.
 */
package com.bytedance.ttwebview;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.ttwebview.pool.ViewPoolListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TTWebViewPoolTest {

    @Test
    public void pooledViewComesBackConfiguredAndIsReused() throws Exception {
        // The pool of an earlier test (the web screen's) holds that test's views.
        java.lang.reflect.Field instance = TTWebViewPool.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TTWebViewPool pool = TTWebViewPool.createInstance(RuntimeEnvironment.getApplication());
        pool.setListener(new ViewPoolListener<TTWebView>() {
            @Override
            public void setupLayout(TTWebView view) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onCreated(TTWebView view) {
            }

            @Override
            public void onObtained(TTWebView view) {
            }

            @Override
            public void onRecycled(TTWebView view) {
            }
        });
        pool.preload();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TTWebView view = pool.obtain(activity);

        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        // The app's web screen may already have given the pool its own view factory, which adds to the agent.
        assertTrue(view.getSettings().getUserAgentString().contains(" b/0.3.6"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        // The view's context wraps the activity it was obtained for; the cast fails if the context
        // is not a ContextWrapper.
        assertSame(activity, ((android.content.ContextWrapper) view.getContext()).getBaseContext());

        pool.recycle(view);
        // After recycle, obtain returns the very same instance rather than building a new view.
        assertSame(view, pool.obtain(activity));
    }
}
