package com.bytedance.read.pages.mine.helper;

import com.bytedance.read.pages.mine.OneKeyLoginFragment;
import com.bytedance.read.user.UserManager;

/**
 * One-tap sign-in for OneKeyLoginFragment. The number and carrier come from the carrier's sign-in
 * service, which this build does not have: both are empty, and UserManager.oneKeyLogin fails so
 * that the screen falls back to the code sign-in.
 */
public class OneKeyLoginHelper {
    private final OneKeyLoginFragment fragment;

    public OneKeyLoginHelper(OneKeyLoginFragment fragment) {
        this.fragment = fragment;
    }

    /** The masked number of the SIM, "" without a carrier service. */
    public static String getMobileNumber() {
        return "";
    }

    /** The SIM's carrier, "" without a carrier service. */
    public static String getCarrierName() {
        return "";
    }

    /** Merges the guest's data into the account; the fragment gets 8 (merged) or 9 (failed). */
    public void syncUserData() {
        DataSyncManager.getInstance().reset();
        DataSyncManager.getInstance().setSyncCallback(new DataSyncManager.SyncCallback() {
            @Override
            public void onResult(int result) {
                fragment.onSyncResult(result);
            }
        });
        DataSyncManager.getInstance().startSync();
        DataSyncManager.getInstance().startUpload();
    }

    public void refreshUserData() {
        UserManager.getInstance().onLoginSuccess();
    }
}
