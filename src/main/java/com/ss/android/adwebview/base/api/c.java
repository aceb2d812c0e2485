/*
 * Host hook that creates a confirm dialog and passes that same dialog back to the listener's
 * confirm or cancel callback.
 */
package com.ss.android.adwebview.base.api;

import android.app.Dialog;
import android.content.Context;

/**
 * Makes the host's confirm dialogs.
 */
public interface c {
    Dialog a(Context context, String title, String message, String confirm, String cancel, a listener);

    interface a {
        /** Confirmed. */
        void a(Dialog dialog);

        /** Cancelled. */
        void b(Dialog dialog);
    }
}
