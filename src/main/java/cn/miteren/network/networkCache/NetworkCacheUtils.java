/*
 * Derives a CacheRequestData from a Flowable made by a Retrofit service call, so callers can cache
 * its result without restating the URL. The overloads fill in the default lifetime and
 * isUseExpireCache true. The full version then walks down the operator chain to the
 * FlowableFromObservable at its base and reads that object's upstream Observable by reflection.
 * When the upstream is a CacheSelfObservable, it takes the request URL and response type from it.
 */
package cn.miteren.network.networkCache;

import cn.miteren.common.utils.LogUtils;
import cn.miteren.network.NetConstants;
import cn.miteren.network.networkCache.call_adapter_factory.CacheSelfObservable;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.internal.fuseable.HasUpstreamPublisher;
import io.reactivex.internal.operators.flowable.FlowableFromObservable;

import java.lang.reflect.Field;

public class NetworkCacheUtils {

    public static CacheRequestData getCacheUrl(boolean isAutoConcat, Flowable observable, String... concatString) {
        return getCacheUrl(isAutoConcat, observable, NetConstants.cacheDefaultOverTime, concatString);
    }

    public static CacheRequestData getCacheUrl(boolean isAutoConcat, Flowable observable,
                                               boolean isUseExpireCache,
                                               String... concatString) {
        return getCacheUrl(isAutoConcat, observable, NetConstants.cacheDefaultOverTime, isUseExpireCache, concatString);
    }

    public static CacheRequestData getCacheUrl(boolean isAutoConcat, Flowable observable,
                                               long overTime,
                                               String... concatString) {
        return getCacheUrl(isAutoConcat, observable, overTime, true, concatString);
    }

    public static CacheRequestData getCacheUrl(boolean isAutoConcat, Flowable observable,
                                               long overTime, boolean isUseExpireCache,
                                               String... concatString) {

        // The varargs array is logged as an array reference, not its contents.
        LogUtils.i("isAutoConcat::"+ isAutoConcat + "::flowable" + observable + "::overTime:::::isUseExpireCache"+isUseExpireCache+ "::concatString::"+concatString);

        StringBuilder httpUrl = new StringBuilder();
        CacheSelfObservable cacheObservable = null;

        //获取到上游的upStream
        FlowableFromObservable flowableFromObservable = null;

        try {
            // Depends on an exact chain: three wrapping operators above a FlowableFromObservable.
            // Any other shape fails the cast, is logged, and leaves this null, so the method
            // ends in its argument error below.
            flowableFromObservable = (FlowableFromObservable) ((HasUpstreamPublisher) ((HasUpstreamPublisher) ((HasUpstreamPublisher) observable).source()).source()).source();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Observable upStream = null;
        try {
            //转换 到抽象,反射拿到.
            Field upstreamField = FlowableFromObservable.class.getDeclaredField("upstream");
            upstreamField.setAccessible(true);

            upStream = (Observable) upstreamField.get(flowableFromObservable);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            e.printStackTrace();
        }

        //判断 是否为 CacheSelfObservable
        if (upStream instanceof CacheSelfObservable) {
            cacheObservable = (CacheSelfObservable) upStream;
            httpUrl.append(cacheObservable.getRequestUrl());
            //进行 自定义参数拼接
            if (concatString != null && concatString.length > 0) {
                for (String tempConcat : concatString) {
                    //自定义 业务参数拼接
                    httpUrl.append("&").append(tempConcat);
                }
            }
        } else {
            throw new IllegalArgumentException("getCacheUrl()方法中observable无法转化成CacheSelfObservable,请检查");
        }
        LogUtils.i("httpUrl.toString()::" + httpUrl.toString());
        // The observable's response type becomes the Gson target for decoding this entry's cached
        // JSON.
        return new CacheRequestData(httpUrl.toString(), cacheObservable.getResponseType(), overTime, isAutoConcat, isUseExpireCache);
    }
}
