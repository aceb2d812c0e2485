package com.bytedance.read.ad.dark;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.HttpConfig;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.server.StandInServer;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.NetClient;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Own-served ads against the stand-in server: fetched into reader lines, shown, and clicked. The
 * server's ads come in the order of its ads.json (1001 web, 1002 app, 1003 action, 1004 form,
 * 1005 web with video, 1006 web with deep link, 1007 web without a page).
 */
@RunWith(RobolectricTestRunner.class)
public class DarkAdJobsTest {
    private final StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // As on a device: the app has a native library folder (Fresco's loader reads it).
        app.getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getTempDirectory().create("lib").toString();
        Fresco.initialize(app);
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // As on a device, where the runtime sets the default user agent.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        HttpConfig.init(new HttpConfig.Provider() {
            @Override
            public Application getApplication() {
                return app;
            }

            @Override
            public int getAppId() {
                return 1967;
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return new ArrayList<>();
            }

            @Override
            public HashMap<String, String> getCommonParams() {
                return new HashMap<>();
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        System.clearProperty("http.agent");
        server.stop();
    }

    @Test
    public void ownAdsArriveAsReaderLinesAndABadRequestGivesNone() throws Exception {
        List<Line> lines = fetch(3);
        assertEquals(3, lines.size());
        assertEquals("新用户免费读三十天", text(lines.get(0), R.id.title));
        assertEquals("三国志战略版", text(lines.get(1), R.id.ad_from));
        assertEquals("AT", lines.get(2).getUniqueId());
        assertEquals(2, lines.get(0).getStyle());

        assertTrue(fetch(0).isEmpty());
    }

    @Test
    public void shownLineReportsShowAndHitsItsTrackUrlOnce() throws Exception {
        Line line = fetch(1).get(0);
        line.dispatchVisibility(true);
        line.dispatchVisibility(true);

        final Map<String, Object> hits = server.store().bucket("0", "ad_track");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hits.isEmpty();
            }
        });
        Thread.sleep(200);
        assertEquals(1, hits.size());
        assertTrue(String.valueOf(hits.get("1")).matches("/api/ad/v1/track/\\?event=show&ad_id=1001&ts=\\d+"));
        assertTrue(logged("v1 umeng novel_ad show 1001", "\"refer\":\"image\""));
    }

    @Test
    public void webAdClickOpensLandingWithWebOrVideoPage() throws Exception {
        List<Line> lines = fetch(7);
        lines.get(0).getView().findViewById(R.id.title).performClick();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bytedance.read.ad.dark.ui.AdLandingActivity", landing.getComponent().getClassName());
        assertTrue(logged("v1 umeng novel_ad open_url_h5 1001", "\"refer\":\"title\""));
        assertTrue(logged("v1 umeng novel_ad click 1001", "\"refer\":\"title\""));

        lines.get(4).getView().findViewById(R.id.button).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(1005L, ((com.bytedance.read.ad.dark.model.AdModel) video.getSerializableExtra("key_model")).getId());
        assertTrue(((com.bytedance.read.ad.dark.model.AdModel) video.getSerializableExtra("key_model")).hasVideo());
    }

    @Test
    public void adWithoutPageOpensNothing() throws Exception {
        Line line = fetch(7).get(6);
        line.getView().findViewById(R.id.title).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("v1 umeng novel_ad click 1007", "\"refer\":\"title\""));
    }

    private List<Line> fetch(int count) throws Exception {
        final TestObserver<List<Line>> observer = new DarkADRequester(app).requestAdLines(count)
                .subscribeOn(Schedulers.io()).test();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return observer.valueCount() > 0;
            }
        });
        return observer.values().get(0);
    }

    private static String text(Line line, int id) {
        return ((TextView) line.getView().findViewById(id)).getText().toString();
    }

    private static boolean logged(String start, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.startsWith(start) && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
