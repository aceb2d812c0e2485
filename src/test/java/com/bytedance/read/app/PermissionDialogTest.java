/*
 * Checks that the permission dialog's confirm button opens the system app-details settings page
 * for this package and closes the dialog. show builds the dialog on a plain activity, ShadowDialog
 * returns the latest dialog, and the shadow activity records the intent that the click started.
 */
package com.bytedance.read.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.bytedance.read.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    @Test
    public void confirmOpensThisAppsSettingsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PermissionDialog.show(activity, "需要存储权限");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is a package: URI naming the activity's own package, so the settings page shown
        // is this app's page.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        assertFalse(dialog.isShowing());
    }
}
