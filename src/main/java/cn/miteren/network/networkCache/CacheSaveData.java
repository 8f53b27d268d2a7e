/*
 * Result of one cache lookup: the decoded data and whether it counts as expired.
 */
package cn.miteren.network.networkCache;

public class CacheSaveData<T> {

    public T data;
    //是否接口已过期
    public boolean isExpire;

}
