/*
 * Drives WebViewActivity the way a loaded page would. setUp puts a local StandInServer's address
 * in the read.server property, initialises the app and hybrid layers, opens the //webview route
 * and builds the activity from the intent that route started. Each test then goes through call,
 * which invokes the JS entry's call method by reflection and polls the shadow WebView until the
 * matching __onBridgeResult script appears, then parses the JSON object inside. Answers carry
 * code, msg and data. tearDown destroys the activity before clearing the property and stopping the
 * server.
 */
package com.bytedance.read.hybrid.webview;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.hybrid.HybridInitializer;
import com.bytedance.read.server.Handler;
import com.bytedance.read.server.Request;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.widget.titlebar.TitleBar;
import com.bytedance.router.Router;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screen as a page sees it: opened on its route, calling native methods through its JS
 * entry and getting each answer back through evaluateJavascript.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The page's address: a relative url given to request is resolved against it, and setUp checks
     * that the WebView loaded exactly this.
     */
    private static final String PAGE = "https://web.reader.example/reading_offline/webview/help.html";

    private StandInServer server;
    private ActivityController<WebViewActivity> controller;
    private WebView webView;
    /**
     * Static, so ids stay distinct across test methods, since JUnit builds a new instance for each
     * test and every answer is matched by its id.
     */
    private static int calls;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        System.setProperty("read.server", server.start(0));
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        HybridInitializer.init(app);

        Router.buildRoute(app, "//webview").withParam("url", PAGE).open();
        // The route only starts an activity, so the test reads the intent it produced and checks
        // that it targets WebViewActivity before building the activity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // The WebView is reached as the container's first child rather than by its own id.
        webView = (WebView) ((ViewGroup) controller.get().findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals(PAGE, webView.getUrl());
    }

    @After
    public void tearDown() {
        controller.destroy();
        System.clearProperty("read.server");
        server.stop();
    }

    /** Calls the page's JS entry and waits for the answer the page gets. */
    private JsonObject call(String method, String params) throws Exception {
        // Each call gets a fresh id, for example webViewActivityTest3 for the third call, so the
        // loop below can tell this call's answer from scripts left by earlier calls.
        String id = "webViewActivityTest" + (++calls);
        ShadowWebView shadow = shadowOf(webView);
        Object entry = shadow.getJavascriptInterface(WebViewActivity.JS_ENTRY);
        Method call = entry.getClass().getMethod("call", String.class, String.class, String.class);
        // setAccessible allows the reflective invoke even when the entry's class is not accessible
        // from this package.
        call.setAccessible(true);
        call.invoke(entry, method, params, id);
        // An answer arrives as a script of this prefix, then the JSON object, then a closing
        // parenthesis; the prefix carries the id and the opening of the arguments.
        String prefix = "window.__onBridgeResult && __onBridgeResult(\"" + id + "\",";
        // Up to 500 rounds, roughly ten seconds: each round idles the main looper so posted
        // answers run, and the 20 ms sleep gives work on other threads time to finish.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            String js = shadow.getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                // Cutting off the prefix and the final parenthesis leaves only the JSON object,
                // such as {"code":0,"msg":"success","data":...}.
                return JsonParser.parseString(js.substring(prefix.length(), js.length() - 1)).getAsJsonObject();
            }
            Thread.sleep(20);
        }
        // Only reached when no script with this id appears within the 500 rounds.
        throw new AssertionError("no answer to " + method);
    }

    @Test
    public void infoMethodsAnswerWithAppAndUserData() throws Exception {
        // getAppConfig's host is compared directly with the host AppConfig reports.
        assertEquals(AppConfig.getApiHost(), call("getAppConfig", null).getAsJsonObject("data").get("host").getAsString());
        assertTrue(call("getAppInfo", "{}").getAsJsonObject("data").has("device_id"));
        JsonObject user = call("getUserInfo", null);
        assertEquals(0, user.get("code").getAsInt());
        assertTrue(user.getAsJsonObject("data").has("user_id"));

        // A gecko/novel/12 folder is made under the files dir first, so getGeckoVersion for
        // channel novel answers 12, the folder's name.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gecko/novel/12").mkdirs());
        assertEquals(12, call("getGeckoVersion", "{\"channel\":\"novel\"}").getAsJsonObject("data").get("version").getAsInt());
    }

    @Test
    public void screenMethodsDriveTitleBarToastDialogRouteAndClose() throws Exception {
        TitleBar titleBar = controller.get().findViewById(R.id.title_bar);
        // setHeader sets the title bar's text, and a left action of back makes a tap on the left
        // view send a back event to the page through __onBridgeEvent with null data.
        assertTrue(call("setHeader", "{\"title\":\"Help\",\"left\":{\"action\":\"back\"}}").get("data").getAsBoolean());
        assertEquals("Help", titleBar.getTitleView().getText().toString());
        titleBar.getLeftView().performClick();
        assertEquals("window.__onBridgeEvent && __onBridgeEvent(\"back\",null)", shadowOf(webView).getLastEvaluatedJavascript());

        assertTrue(call("showToast", "{\"msg\":\"saved\"}").get("data").getAsBoolean());
        assertNotNull(ShadowToast.getLatestToast());

        Object entry = shadowOf(webView).getJavascriptInterface(WebViewActivity.JS_ENTRY);
        // showModal is invoked directly rather than through call, because its answer only comes
        // after a dialog button is tapped; the id modal is matched in the expected script below.
        entry.getClass().getMethod("call", String.class, String.class, String.class)
                .invoke(entry, "showModal", "{\"title\":\"Leave?\",\"okText\":\"Yes\",\"cancelText\":\"No\"}", "modal");
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The negative button makes the modal answer with data false and code 0.
        dialog.findViewById(R.id.dialog_negative).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("window.__onBridgeResult && __onBridgeResult(\"modal\",{\"code\":0,\"msg\":\"success\",\"data\":false})",
                shadowOf(webView).getLastEvaluatedJavascript());

        // open with type webview starts another WebViewActivity and passes the args url as its url
        // extra.
        assertTrue(call("open", "{\"type\":\"webview\",\"args\":{\"url\":\"https://web.reader.example/next.html\"}}")
                .get("data").getAsBoolean());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://web.reader.example/next.html", next.getStringExtra("url"));

        // close answers true and finishes the current activity.
        assertTrue(call("close", null).get("data").getAsBoolean());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void reportAndUploadLogAnswer() throws Exception {
        assertTrue(call("report", "{\"event\":\"click_help\",\"page\":\"help\",\"args\":{\"k\":\"v\"}}").get("data").getAsBoolean());
        boolean logged = false;
        // report logs under the AppLog tag; one message starting with the event name is enough to
        // pass.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            logged |= item.msg.startsWith("click_help");
        }
        assertTrue(logged);
        assertTrue(call("uploadLog", "{\"startTime\":0}").get("data").getAsBoolean());
    }

    @Test
    public void requestGoesToTheServerThroughTheAppHttpSetup() throws Exception {
        // With an absolute url, params go on the request and the server's detail body comes back
        // whole under data, so the book name sits at data.data.
        JsonObject answer = call("request", "{\"url\":\"https://api.example/reading/bookapi/detail/v1/\",\"params\":{\"book_id\":\"1001\"}}");
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals("The Lighthouse Keeper", answer.getAsJsonObject("data").getAsJsonObject("data").get("book_name").getAsString());

        // A relative url is taken against the page's address.
        answer = call("request", "{\"url\":\"/reading/bookapi/detail/v1/?book_id=1001\"}");
        assertEquals("1001", answer.getAsJsonObject("data").getAsJsonObject("data").get("book_id").getAsString());

        // A request with no url answers with code -1.
        assertEquals(-1, call("request", "{\"method\":\"GET\"}").get("code").getAsInt());

        // The user's session token goes only to the app's server, not to another host.
        RuntimeEnvironment.getApplication().getSharedPreferences("token_shared_preference", 0).edit()
                .putString("X-Tt-Token", "token-1").commit();
        // The probe sends back the X-Tt-Token header it received; String.valueOf turns an absent
        // header into the text null.
        server.register("/token_probe/", new Handler() {
            @Override
            public Object handle(Request request) {
                return String.valueOf(request.header("X-Tt-Token"));
            }
        });
        answer = call("request", "{\"url\":\"" + AppConfig.getApiHost() + "token_probe/\"}");
        assertEquals("token-1", answer.getAsJsonObject("data").get("data").getAsString());
        // The same path on a host other than the app's api host gets no token, so the probe sends
        // back null.
        answer = call("request", "{\"url\":\"https://api.example/token_probe/\"}");
        assertEquals("null", answer.getAsJsonObject("data").get("data").getAsString());
    }

    @Test
    public void shelfMethodsAddTheBookAndAnswerWhetherItIsOnTheShelf() throws Exception {
        // inBookshelf turns from false to true once addBookShelf has run for the same id, and a
        // missing bookId answers code -1.
        assertFalse(call("getBookInfo", "{\"bookId\":\"1001\"}").getAsJsonObject("data").get("inBookshelf").getAsBoolean());
        assertEquals(0, call("addBookShelf", "{\"bookId\":\"1001\"}").getAsJsonObject("data").get("code").getAsInt());
        assertTrue(call("getBookInfo", "{\"bookId\":\"1001\"}").getAsJsonObject("data").get("inBookshelf").getAsBoolean());
        assertEquals(-1, call("getBookInfo", "{}").get("code").getAsInt());
    }

    @Test
    public void unknownMethodsBadParamsAndCodedErrorsAnswerWithTheBridgeError() throws Exception {
        // Error codes: -2 for an unknown method, -1 for params that are a JSON array or not JSON
        // at all, and getExtraInfo answers with 100000006.
        JsonObject answer = call("noSuchMethod", "{}");
        assertEquals(-2, answer.get("code").getAsInt());
        assertEquals(-1, call("showToast", "[1,2]").get("code").getAsInt());
        assertEquals(-1, call("showToast", "{not json").get("code").getAsInt());
        assertEquals(100000006, call("getExtraInfo", null).get("code").getAsInt());
    }
}
