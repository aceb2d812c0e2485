/*
 * Checks that the bridge dispatcher maps a method name to a registered method class and creates an
 * instance of it. The dispatcher must answer each call with exactly one result through the page
 * callback. newPage builds a page whose onResult appends to the shared answers list. call clears
 * that list, invokes the dispatcher, drains the main looper and then requires a single answer, so
 * every test reads results only through call.
 */
package com.bytedance.hybrid.bridge;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.c.Callback2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class BridgeDispatcherTest {

    public static class GreetParams {
        public String name;
    }

    /**
     * Builds its greeting from the simple class name of the callback's view, so with the WebView
     * from newPage the answer ends in "in WebView". A null name throws instead of returning a
     * failed Single. The test expects the dispatcher to turn that exception into CODE_FAIL, with
     * the exception message as msg.
     */
    public static class GreetMethod extends BaseBridgeMethod<String, GreetParams> {
        @Override
        protected Single<String> handle(com.bytedance.hybrid.bridge.callback.Callback2 callback, GreetParams params) {
            if (params.name == null) {
                throw new IllegalArgumentException("no name");
            }
            return Single.just("hello " + params.name + " in " + callback.getView().getClass().getSimpleName());
        }
    }

    /**
     * The constructor always throws, so the dispatcher can never create this method. The second
     * test expects that case to be answered CODE_NOT_FOUND, not CODE_FAIL.
     */
    public static class BrokenMethod extends GreetMethod {
        public BrokenMethod() {
            throw new IllegalStateException("cannot start");
        }
    }

    /**
     * Filled only by the onResult of pages made by newPage. call clears it before each invocation,
     * so each check sees only the answer to its own call.
     */
    private final List<BridgeResult> answers = new ArrayList<>();

    @Test
    public void pageCallsAreAnsweredThroughTheCallback() {
        Callback2 page = newPage();
        BridgeDispatcher.getInstance().registerMethodClass("greet", GreetMethod.class);
        JsonObject params = new JsonObject();
        params.addProperty("name", "Ann");

        BridgeResult greeted = call("greet", params, page);
        assertEquals(BridgeResult.CODE_SUCCESS, greeted.code);
        assertEquals("hello Ann in WebView", greeted.data.getAsString());
        // Without params the method still gets an (empty) object; its error comes back as a failure.
        BridgeResult failed = call("greet", null, page);
        assertEquals(BridgeResult.CODE_FAIL, failed.code);
        assertEquals("no name", failed.msg);
        // An unregistered name still produces exactly one answer, carrying CODE_NOT_FOUND.
        assertEquals(BridgeResult.CODE_NOT_FOUND, call("nothing", params, page).code);
    }

    @Test
    public void methodClassThatCannotBeCreatedIsAnsweredNotFound() {
        Callback2 page = newPage();
        BridgeDispatcher.getInstance().registerMethodClass("broken", BrokenMethod.class);

        assertEquals(BridgeResult.CODE_NOT_FOUND, call("broken", new JsonObject(), page).code);
    }

    /** A page in a web view whose answers land in answers. */
    private Callback2 newPage() {
        // setup takes the activity through create, start and resume, which gives the WebView below
        // a real context to be built in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WebView webView = new WebView(activity);
        return new Callback2() {
            @Override
            public void onResult(BridgeResult result) {
                answers.add(result);
            }

            @Override
            public View getView() {
                return webView;
            }

            @Override
            public void sendEvent(String event, JsonElement data) {
            }
        };
    }

    private BridgeResult call(String name, JsonObject params, Callback2 page) {
        answers.clear();
        BridgeDispatcher.getInstance().invoke(name, params, page);
        // Results are delivered on the main looper, so queued work must run before the answers are
        // counted. Without this idle, the list would still be empty and the size check would fail.
        shadowOf(getMainLooper()).idle();
        // A missing answer or a duplicated onResult both fail here, before the result is returned.
        assertEquals(1, answers.size());
        return answers.get(0);
    }
}
