/*
 * Implements the host API for tests. A GET is answered from the answers map, using the first key
 * the URL starts with. Both POST forms fail as offline, and a download writes a small PNG. Image
 * views record the last URI they are given in lastImageUri, so tests can check what was displayed.
 * The remaining queries return fixed values and the action methods do nothing.
 */
package com.bytedance.polaris;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.bytedance.polaris.depend.PolarisActionCallback;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisImageView;
import com.bytedance.polaris.dialog.PolarisDialogType;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A host for tests: answers GETs from a table by URL prefix, reading at most maxLength bytes. */
class FakePolarisApi implements PolarisApi {
    /**
     * Keys are URL prefixes. HashMap iteration order is unspecified, so when two keys are both
     * prefixes of a URL, which body is returned is not defined.
     */
    final Map<String, String> answers = new HashMap<>();
    Uri lastImageUri;

    @Override
    public String executeGet(int maxLength, String url) throws IOException {
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            if (url.startsWith(answer.getKey())) {
                String body = answer.getValue();
                // Cuts the body to maxLength characters of the string. For example, maxLength 10
                // on a 25-character body returns its first 10 characters, and a body shorter than
                // maxLength comes back whole.
                return body.substring(0, Math.min(maxLength, body.length()));
            }
        }
        // A URL that matches no prefix fails like a network error, so an endpoint a test did not
        // configure cannot succeed by accident.
        throw new IOException("no answer for " + url);
    }

    @Override
    public boolean downloadFile(String url, int maxBytes, String dir, String tempPath) throws IOException {
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(tempPath);
        // Writes a 2 by 2 ARGB bitmap as PNG into the temp file, whatever url and maxBytes are.
        // The quality value has no effect for the lossless PNG format.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The final name is tempPath without its last four characters, so tempPath must end in
        // ".tmp": "/d/a.png.tmp" becomes "/d/a.png". The result is whether the rename succeeded.
        return new File(tempPath).renameTo(new File(tempPath.substring(0, tempPath.length() - ".tmp".length())));
    }

    @Override
    public PolarisImageView createImageView(Context context) {
        // A local class, so setImageURI can write this fake's lastImageUri. It is a bare View that
        // draws nothing.
        class ImageView extends View implements PolarisImageView {
            ImageView(Context context) {
                super(context);
            }

            @Override
            public void setImageURI(Uri uri) {
                lastImageUri = uri;
            }
        }
        return new ImageView(context);
    }

    @Override
    public int getDialogShowState(Activity activity, PolarisDialogType type) {
        // Returns the fixed state 2 for every activity and every dialog type.
        return 2;
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public long getUserId() {
        return 0;
    }

    @Override
    public String executePost(int maxLength, String url, byte[] body, String contentType) throws IOException {
        throw new IOException("offline");
    }

    @Override
    public String executePost(int maxLength, String url, List<Pair<String, String>> form) throws IOException {
        throw new IOException("offline");
    }

    @Override
    public void onEvent(String event, JSONObject params) {
    }

    @Override
    public void login(Activity activity, String platform, String title, String source, Bundle extras, PolarisActionCallback callback) {
    }

    @Override
    public void openTaskTab() {
    }

    @Override
    public long getRemindDelay() {
        return -1;
    }
}
