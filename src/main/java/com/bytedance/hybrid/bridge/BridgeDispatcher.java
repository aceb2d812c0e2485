/*
 * Keeps a table of named bridge methods and runs them on request. A name can map to a ready
 * instance, or to a class that is built through its no-argument constructor on first lookup and
 * then cached as an instance. invoke looks the method up, asks BridgeConfig's interceptors for
 * permission, calls it and hands a BridgeResult to the callback. Not-found, rejected and no-result
 * outcomes arrive synchronously on the caller's thread, while the Single's success or error
 * arrives on the main looper.
 */
package com.bytedance.hybrid.bridge;

import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.bytedance.hybrid.bridge.c.BridgeMethod;
import com.bytedance.hybrid.bridge.c.Callback2;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.concurrent.ConcurrentHashMap;

public class BridgeDispatcher {

    private static volatile BridgeDispatcher instance;

    public static BridgeDispatcher getInstance(){
        if (instance==null){
            synchronized (BridgeDispatcher.class){
                if (instance==null){
                    instance = new BridgeDispatcher();
                }
            }
        }
        return instance;
    }

    private BridgeDispatcher(){
        methods = new ConcurrentHashMap<>();
        methodClasses = new ConcurrentHashMap<>();
    }

    /**
     * Registered instances; getMethod reads this map before methodClasses, so an instance
     * registered under a name shadows a class registered under the same name.
     */
    private ConcurrentHashMap<String, BridgeMethod> methods;
    private ConcurrentHashMap<String, Class<? extends BridgeMethod>> methodClasses;

    public BridgeMethod getMethod(String name){
        if (hasMethod(name)){
            BridgeMethod method = methods.get(name);
            if (method!=null){
                return method;
            }else {
                // Lazy path: the new instance is stored in methods, so later lookups of this name
                // reuse it instead of creating another.
                Class<? extends BridgeMethod> clazz = methodClasses.get(name);
                if (clazz!=null){
                    try {
                        BridgeMethod bridgeMethod = clazz.newInstance();
                        if (bridgeMethod!=null){
                            registerMethod(name, bridgeMethod);
                            return bridgeMethod;
                        }
                    } catch (Exception e) {
                        ErrorListener errorListener = BridgeConfig.getInstance().getErrorListener();
                        if (errorListener!=null){
                            errorListener.onError(e);
                        }
                    }
                }
            }
        }
        return null;
    }

    public boolean hasMethod(String name){
        return methods.containsKey(name)||methodClasses.containsKey(name);
    }

    public void registerMethod(String name, BridgeMethod method){
        // Empty or null names and null methods are ignored without error; a repeated name replaces
        // the earlier instance.
        if (!TextUtils.isEmpty(name)&&method!=null){
            methods.put(name, method);
        }
    }

    public void registerMethodClass(String name, Class<? extends BridgeMethod> methodClass){
        if (!TextUtils.isEmpty(name)&&methodClass!=null){
            methodClasses.put(name, methodClass);
        }
    }

    public void invoke(String name, JsonObject params, Callback2 callback){
        // hasMethod is checked first, but getMethod can still return null when a registered class
        // fails to instantiate.
        if (!hasMethod(name)){
            callback.onResult(BridgeResult.notFound(name));
            return;
        }
        BridgeMethod bridgeMethod = getMethod(name);
        if (bridgeMethod==null){
            callback.onResult(BridgeResult.notFound(name));
            return;
        }
        if (!BridgeConfig.getInstance().runInterceptors(callback, bridgeMethod)){
            callback.onResult(BridgeResult.rejected(name));
            return;
        }
        // The method may do its work asynchronously; observeOn moves both the result handler and
        // the error handler onto the main thread before the callback runs.
        Single<BridgeResult> observable = bridgeMethod.call(callback, params);
        if (observable!=null){
            observable.observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                    .subscribe(new Consumer<BridgeResult>() {
                        @Override
                        public void accept(BridgeResult bridgeResult) throws Exception {
                            handleResult(bridgeResult);
                        }

                        public void handleResult(BridgeResult result){
                            callback.onResult(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        // An error becomes a fail result carrying the throwable's message, which
                        // may be null, and is also passed to the error listener.
                        public void handleError(Throwable error){
                            callback.onResult(BridgeResult.fail(error.getMessage()));
                            ErrorListener errorListener = BridgeConfig.getInstance().getErrorListener();
                            if (errorListener!=null){
                                errorListener.onError(error);
                            }
                        }
                    });
        }else {
            callback.onResult(BridgeResult.fail("no result"));
        }
    }

}
