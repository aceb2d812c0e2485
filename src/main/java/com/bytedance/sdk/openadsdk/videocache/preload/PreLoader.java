/*
 * Schedules background preloading of the start of a video URL through the shared proxy cache
 * server. preload checks the cached file size and a list of in-flight URL hashes, registers a
 * completion listener that clears the hash, then passes a PreloadRunnable to a small thread pool.
 * The pool's deque hands out the newest task first. It declines to queue a task while no thread is
 * idle and the pool is below its cap, so the executor starts a new thread instead. A single
 * instance is kept, built with the server from the first getInstance call.
 */
package com.bytedance.sdk.openadsdk.videocache.preload;

import com.bytedance.sdk.openadsdk.utils.DigestUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.ToolUtils;
import com.bytedance.sdk.openadsdk.videocache.HttpProxyCacheServer;
import com.bytedance.sdk.openadsdk.videocache.ProxyCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PreLoader {

    /**
     * Upper bound on preload threads; the pool size is the CPU core count clamped to between 1 and
     * this value.
     */
    private static final int MAX_THREAD_SIZE = 4;
    /**
     * Sizes are in bytes. A request below 160 KiB (163840) is raised to 200 KiB (204800).
     */
    private static final int DEFAULT_PRELOAD_SIZE = 200 * 1024;
    private static final int DEFAULT_MIN_PRELOAD_SIZE = 160 * 1024;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile PreLoader instance;

    private final ExecutorService pool;
    private final StackBlockingDeque queue;
    private HttpProxyCacheServer server;
    /**
     * Holds the MD5 hex of each URL being preloaded. preload adds it and the completion listener
     * removes it.
     */
    private final List<String> runningTask = new CopyOnWriteArrayList<String>();


    private PreLoader(HttpProxyCacheServer server) {
        this.server = server;
        this.queue = new StackBlockingDeque<Runnable>();
        this.pool = generatePreloadThreadPool(queue);
        // StackBlockingDeque.offer reads the executor's counts, so this must run before any task
        // is submitted. It comes after the pool is built because the pool and the deque refer to
        // each other.
        queue.setExecutor((ThreadPoolExecutor) pool);
    }

    /**
     * The server argument is used only when the instance is first created; later calls return the
     * existing instance and ignore it.
     */
    public static PreLoader getInstance(HttpProxyCacheServer server) {
        if (instance == null) {
            synchronized (PreLoader.class) {
                if (instance == null) {
                    instance = new PreLoader(server);
                }
            }
        }
        return instance;
    }

    public void preload(final String url){
        preload(url, DEFAULT_PRELOAD_SIZE);
    }

    /**
     * Preloads up to standBy bytes of the url.
     * Skipped if the cached file is already larger than standBy or the url is already being preloaded.
     *
     * @param standBy number of bytes to preload; values below the minimum fall back to the default size
     */
    public void preload(final String url, int standBy) {

        if (url == null || server == null || pool == null) {
            return;
        }

        // Example: 100 KiB becomes 200 KiB, while 180 KiB is kept as is.
        if(standBy < DEFAULT_MIN_PRELOAD_SIZE){
            standBy = DEFAULT_PRELOAD_SIZE;
        }

        File cacheFile = server.getCache(url);
        // The check is strictly greater, so a file exactly standBy bytes long is preloaded again.
        if(cacheFile != null && cacheFile.exists() && cacheFile.length() > standBy) {
            Logger.i(TAG, "no need preload, file size: " + cacheFile.length() + ", need preload size: " + standBy);
            return;
        }
        // Holding the lock makes contains and add one step, so two callers cannot both start the
        // same URL.
        synchronized (runningTask) {
            if (runningTask.contains(DigestUtils.md5Hex(url))) {
                Logger.i(TAG, "no need preload, the url is running");
                return;
            }
            runningTask.add(DigestUtils.md5Hex(url));
        }
        // The listener removes the URL's hash and unregisters itself, which lets the same URL be
        // preloaded again later.
        server.registerPreLoadListener(url, new ProxyCache.PreLoadCompleteListener() {

            @Override
            public void preLoadComplete(String url, long hasPreloadSize) {
                Logger.i(TAG, "preLoadComplete---url=" + url + " ,hasPreloadSize=" + hasPreloadSize);
                boolean result = runningTask.remove(DigestUtils.md5Hex(url));
                server.unregisterPreLoadListener(url);
                if (result) {
                    Logger.i(TAG, "remove success !! current size of runningTask :" + runningTask.size());
                }
            }
        });

        Logger.e(TAG,"----视频预加载---start preload ......");
        pool.execute(new PreloadRunnable(server, url, standBy));
    }


    private static ExecutorService generatePreloadThreadPool(final StackBlockingDeque<Runnable> queue) {
        // Example: 8 cores gives 4 threads, and a reported 0 gives 1.
        int threadNums = ToolUtils.getCpuCoresCount();
        if(threadNums < 1){
        	threadNums = 1;
        }else if(threadNums > MAX_THREAD_SIZE){
       	    threadNums = MAX_THREAD_SIZE;
         }
        // With a core size of 0, each thread is started when offer returns false, and idle threads
        // exit after 60 seconds.
        return new ThreadPoolExecutor(0, threadNums,
                60L, TimeUnit.SECONDS,
                queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r) {

                    public void run() {
                        try {
                            // A failure to lower the priority is only printed; the task still
                            // runs.
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        super.run();
                    }
                };
                thread.setName("video-preload-" + thread.getId());
                thread.setDaemon(true);
                Logger.i(TAG, "new preload thead: " + thread.getName());
                return thread;
            }
        }, new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    // The executor calls this when offer failed and no thread could be added. The
                    // task is then put at the head so it runs next.
                    queue.offerFirst(r);
                    Logger.i(TAG, "task rejected in preloader, put first!!!");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * A deque used as a stack: accepted tasks go to the front, so the most recent preload request
     * is served first.
     */
    private static final class StackBlockingDeque<T> extends LinkedBlockingDeque<T> {

        private ThreadPoolExecutor executor;

        public StackBlockingDeque() {
            super();
        }

        @Override
        public boolean offer(T e) {
            synchronized(this) {
                int ps = this.executor.getPoolSize();	// 当前线程池的线程数
                int ac = this.executor.getActiveCount(); // 返回正在运行线程的大约数量
                int mp = this.executor.getMaximumPoolSize();	// 最大允许的线程数
                // Example: with pool size 2, 2 active and a max of 4, the task is refused so a
                // third thread starts. With 4 threads all active, it is queued at the front.
                if(ac < ps || ps >= mp) {
                    return this.offerFirst(e);
                } else {
                    Logger.i(PreLoader.TAG, "create new preloader thread");
                    return false;
                }
            }
        }

        public void setExecutor(ThreadPoolExecutor pool) {
            synchronized (this) {
                if(this.executor != null) {
                    // The executor can be set once only and must not be null.
                    throw new IllegalStateException("You can only call setExecutor() once!");
                } else if(pool == null) {
                    throw new NullPointerException("executor argument can't be null!");
                } else {
                    this.executor = pool;
                }
            }
        }
    }

    private static class PreloadRunnable implements Runnable{
        String url;
        int size;
        HttpProxyCacheServer server;
        PreloadRunnable(HttpProxyCacheServer server, String url, int size){
            this.url = url;
            this.size = size;
            this.server = server;
        }

        @Override
        public void run() {
            try{
                 // Catching Throwable keeps the pool thread alive and logs the failure.
                 server.openPreload(url, size);
                 Logger.e(TAG,"----视频预加载完成 ......................");
            }catch (Throwable throwable) {
                Logger.e(TAG, "Preload Runnable throw Exception :" + throwable.getMessage());
            }
        }
    }

    public final static String TAG = "PreLoader";

}
