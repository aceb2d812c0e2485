// Stand-in for the ad download SDK: how f.c reports that it opened an app.
package com.ss.android.downloadlib.addownload.exception;

public class OpenAppException extends Exception {
    private final int finalStatus;

    public OpenAppException(int finalStatus, String message) {
        super(message);
        this.finalStatus = finalStatus;
    }

    /** 1: opened by the open url, 2: opened by the package's launch intent. */
    public int getFinalStatus() {
        return finalStatus;
    }
}
