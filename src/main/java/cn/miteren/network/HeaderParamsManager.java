/*
 * Provides one shared OkHttpClient, built lazily, with 30-second connect, read and write timeouts,
 * connection retry, and an interceptor that adds an authorization header made of "Thor " and the
 * current token to each request.
 */
package cn.miteren.network;

import cn.miteren.common.utils.BaseUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HeaderParamsManager {
    private int CONNECT_OUT_TIME = 30;

    private volatile static OkHttpClient okHttpClient;

    /**
     * Runs only inside genericClient's lock; it stores the client in the static field and the
     * instance itself is discarded.
     */
    private HeaderParamsManager() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_OUT_TIME, TimeUnit.SECONDS)
                .readTimeout(CONNECT_OUT_TIME, TimeUnit.SECONDS)
                .writeTimeout(CONNECT_OUT_TIME, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The token is read on each request, so a changed token applies without
                        // rebuilding the client.
                        String url = chain.request().url().toString();
                        return chain.proceed(chain.request().newBuilder()
                                .url(url)
                                .addHeader("authorization", "Thor " + BaseUtil.getToken())
                                .build());
                    }
                });
        okHttpClient = builder.build();
    }

    /**
     * Double-checked locking on the volatile field builds the client once across threads; later
     * calls skip the lock.
     */
    public static OkHttpClient genericClient() {
        if (okHttpClient == null) {
            //双重检查，避免多线程下重复创建client
            synchronized (HeaderParamsManager.class) {
                if (okHttpClient == null) {
                    new HeaderParamsManager();
                }
            }
        }
        return okHttpClient;
    }
}
