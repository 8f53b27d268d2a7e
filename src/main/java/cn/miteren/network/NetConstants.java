/*
 * Network constants; the default cache lifetime is 180000 ms, three minutes.
 */
package cn.miteren.network;

/**
 * 保存一些常量数据
 */

public class NetConstants {

    public static final String baseUrl = "https://api-dev.example/";//研发

    public static String TOKEN = "tokenStr";

    public static long cacheDefaultOverTime = 3 * 60 * 1000;//缓存默认失效时间

}
