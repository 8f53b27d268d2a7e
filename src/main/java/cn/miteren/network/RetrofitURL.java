/*
 * Builds Retrofit instances for a given base URL on the shared client, with Gson and String
 * converters and a cache call adapter ahead of the RxJava2 adapter.
 */
package cn.miteren.network;

import cn.miteren.network.gsonFactory.DefineGsonConverterFactory;
import cn.miteren.network.networkCache.call_adapter_factory.CacheCallAdapterFactory;
import cn.miteren.network.stringFactory.StringConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitURL {

    /**
     * Each call builds a new Retrofit; converter and call adapter factories are consulted in the
     * order added, so the Gson and cache factories are tried first.
     */
    public static Retrofit setURLRetrofit(String url) {
        //1.生成retrofit对象
        return new Retrofit
                .Builder()
                //2.设置请求路径
                .client(HeaderParamsManager.genericClient())
                .baseUrl(url)
                //3.添加gson解析器
                .addConverterFactory(DefineGsonConverterFactory.create()) //支持Gson解析
                .addConverterFactory(StringConverterFactory.create()) //自定义的String转换工厂
                .addCallAdapterFactory(CacheCallAdapterFactory.create())//自定义的CacheCallAdapterFactory
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//支持rxjava
                .build();
    }

}
