package com.bytedance.hybrid.bridge.base;

import com.bytedance.hybrid.bridge.JsonUtils;
import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.bytedance.hybrid.bridge.c.BridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;

/**
 * A bridge method with typed params and result. The page's params are read into P with Gson (an
 * empty P when the page sent none, null when P is Void); the result R goes back as the data of a
 * success. An error carrying a code (ErrorCodeException) answers with that code and its message;
 * any other error, also one thrown by handle, reaches the dispatcher as a failed call.
 */
public abstract class BaseBridgeMethod<R, P> implements BridgeMethod {

    protected abstract Single<R> handle(Callback2 callback, P params);

    @Override
    public Single<BridgeResult> call(final com.bytedance.hybrid.bridge.c.Callback2 callback, final JsonObject params) {
        return Single.defer(new Callable<SingleSource<R>>() {
            @Override
            public SingleSource<R> call() throws Exception {
                return handle(callback, parseParams(params));
            }
        }).map(new Function<R, BridgeResult>() {
            @Override
            public BridgeResult apply(R result) throws Exception {
                return BridgeResult.success(JsonUtils.toJsonTree(result));
            }
        }).onErrorResumeNext(new Function<Throwable, SingleSource<BridgeResult>>() {
            @Override
            public SingleSource<BridgeResult> apply(Throwable error) throws Exception {
                if (error instanceof ErrorCodeException) {
                    return Single.just(BridgeResult.fail(((ErrorCodeException) error).getCode(), error.getMessage()));
                }
                return Single.error(error);
            }
        });
    }

    private P parseParams(JsonObject params) {
        Type type = getParamsType();
        if (type == Void.class) {
            return null;
        }
        return JsonUtils.getGson().fromJson(params != null ? params : new JsonObject(), type);
    }

    private Type getParamsType() {
        Class<?> clazz = getClass();
        while (clazz.getSuperclass() != BaseBridgeMethod.class) {
            clazz = clazz.getSuperclass();
        }
        return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[1];
    }
}
