/*
 * Describes one cache entry request. It holds the URL used as the key, the Type the cached JSON
 * decodes into, the lifetime in milliseconds that is added to the current time on save, and the
 * isUseExpireCache flag. The shorter constructors fill in NetConstants.cacheDefaultOverTime,
 * isAutoConcat true and isUseExpireCache true.
 */
package cn.miteren.network.networkCache;

import cn.miteren.common.utils.BaseUtil;
import cn.miteren.network.NetConstants;

import java.lang.reflect.Type;

public class CacheRequestData {

    private String httpUrl;
    private long overTime;
    private boolean isUseExpireCache;
    private Type type;

    public CacheRequestData(String httpUrl, Type type) {
        this(httpUrl, type, true);
    }

    public CacheRequestData(String httpUrl, Type type, boolean isAutoConcat) {
        this(httpUrl, type, NetConstants.cacheDefaultOverTime, isAutoConcat);
    }

    public CacheRequestData(String httpUrl, Type type, long overTime) {
        this(httpUrl, type, overTime, true);
    }

    public CacheRequestData(String httpUrl, Type type, long overTime, boolean isAutoConcat) {
        this(httpUrl, type, overTime, isAutoConcat, true);
    }

    public CacheRequestData(String httpUrl, Type type, long overTime, boolean isAutoConcat,
                            boolean isUseExpireCache) {
        this.type = type;
        this.overTime = overTime;
        this.isUseExpireCache = isUseExpireCache;
        // Appending the subject id after "&" keys the cache per subject. For example, "u&a"
        // becomes "u&a&" followed by the id, so the same URL under two subjects gives two separate
        // entries.
        if (isAutoConcat) {
            //需要拼接 科目id
            this.httpUrl = httpUrl + "&" + BaseUtil.getSubjectID();
        } else {
            this.httpUrl = httpUrl;
        }
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public Type getType() {
        return type;
    }

    public long getOverTime() {
        return overTime;
    }

    public boolean isUseExpireCache() {
        return isUseExpireCache;
    }

    public void setUseExpireCache(boolean useExpireCache) {
        isUseExpireCache = useExpireCache;
    }
}
