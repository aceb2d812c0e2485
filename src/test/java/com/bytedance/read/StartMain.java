package com.bytedance.read;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.server.StandInServer;
import com.bytedance.ttnet.NetClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the test suite): `mvn -o -q -B test -Dtest=StartMain`, with
 * `-Dreturning=true` for a user who chose reading preferences before. It does the
 * host's part: starts the stand-in server and points the app at it, lets Robolectric create the
 * Application from the manifest, launches the manifest's launcher activity, follows each screen
 * it opens while the main looper's clock runs on (splash countdowns included), and prints the text
 * of the visible views of the screen that comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
    private static final StandInServer SERVER = new StandInServer();

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the Application is created, so its start requests reach the server.
        System.setProperty(NetClient.SERVER_PROPERTY, SERVER.start(0));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        SERVER.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        if (Boolean.getBoolean("returning")) {
            // A user who chose reading preferences on an earlier start.
            com.bytedance.read.user.UserManager.getInstance().markLabelSet();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        // Each started screen is created in turn; the last one left running is what the user sees.
        for (int round = 0; round < 30 && intent != null; round++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            if (!activity.isFinishing()) {
                top = activity;
            }
            intent = null;
            for (int wait = 0; wait < 50 && intent == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    // A system screen (the permission prompt): the host shows it, not this run.
                    System.out.println("System screen: " + intent.getAction());
                    intent = null;
                }
                if (intent == null) {
                    Thread.sleep(20);
                }
            }
        }
        if (top == null) {
            System.out.println("No screen is showing.");
            return;
        }
        System.out.println("Screen: " + top.getClass().getName());
        printTexts(top.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
