/*
 * Runs a Retrofit call synchronously on each subscription and emits its outcome, success or
 * failure, as a single Result followed by completion, so subscribers never get onError for network
 * or HTTP failures. The original call stays unexecuted as a template: subscriptions run clones of
 * it, and a cache layer can read its URL and declared response type.
 */
package cn.miteren.network.networkCache.call_adapter_factory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.Exceptions;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.adapter.rxjava2.Result;

/**
 * 执行Retrofit请求，结果（包括错误）作为Result发出；保留请求地址和响应类型，供缓存使用
 */
public class CacheSelfObservable<T> extends Observable<Result<T>> {
    private final Call<T> originalCall;
    private final Type responseType;

    CacheSelfObservable(Call<T> originalCall, Type responseType) {
        this.originalCall = originalCall;
        this.responseType = responseType;
    }

    @Override
    protected void subscribeActual(Observer<? super Result<T>> observer) {
        // A Retrofit Call can run only once, so each subscriber executes its own clone and the
        // template stays reusable.
        Call<T> call = originalCall.clone();
        // Disposing cancels the running clone, and the isDisposed checks then drop any late
        // result.
        Disposable disposable = Disposables.fromAction(call::cancel);
        observer.onSubscribe(disposable);
        if (disposable.isDisposed()) {
            return;
        }
        Result<T> result;
        try {
            result = Result.response(call.execute());
        } catch (Throwable t) {
            Exceptions.throwIfFatal(t);
            result = Result.error(t);
        }
        if (!disposable.isDisposed()) {
            observer.onNext(result);
            observer.onComplete();
        }
    }

    /**
     * 请求的完整地址
     */
    public String getRequestUrl() {
        return originalCall.request().url().toString();
    }

    /**
     * Result<T> 中 T 的类型
     */
    public Type getResponseType() {
        return responseType;
    }
}
