/*
 * Lets Retrofit interface methods return Flowable<Result<T>> by wrapping each Call in a
 * CacheSelfObservable and converting it to a Flowable. Any other return type gets null, which
 * sends Retrofit on to the next registered factory.
 */
package cn.miteren.network.networkCache.call_adapter_factory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;

/**
 * 处理返回 Flowable<Result<T>> 的接口：CacheSelfObservable 经 toFlowable 转成 Flowable，
 * NetworkCacheUtils 由此找回请求地址。其他返回类型交给后面的工厂。
 */
public class CacheCallAdapterFactory extends CallAdapter.Factory {

    public static CacheCallAdapterFactory create() {
        return new CacheCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // A raw Flowable with no type argument is declined as well.
        if (getRawType(returnType) != Flowable.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        // getParameterUpperBound also unwraps wildcards, so Flowable<? extends Result<X>> is
        // handled like Flowable<Result<X>>.
        Type resultType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(resultType) != Result.class || !(resultType instanceof ParameterizedType)) {
            return null;
        }
        // The T inside Result: Flowable<Result<ProductCodeBean>> gives ProductCodeBean, the type
        // the body converter is asked to parse.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) resultType);
        return new CallAdapter<Object, Flowable<Result<Object>>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Flowable<Result<Object>> adapt(Call<Object> call) {
                // LATEST keeps only the newest item when the subscriber falls behind.
                return new CacheSelfObservable<>(call, responseType).toFlowable(BackpressureStrategy.LATEST);
            }
        };
    }
}
