/*
 * Lets a pluggable FileChooser answer the WebView's file chooser prompt. It falls back to
 * WebChromeClient's default when no chooser is set or the chooser declines.
 */
package com.bytedance.ttwebview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.ttwebview.filechooser.FileChooser;

public class FileChooserWebChromeClient extends WebChromeClient {

    private FileChooser fileChooserHandler;

    /**
     * A false from the handler and a missing handler both lead to super, whose WebChromeClient
     * default returns false.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        boolean success = false;

        if (fileChooserHandler != null) {
            success = fileChooserHandler.onShowFileChooser(filePathCallback, fileChooserParams);
        }

        if (!success) {
            success = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        return success;
    }

    public void setFileChooserHandler(FileChooser handler) {
        fileChooserHandler = handler;
    }

    public FileChooser getFileChooserHandler() {
        return fileChooserHandler;
    }

    /**
     * Passes the host to the handler. With no handler set, the host is dropped.
     */
    public void dispatchFileChooserResult(FileChooser.Host host) {
        if (fileChooserHandler != null) {
            fileChooserHandler.setHost(host);
        }
    }

}
