/*
 * Checks that an invitation code is taken from the clipboard when an activity resumes, once the
 * feature config has enabled invite codes. The test marks the app as installed just now and serves
 * an enabling config through FakePolarisApi. It then polls until ConfigManager reports codes as
 * enabled. A bracketed code with excluded characters leaves the stored code empty, and a
 * well-formed one is saved after a pause and resume.
 */
package com.bytedance.polaris;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisInitConfig;
import com.bytedance.polaris.feature.FeatureConfigManager;
import com.bytedance.polaris.feature.InvitationCodeManager;
import com.bytedance.polaris.utils.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvitationCodeManagerTest {

    @Test
    public void clipboardCodeIsSavedOnResumeOnlyWhenWellFormed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the package's first install time to the current moment, before the config below
        // with its valid_duration is applied.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        FakePolarisApi api = new FakePolarisApi();
        api.answers.put(ApiUrls.FEATURE_CONFIG_URL,
                "{\"err_no\":0,\"data\":{\"invite_code\":{\"enable\":true,\"valid_duration\":86400}}}");
        Polaris.init(new PolarisInitConfig.Builder(app).setApi(api).build());
        FeatureConfigManager.getInstance().fetchConfig(null, true);
        // Polls up to 250 times, 20 ms apart (about 5 seconds), because the config fetch completes
        // on another thread. If codes never get enabled, the loop just ends and the final
        // assertion fails.
        for (int i = 0; i < 250 && !ConfigManager.getInstance().isInvitationCodeEnabled(); i++) {
            Thread.sleep(20);
        }

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // I, O, 0 and 1 are never part of a code.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Open the app with 【ABC1O】"));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup has already run create through resume, so the first clip has been seen. "ABC1O"
        // contains 1 and O, so no code is stored and the result is empty.
        assertEquals("", InvitationCodeManager.getInstance().getInvitationCode(app));

        clipboard.setPrimaryClip(ClipData.newPlainText("", " Open the app with 【ABC23】 "));
        // A new pause and resume makes the manager read the clipboard again. The spaces around the
        // text do not stop "ABC23" from being taken.
        controller.pause().resume();
        // Runs any work posted to the main thread before the stored code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ABC23", InvitationCodeManager.getInstance().getInvitationCode(app));
    }
}
