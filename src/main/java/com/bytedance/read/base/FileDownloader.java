/*
 * Wraps a callback-based download into an RxJava Single<File>. downloadFile validates the URL and
 * builds a lazy Single; on subscription it binds a logging listener and a request under an id
 * derived from the URL, then starts the download. The listener emits the downloaded file on finish
 * or an error on failure. doFinally calls downloader.a(url, downloadId) once the Single succeeds,
 * fails or is disposed.
 */
package com.bytedance.read.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.util.ErrorCodeUtils;
import com.ss.android.download.api.a.c;
import com.ss.android.download.api.a.d;
import com.ss.android.download.api.a.f;
import com.ss.android.download.api.b.e;
import com.ss.android.downloadlib.g;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;

import java.io.File;

/**
 * 文件下载类
 */

public class FileDownloader {


    public Single<File> downloadFile(final String url, final String fileName) {
        // A null or empty URL yields a Single that errors immediately, and the downloader is never
        // touched.
        if (TextUtils.isEmpty(url)) {
            return Single.error(ErrorCodeUtils.createError("下载url为空"));
        }
        // The same URL always yields the same id, so repeated downloads of one URL share it;
        // distinct URLs can collide on hash.
        final int downloadId = url.hashCode();
        final g downloader
                = g.a(AppUtils.getApplication());

        // Nothing happens until subscription, and each new subscription binds and starts the
        // download again.
        return Single.create(new SingleOnSubscribe<File>() {
            @Override
            public void subscribe(SingleEmitter<File> emitter) {
                //开始下载，订阅回调
                d downloadListener = createDownloadListener(url, emitter);
                f downloadRequest = buildRequest(url, fileName);
                // The listener is bound before the start call, so a finish that arrives quickly
                // still reaches this emitter.
                downloader.a(downloadId, downloadListener, downloadRequest);
                downloader.a(url);
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                downloader.a(url, downloadId);
            }
        });
    }


    private d createDownloadListener(final String url, final SingleEmitter<File> emitter) {
        return new d() {
            @Override
            public void onIdle() {
                Logger2.info("文件下载类，没有开始下载 url = %s", url);
            }

            @Override
            public void onDownloadStart(@NonNull c model, @Nullable com.ss.android.download.api.a.a_2 callback) {
                Logger2.info("文件下载类，开始下载，url =  %s", url);
            }

            @Override
            public void onDownloadActive(e downloadInfo, int progess) {
                Logger2.info("文件下载类，正在下载，url =  %s, percent = %s", url, progess);
            }

            @Override
            public void onDownloadPaused(e downloadInfo, int percent) {
                Logger2.info("文件下载类，下载暂停，url =  %s, percent = %s", url, percent);
            }

            @Override
            public void onDownloadFailed(e downloadInfo) {
                Logger2.info("文件下载类，下载失败，url =  %s", url);
                // Only the first terminal event reaches the subscriber; a Single does not deliver
                // later success or error calls.
                emitter.onError(ErrorCodeUtils.createError("文件下载失败,name = %s", downloadInfo.e));
            }

            @Override
            public void onDownloadFinished(e downloadInfo) {
                Logger2.info("文件下载类，下载完成，url =  %s", url);
                // The emitted File is built from downloadInfo.e, the same field used to name the
                // file in the failure message.
                emitter.onSuccess(new File(downloadInfo.e));
            }

            @Override
            public void onInstalled(e downloadInfo) {
                Logger2.info("文件下载类，安装完成，url =  %s", url);
            }
        };
    }


    private f buildRequest(final String url, final String fileName) {
        return new f.a()
                .a(url)
                .c(false)
                .b(false)
                .b(fileName)
                .a();
    }
}
