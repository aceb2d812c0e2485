/*
 * Checks that a delegate registered for a view and a name is found only for that same view and
 * name, and only when the requested type matches the delegate's class. It also checks that the
 * delegate is gone once the view is removed from its parent. The view sits in the activity's
 * content, so removeView detaches it from a real window.
 */
package com.bytedance.hybrid.bridge;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DelegateRegistryTest {

    @Test
    public void delegateIsFoundForItsViewAndDroppedWhenTheViewDetaches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View web = new View(activity);
        root.addView(web);
        Object titleBar = new Object();

        DelegateRegistry.getInstance().register(web, "setHeader", titleBar, false);

        assertSame(titleBar, DelegateRegistry.getInstance().find(web, "setHeader", Object.class));
        // titleBar is a plain Object, so asking for it as a String yields null rather than a cast
        // failure.
        assertNull(DelegateRegistry.getInstance().find(web, "setHeader", String.class));
        // A different view with the same name finds nothing, so lookups are per view and not per
        // name.
        assertNull(DelegateRegistry.getInstance().find(new View(activity), "setHeader", Object.class));

        root.removeView(web);
        assertNull(DelegateRegistry.getInstance().find(web, "setHeader", Object.class));
    }
}
