// Stand-in for the ad download SDK's engine. Ad networks are not rebuilt: no bytes are fetched and no
// app is installed; a download steps from start through progress to finished so that the app's status
// handling runs, and listeners and events hear each step.
package com.ss.android.downloadlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.download.api.a.a_2;
import com.ss.android.download.api.a.c;
import com.ss.android.download.api.a.d;
import com.ss.android.download.api.b.e;
import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.downloadad.api.a.b;
import com.ss.android.downloadad.api.b_2;
import com.ss.android.downloadlib.c.f;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads are keyed by url; listeners are bound per url and host id and hear the current state
 * when bound. A click (action) starts an idle download, pauses a running one, continues a paused
 * one, and opens the installed app; a finished download can't be installed, as no file exists.
 * Each step of STEP_PERCENT takes STEP_MS. Listeners are called on the main thread.
 */
public class g {
    static final int STEP_PERCENT = 25;
    static final long STEP_MS = 200;
    private static final String TAG = "downloadlib";
    private static final int IDLE = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;
    private static final int FINISHED = 3;
    private static g instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, Map<Integer, d>> listeners = new HashMap<>();
    private final Map<Long, String> webDownloads = new HashMap<>();
    private final List<com.ss.android.download.api.a.a.a> completionListeners = new ArrayList<>();
    private final b_2 webManager = new WebManager();
    private DownloadEventLogger eventLogger;

    private g(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g(context);
        }
        return instance;
    }

    public synchronized void setEventLogger(DownloadEventLogger logger) {
        eventLogger = logger;
    }

    /** Binds listener under hostId to model's download. */
    public void a(int hostId, d listener, c model) {
        bind(hostId, listener, model);
    }

    public void a(Activity activity, int hostId, d listener, c model) {
        bind(hostId, listener, model);
    }

    /** Binds listener and starts model's download unless it is already under way. */
    public void a(Activity activity, d listener, c model) {
        bind(listener == null ? 0 : listener.hashCode(), listener, model);
        if (model != null) {
            a(model.a());
        }
    }

    /** Unbinds hostId from url's download. */
    public synchronized void a(String url, int hostId) {
        Map<Integer, d> bound = url == null ? null : listeners.get(url);
        if (bound != null) {
            bound.remove(hostId);
        }
    }

    /** Starts url's download unless it is already under way. */
    public synchronized void a(String url) {
        Task task = task(url, null);
        if (task != null && task.status == IDLE) {
            start(task, null);
        }
    }

    public void a(String url, int action, b eventConfig) {
        a(url, action, eventConfig, null);
    }

    /** A click (any action) on url's download; see the class comment. */
    public synchronized void a(String url, int action, b eventConfig, a_2 controller) {
        Task task = task(url, null);
        if (task == null) {
            return;
        }
        if (eventConfig != null) {
            task.eventConfig = eventConfig;
        }
        event(task, b.LABEL_CLICK);
        switch (task.status) {
            case IDLE:
                event(task, b.LABEL_START);
                start(task, controller);
                break;
            case RUNNING:
                event(task, b.LABEL_PAUSE);
                task.status = PAUSED;
                main.removeCallbacks(task.step);
                notifyAll(task);
                break;
            case PAUSED:
                event(task, b.LABEL_CONTINUE);
                task.status = RUNNING;
                main.postDelayed(task.step, STEP_MS);
                break;
            default:
                String pkg = task.packageName();
                if (!TextUtils.isEmpty(pkg) && f.b(context, pkg)) {
                    event(task, b.LABEL_OPEN);
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
                    if (launch != null) {
                        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else {
                    event(task, b.LABEL_INSTALL);
                    Log.i(TAG, "stand-in downloaded no file, nothing to install: " + url);
                }
                break;
        }
    }

    /** Counts the downloads by state into the log (the download statistics). */
    public Stats b() {
        return new Stats();
    }

    public synchronized void a(com.ss.android.download.api.a.a.a listener) {
        completionListeners.add(listener);
    }

    public synchronized void b(com.ss.android.download.api.a.a.a listener) {
        completionListeners.remove(listener);
    }

    /** Lets go of url's download: all its listeners are unbound; the download goes on. */
    public synchronized void b(String url) {
        listeners.remove(url);
    }

    public b_2 c() {
        return webManager;
    }

    /** Cancels url's download: it is dropped, its listeners hear idle, completion listeners the cancel. */
    public synchronized void c(String url) {
        Task task = url == null ? null : tasks.remove(url);
        if (task == null) {
            return;
        }
        main.removeCallbacks(task.step);
        task.status = IDLE;
        task.percent = 0;
        notifyAll(task);
        final DownloadInfo info = new DownloadInfo(url, false);
        for (final com.ss.android.download.api.a.a.a listener : new ArrayList<>(completionListeners)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.a(info);
                }
            });
        }
    }

    /** The record of url's download, or null when there is none. */
    public synchronized DownloadInfo getDownloadInfo(String url) {
        Task task = url == null ? null : tasks.get(url);
        return task == null ? null : new DownloadInfo(url, task.status == FINISHED);
    }

    private synchronized void bind(int hostId, d listener, c model) {
        Task task = task(model == null ? null : model.a(), model);
        if (task == null || listener == null) {
            return;
        }
        Map<Integer, d> bound = listeners.get(task.url);
        if (bound == null) {
            bound = new LinkedHashMap<>();
            listeners.put(task.url, bound);
        }
        bound.put(hostId, listener);
        notify(task, listener);
    }

    private Task task(String url, c model) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Task task = tasks.get(url);
        if (task == null) {
            task = new Task(url);
            tasks.put(url, task);
        }
        if (model != null) {
            task.model = model;
        }
        return task;
    }

    private void start(final Task task, final a_2 controller) {
        task.status = RUNNING;
        task.percent = 0;
        for (final d listener : bound(task)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadStart(task.model, controller);
                }
            });
        }
        main.postDelayed(task.step, STEP_MS);
    }

    private synchronized void step(Task task) {
        if (task.status != RUNNING || tasks.get(task.url) != task) {
            return;
        }
        // Progress here follows a timer, not received bytes. A started download therefore always
        // moves through 25, 50, 75 and 100 percent and reaches FINISHED after four steps, about
        // 800 ms, when nothing pauses it.
        task.percent = Math.min(100, task.percent + STEP_PERCENT);
        if (task.percent >= 100) {
            task.status = FINISHED;
            final DownloadInfo info = new DownloadInfo(task.url, true);
            for (final com.ss.android.download.api.a.a.a listener : new ArrayList<>(completionListeners)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(info, "finished");
                    }
                });
            }
        } else {
            main.postDelayed(task.step, STEP_MS);
        }
        notifyAll(task);
    }

    private List<d> bound(Task task) {
        Map<Integer, d> bound = listeners.get(task.url);
        return bound == null ? new ArrayList<d>() : new ArrayList<>(bound.values());
    }

    private void notifyAll(Task task) {
        for (d listener : bound(task)) {
            notify(task, listener);
        }
    }

    /** Posts task's current state to listener. */
    private void notify(Task task, final d listener) {
        final int status = task.status;
        final int percent = task.percent;
        final String pkg = task.packageName();
        // The size is given as total 100 and the percent as bytes done, not as the byte counts
        // that e's fields describe. The path names a file that this code never writes.
        final e info = new e(100, percent, task.path());
        main.post(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case RUNNING:
                        listener.onDownloadActive(info, percent);
                        break;
                    case PAUSED:
                        listener.onDownloadPaused(info, percent);
                        break;
                    case FINISHED:
                        if (!TextUtils.isEmpty(pkg) && f.b(context, pkg)) {
                            listener.onInstalled(info);
                        } else {
                            listener.onDownloadFinished(info);
                        }
                        break;
                    default:
                        listener.onIdle();
                        break;
                }
            }
        });
    }

    private void event(Task task, int which) {
        b config = task.eventConfig;
        DownloadEventLogger logger = eventLogger;
        if (config == null || logger == null || config.getLabel(which) == null) {
            return;
        }
        long adId = task.model == null ? 0 : task.model.b();
        String logExtra = task.model instanceof com.ss.android.downloadad.api.a.c
                ? ((com.ss.android.downloadad.api.a.c) task.model).getLogExtra() : null;
        logger.onEvent(new com.ss.android.download.api.b.d("umeng", config.getClickTag(), config.getLabel(which),
                true, adId, logExtra, 0, new JSONObject()));
    }

    private class Task {
        final String url;
        c model;
        b eventConfig;
        int status = IDLE;
        int percent;
        final Runnable step = new Runnable() {
            @Override
            public void run() {
                step(Task.this);
            }
        };

        Task(String url) {
            this.url = url;
        }

        String packageName() {
            return model instanceof com.ss.android.downloadad.api.a.c
                    ? ((com.ss.android.downloadad.api.a.c) model).getPackageName() : null;
        }

        /** Where the file would be: the request's file name, else the url's last segment. */
        String path() {
            String name = model instanceof com.ss.android.download.api.a.f
                    ? ((com.ss.android.download.api.a.f) model).getFileName() : null;
            if (TextUtils.isEmpty(name)) {
                name = Uri.parse(url).getLastPathSegment();
            }
            return new File(new File(context.getCacheDir(), "downloads"), name == null ? "download" : name).getPath();
        }
    }

    public class Stats {
        public void a(int kind) {
            int[] counts = new int[4];
            synchronized (g.this) {
                for (Task task : tasks.values()) {
                    counts[task.status]++;
                }
            }
            Log.i(TAG, "download stats (" + kind + "): idle " + counts[IDLE] + ", running " + counts[RUNNING]
                    + ", paused " + counts[PAUSED] + ", finished " + counts[FINISHED]);
        }
    }

    private class WebManager implements b_2 {
        @Override
        public boolean b(long adId) {
            synchronized (g.this) {
                String url = webDownloads.get(adId);
                return url != null && tasks.containsKey(url);
            }
        }

        @Override
        public void a(long adId) {
            String url;
            synchronized (g.this) {
                url = webDownloads.get(adId);
            }
            if (url != null) {
                g.this.a(url, 2, null, null);
            }
        }

        @Override
        public Dialog a(Activity activity, String userAgent, boolean noDialog,
                        com.ss.android.downloadad.api.a.c model, d listener, int hostId) {
            if (model == null || TextUtils.isEmpty(model.a())) {
                return null;
            }
            synchronized (g.this) {
                webDownloads.put(model.b(), model.a());
            }
            bind(hostId, listener, model);
            g.this.a(model.a());
            return null;
        }

        @Override
        public boolean a(Activity activity, long adId, String logExtra, d listener, int hostId) {
            synchronized (g.this) {
                String url = webDownloads.get(adId);
                Task task = url == null ? null : tasks.get(url);
                if (task == null) {
                    return false;
                }
                bind(hostId, listener, task.model);
                return true;
            }
        }

        @Override
        public void a(long adId, int hostId) {
            String url;
            synchronized (g.this) {
                url = webDownloads.get(adId);
            }
            g.this.a(url, hostId);
        }
    }
}
