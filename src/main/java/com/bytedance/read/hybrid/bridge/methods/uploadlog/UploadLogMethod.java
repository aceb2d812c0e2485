/*
 * Uploads the app's local log files for a time window that a hybrid page asks for. handle flushes
 * the logger, waits a second, and lists the files between startTime and endTime. It then hands the
 * uploads to a background pool and resolves right away. So true means the uploads were queued, not
 * that they finished. Each file is sent with uploadFile as a multipart POST and then deleted, and
 * closeQuietly releases the streams on every path.
 */
package com.bytedance.read.hybrid.bridge.methods.uploadlog;

import android.os.AsyncTask;
import android.util.Log;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.log.Logger2;
import com.ss.android.agilelogger.AgileLogger;
import com.ss.android.common.applog.AppLog;

import io.reactivex.Single;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UploadLogMethod extends BaseBridgeMethod<Boolean, UploadLogParams> {

    @Override
    protected Single<Boolean> handle(Callback2 callback, UploadLogParams params) {
        // Both flushes run, and then the calling thread blocks for one second before the files are
        // listed.
        AgileLogger.flush();
        AgileLogger.syncFlush();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An endTime of 0, which is also its value when the JSON omits it, means now.
        if (params.endTime == 0) {
            params.endTime = System.currentTimeMillis();
        }
        // Log files are looked up by a time range in seconds.
        final List<String> files = AgileLogger.getLogFiles(params.startTime / 1000, params.endTime / 1000);
        // Only a null list gives false. An empty list still gives true, with nothing uploaded.
        if (files == null) {
            return Single.just(false);
        }
        // The files are uploaded one after another on a single pool task, and the caller is not
        // told the outcome.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < files.size(); i++) {
                    File file = new File(files.get(i));
                    // Paths whose files no longer exist are skipped.
                    if (file.exists()) {
                        // The query carries the device id and app id, and it is rebuilt for each
                        // file.
                        String uploadUrl = String.format(" https://upload.example/file_report/upload?"
                                        + "device_id=%s&aid=%s&device_platform=android",
                                AppLog.getDeviceId(),
                                AppConfig.getAppId());
                        uploadFile(uploadUrl, file);
                    }
                }
            }
        });

        // Logs the count at error level. The count is known before any upload finishes.
        Log.e("UploadLogMethod", "log files:" + files.size());
        return Single.just(true);
    }

    // Posts the file as multipart form data and deletes it afterwards, whether the upload succeeded or not.
    private void uploadFile(String requestURL, File logFile) {
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "--WebKitFormBoundary" + "IZDrYHwuf2VJdpHw";
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dos = null;
        InputStream is = null;
        try {
            URL url = new URL(requestURL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("connection", "keep-alive");
            httpURLConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
            dos = new DataOutputStream(httpURLConnection.getOutputStream());
            // The body is a single part: the boundary line, the part headers, a blank line, the
            // raw file bytes, CRLF, and then the closing boundary with a trailing "--".
            dos.write((twoHyphens + boundary + end).getBytes());
            dos.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
                    + logFile.getName() + "\"" + end).getBytes());
            dos.write(("Content-Type: text/plain" + end).getBytes());
            dos.write(end.getBytes());
            is = new FileInputStream(logFile);
            // The file is copied in chunks of up to 1024 bytes, and the last read may fill fewer.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                dos.write(bytes, 0, len);
            }
            is.close();
            dos.write(end.getBytes());
            dos.write((twoHyphens + boundary + twoHyphens + end).getBytes());
            dos.flush();
            dos.close();
            // The request completes here. Only the status code and message are logged, and the
            // response body is not read.
            int responseCode = httpURLConnection.getResponseCode();
            String responseMessage = httpURLConnection.getResponseMessage();
            Logger2.info("UploadLog", "file: %s, responseCode: %s, responseMessage: %s.",
                    logFile.getName(), responseCode, responseMessage);
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // This runs on the exception path as well. Closing a stream that the try block already
            // closed does nothing more.
            closeQuietly(is);
            closeQuietly(dos);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (logFile != null && logFile.exists()) {
                logFile.delete();
            }
        }
    }

    /**
     * Closes a stream if there is one. A null argument is ignored, and an IOException is printed
     * instead of thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
