// Stand-in for the downloader library: why a download failed.
package com.ss.android.socialbase.downloader.exception;

public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }
}
