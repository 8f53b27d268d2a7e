/*
 * A plain row with public fields; the one-argument constructor sets only url and leaves the rest
 * null.
 */
package cn.miteren.network.networkCache;

/**
 * 接口缓存表的一行：地址、过期时间、响应的JSON。字段为null的不参与查询条件。
 */
public class CacheUrlDataBean {
    public String url;
    public Long expireTime;
    public String saveDataJsonString;

    public CacheUrlDataBean() {
    }

    public CacheUrlDataBean(String url) {
        this.url = url;
    }
}
