package com.bytedance.polaris.depend;

/**
 * Result of an invitation code upload (InvitationCodeManager): the first method on success, the
 * second on failure.
 */
public interface PolarisLoginCallback {
    void showInvitationDialog();

    void clearActivityRef();
}
