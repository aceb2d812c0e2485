/*
 * Keeps a small pool of pre-built WebViews. Each is created on a PoolContext wrapper, so a
 * recycled view can move between the application context and a caller's context without being
 * rebuilt. obtain takes a pooled view or creates one; recycle cleans a view and returns it to the
 * pool up to maxSize, or destroys it. Views in use are tracked through weak references. init must
 * run before preload, before obtain with a null context, and before recycle, since these read the
 * stored application context. Pooling is switched off for the whole process when preferences mark
 * views as not recyclable, or when the WebView's Chrome major version is 59 through 63.
 */
package com.bytedance.ttwebview.pool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使用方式：
 *  1. 本来我们一般是直接在主项目new WebView的，那修改方式就是：
 *      把在主项目new WebView的地方，改为 mWebView = WebViewPool#obtain(Context)
 *  2. 然后在Fragment的 onDestroy 或 onDestroyView的地方，调用
 *      WebViewPool#recycle(WV mWebView)
 */
public class WebViewPool<WV extends WebView> {
    private PoolListener<WV> listener;
    private ViewFactory<WV> factory;
    private List<WV> pool;
    private List<WeakReference<WV>> usedViews;
    private int minSize = 1;
    private int maxSize = 2;
    private WeakReference<Context> contextRef;
    private boolean recycleEnabled = true;

    /**
     * obtainForUrl removes each view it takes from here, so every stored view is handed out at
     * most once.
     */
    private Map<String, WV> urlViews;

    /**
     * These flags are static, so one pool's check applies to every pool in the process.
     */
    private static boolean disabled = false;
    private static boolean chromeChecked = false;

    /**
     * The default factory calls viewClass's public (Context) constructor; any reflection failure
     * is logged and yields a null view.
     */
    public WebViewPool(final Class<? extends WV> viewClass) {
        factory = new ViewFactory<WV>() {
            @Override
            public WV create(Context context) {
                try {
                    return viewClass.getConstructor(Context.class).newInstance(context);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        pool = new ArrayList<>();
        usedViews = new ArrayList<>();
        urlViews = new ConcurrentHashMap<>();
    }

    protected void init(Context context) {
        // Only the application context is kept, and only weakly.
        contextRef = new WeakReference<>(context.getApplicationContext());
        checkChromeVersion(context);
    }

    /**
     * 是否是可回收状态
     */
    public boolean isRecycleEnabled() {
        return recycleEnabled;
    }

    public void setRecycleEnabled(boolean enabled) {
        recycleEnabled = enabled;
    }

    /**
     * 充值资源，将最小个数的WebView都放入池中
     */
    public WebViewPool<WV> preload() {
        // Fills the pool up to minSize, 1 by default, and skips views the factory could not build;
        // a larger pool is never trimmed.
        for (int i = pool.size(); i < minSize; i++) {
            WV view = createView(contextRef.get());
            if (view != null) {
                pool.add(view);
            }
        }
        return this;
    }

    /**
     * 创建WebView实例，并回调onViewCreated
     */
    private WV createView(Context context) {
        // The view is built on a PoolContext over the given context, which rebindContext later
        // swaps.
        PoolContext poolContext = new PoolContext(context);
        WV view = factory.create(poolContext);

        if (listener != null) {
            listener.onViewCreated(view);
        }

        return view;
    }

    /**
     * 设置WebView 创建工厂
     */
    public void setFactory(ViewFactory<WV> factory) {
        if (factory != null) {
            this.factory = factory;
        }
    }

    /**
     * 创建WebView，可以直接进行使用，
     * 该方法中WebView可能不是新建的，notify接口
     * 中onViewObtained对应这个方法结束的返回值
     */
    public WV obtain(Context context) {
        if (context == null) {
            context = contextRef.get();
        }

        WV view = null;

        boolean reuse = false;
        // Example: with one pooled view, the first obtain reuses it and rebinds it to the caller's
        // context; a second obtain finds the pool empty and creates a new view.
        if (isRecycleEnabled() && !disabled) {
            synchronized (WebViewPool.class) {
                if (pool.size() > 0) {
                    view = pool.get(0);
                    pool.remove(0);
                    reuse = true;
                }
            }
        }

        if (reuse) {
            rebindContext(view, context);
        } else {
            // The caller's context is wrapped in a PoolContext here, and createView wraps it once
            // more.
            view = createView(new PoolContext(context));
        }

        // 使用的WebView添加到弱引用列表中
        synchronized (WebViewPool.class) {
            usedViews.add(new WeakReference<WV>(view));
        }

        if (listener != null) {
            listener.onViewObtained(view);
        }

        return view;
    }

    /**
     * 销毁WebView，加入重用池
     *
     * @param view WebView
     */
    public void recycle(WV view) {
        boolean destroy = false;

        // When pooling is off, or the pool already holds maxSize views, the view is destroyed;
        // otherwise it is rebound to the application context before cleaning.
        if (!isRecycleEnabled() || disabled) {
            destroy = true;
        } else {
            synchronized (WebViewPool.class) {
                if (pool.size() >= maxSize) {
                    destroy = true;
                } else {
                    rebindContext(view, contextRef.get());
                }
            }
        }

        if (destroy) {
            destroyView(view);
        } else {
            removeFromUsed(view);
            cleanView(view);
            pool.add(view);

            // onViewRecycled fires only for views kept in the pool; destroyed views get
            // onViewDestroyed.
            if (listener != null) {
                listener.onViewRecycled(view);
            }
        }
    }

    /**
     * 彻底销毁WebView
     */
    public void destroyView(WV view) {
        removeFromUsed(view);
        cleanView(view);
        view.destroy();
        if (listener != null) {
            listener.onViewDestroyed(view);
        }
    }

    private void cleanView(WebView view) {
        // markBlank runs first so that it sees the url the view had when it was handed back,
        // before loadUrl("") changes it.
        markBlank(view);
        view.stopLoading();
        view.removeAllViews();
        view.clearHistory();
        view.loadUrl("");
    }

    private void markBlank(WebView view) {
        if (!isRecycleEnabled()) {
            return;
        }

        if (view == null) {
            return;
        }

        // Only a view whose current url is about:blank turns recycling off. This applies to this
        // pool and, through the stored recyclable flag, to pools initialised in a later process.
        if (!"about:blank".equals(view.getUrl())) {
            return;
        }

        setRecycleEnabled(false);

        // 记录为不可回收，下次初始化时禁用重用池
        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("recyclable", false);
        editor.apply();
    }

    private void removeFromUsed(WV view) {
        if (view == null) {
            return;
        }

        // 从 usedViews 中移除
        try {
            synchronized (WebViewPool.class) {
                Iterator<WeakReference<WV>> iterator = usedViews.iterator();
                // Cleared references are dropped on the way, so the list does not keep entries for
                // collected views.
                while (iterator.hasNext()) {
                    WebView item = iterator.next().get();
                    if (item == null) {
                        iterator.remove();
                    } else if (item.equals(view)) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored view for the url is reused with only a context rebind and no reload; otherwise a
     * view from obtain starts loading the url. An empty url returns null.
     */
    public WV obtainForUrl(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        WebView view = null;
        if (urlViews.containsKey(url)) {
            view = urlViews.get(url);
            urlViews.remove(url);
        }

        if (view == null) {
            view = obtain(context);
            view.loadUrl(url);
        } else {
            rebindContext(view, context);
        }

        return (WV) view;
    }

    private SharedPreferences getPrefs() {
        return contextRef.get().getSharedPreferences("WebViewPoolPreferences", Context.MODE_PRIVATE);
    }

    /**
     * 设置最大实例个数
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setListener(PoolListener<WV> listener) {
        this.listener = listener;
    }

    private void rebindContext(WebView view, Context context) {
        if (view == null) {
            return;
        }

        Context baseContext = view.getContext();
        if (baseContext instanceof PoolContext) {
            ((PoolContext) baseContext).setBaseContext(context);
        }
    }

    private void checkChromeVersion(Context context) {
        if (chromeChecked) {
            return;
        }

        SharedPreferences settings = getPrefs();
        // A false flag, written by markBlank, disables pooling without building a probe view.
        boolean recyclable = settings.getBoolean("recyclable", true);

        if (!recyclable) {
            disabled = true;
            chromeChecked = true;
            return;
        }

        // A throwaway view is built only to read its user agent. If the factory fails,
        // chromeChecked stays false and the check runs again on the next init.
        WebView webView = createView(context);
        if (webView == null) {
            return;
        }

        chromeChecked = true;
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        Pattern pattern = Pattern.compile(".*Chrome/(\\d+)\\..*");
        Matcher matcher = pattern.matcher(userAgent);
        if (!matcher.matches()) {
            return;
        }

        String chrome = matcher.group(1);
        try {
            int chromeInt = Integer.valueOf(chrome);
            // Example: a user agent containing Chrome/61.0 gives 61 and disables pooling; a user
            // agent without a Chrome/ token leaves pooling on.
            disabled = chromeInt >= 59 && chromeInt <= 63;
        } catch (Exception e) {
        }
    }
}
