/*
 * Opens a picker or capture activity for a WebView file input and returns the chosen Uri to the
 * waiting ValueCallback. Each entry point stores its callback and calls chooseFiles. chooseFiles
 * reads the first accept type and any capture hint, asks the Host for camera and storage
 * permissions, and then starts an intent through the Host with request code 2048. The host must
 * pass its result to onActivityResult for the callback to be answered. A denied permission, a
 * cancelled activity or a failed fallback answers null instead, and each callback is cleared after
 * one answer.
 */
package com.bytedance.ttwebview.filechooser;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.bytedance.ttwebview.util.IntentUtils;

import java.io.File;

/**
 * WebView 打开文件选择器工具类
 * 支持选择文件和拍摄
 */

public class FileChooser {

    protected Host host;

    /**
     * The WebView callback is answered only after one of the permission Runnables has run and, on
     * grant, onActivityResult has received the result.
     */
    public interface Host {
        void startActivityForResult(Intent intent, int requestCode);
        void requestPermissions(final String[] permissions, final Runnable grantCallback, Runnable denyCallback);

    }

    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackArray;
    /**
     * Set once the default intent has been tried after an ActivityNotFoundException; later
     * failures then cancel instead of retrying.
     */
    private boolean fallbackShown;
    /**
     * The photo path made on each chooseFiles call; it is used as the result when the returned
     * Intent carries no Uri.
     */
    private String captureFile;

    public void setHost(Host host) {
        this.host = host;
    }

    public void openWithTypeAndCapture(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        this.filePathCallback = uploadFile;
        openAccepting(acceptType, capture);
    }

    public void openWithType(ValueCallback<Uri> uploadFile, String type) {
        this.filePathCallback = uploadFile;
        openAccepting(type, "");
    }

    public void openDefault(ValueCallback<Uri> uploadFile) {
        this.filePathCallback = uploadFile;
        openAccepting("", "");
    }

    // 5.0版本上选择文件的方法
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // 先保存回调用户选择图片的回调
        this.filePathCallbackArray = filePathCallback;
        // Below API 21 nothing is opened and false is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] types = fileChooserParams.getAcceptTypes();
            // No capture hint is passed here, so only a capture=... entry among the accept types
            // can select direct capture.
            String capture = "";
            chooseFiles(types, capture);
            return true;
        }
        return false;

    }

    private void openAccepting(String acceptType, String capture) {
        if(acceptType == null) {
            acceptType = "";
        }

        chooseFiles(acceptType.split(";"), capture);
    }

    public void chooseFiles(String[] types, String capture) {
        try {
            String pick = "filesystem";
            // Only the first type selects the intent; a value such as image/png, or an empty
            // accept string, takes the default branch.
            String chosenOption = types[0];

            // An explicit capture argument overrides any capture=... entry in the types.
            if (!TextUtils.isEmpty(capture)) {
                pick = capture;
            }
            if (pick.equals("filesystem")) {
                for (String option : types) {
                    String[] camera = option.split("=");
                    if (camera.length == 2) {
                        if ("capture".equals(camera[0])) {
                            pick = camera[1];
                        }
                    }
                }
            }

            // A new photo path is made on every call, even when no camera is used.
            captureFile = createImageFile();
            switch (chosenOption) {
                case "image/*":
                case "video/*":
                case "audio/*":
                    final String acceptedOption = chosenOption;
                    final String captureType = pick;
                    String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                    requestHostPermissions(permissions, new Runnable() {
                        public void run() {
                            launchChooser(acceptedOption, captureType, captureFile);
                        }
                    }, new Runnable() {
                        public void run() {
                            cancelCallbacks();
                        }
                    });
                    break;
                default:
                    requestHostPermissions(new String[] { Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE }, new Runnable() {
                        public void run() {
                            startHostActivity(IntentUtils.createDefaultIntent(captureFile));
                        }
                    }, new Runnable() {
                        public void run() {
                            cancelCallbacks();
                        }
                    });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each media type, a capture hint of camera, camcorder or microphone starts the matching
     * capture intent directly. Otherwise it starts a chooser intent built from the type, a title
     * and that capture intent. Any other type starts nothing.
     */
    protected void launchChooser(String acceptedType, String captureType, String capturedFile) {
        try {
            switch (acceptedType) {
                case "image/*": {
                    Intent fallback = IntentUtils.createCameraIntent(capturedFile);
                    if (captureType.equals("camera")) {
                        startHostActivity(fallback);
                    } else {
                        startHostActivity(IntentUtils.createChooserIntent("image/*", "选择图片", fallback));
                    }
                    break;
                }
                case "video/*": {
                    Intent fallback = IntentUtils.createCamcorderIntent();
                    if (captureType.equals("camcorder")) {
                        startHostActivity(fallback);
                    } else {
                        startHostActivity(IntentUtils.createChooserIntent("video/*", "选择视频", fallback));
                    }
                    break;
                }
                case "audio/*": {
                    Intent fallback = IntentUtils.createSoundRecorderIntent();
                    if (captureType.equals("microphone")) {
                        startHostActivity(fallback);
                    } else {
                        startHostActivity(IntentUtils.createChooserIntent("audio/*", "选择音频", fallback));

                    }
                    break;
                }
            }
        }
        catch(ActivityNotFoundException ex) {
            try {
                if(!fallbackShown) {
                    fallbackShown = true;
                    Intent fallback = IntentUtils.createDefaultIntent(capturedFile);
                    startHostActivity(fallback);
                } else {
                    cancelCallbacks();
                }
            }
            catch(ActivityNotFoundException ex2) {
                ex2.printStackTrace();
                cancelCallbacks();
            }
        }
    }

    /**
     * The host's result handler hands its result for request 2048 here. A pick gives its Uri, a
     * capture the photo file; a cancelled pick answers null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 2048) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            cancelCallbacks();
            return;
        }
        // A result Intent without a Uri falls back to a file Uri for captureFile.
        Uri result = data != null && data.getData() != null ? data.getData() : Uri.fromFile(new File(captureFile));
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
        if (filePathCallbackArray != null) {
            filePathCallbackArray.onReceiveValue(new Uri[] { result });
            filePathCallbackArray = null;
        }
    }

    /**
     * With no host set, the intent is dropped.
     */
    private void startHostActivity(Intent intent) {
        if (host != null)
            host.startActivityForResult(intent, 2048);
    }

    private void requestHostPermissions(String[] permissions, final Runnable grantCallback, final Runnable denyCallback) {
        if (host != null)
            host.requestPermissions(permissions, grantCallback, denyCallback);
    }

    /**
     * Answers each pending callback with null and clears it, so a later result cannot answer it a
     * second time.
     */
    private void cancelCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathCallbackArray != null) {
            filePathCallbackArray.onReceiveValue(null);
            filePathCallbackArray = null;
        }
    }

    /**
     * Creates the browser-photos folder under the public DCIM directory and returns a timestamped
     * .jpg path there; the file itself is not created.
     */
    private String createImageFile() {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // Create the storage directory if it does not exist
        File path = new File(mediaStorageDir.getAbsolutePath() + File.separator + "browser-photos");
        path.mkdirs();
        return path.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
    }
}
