/*
 * Reads and writes a JSON cache of responses keyed by request URL, through the DAO shared via
 * CacheUtils. getUrlCacheData decodes the first stored row into the type named by the request and
 * sets isExpire. saveUrlData serializes the data with Gson, then updates the row for that URL or
 * inserts a new one. Each instance keeps one CacheSaveData that every lookup fills and returns, so
 * a lookup that finds nothing returns whatever an earlier lookup left in it.
 */
package cn.miteren.network.networkCache;

import android.text.TextUtils;
import android.util.Log;

import cn.miteren.common.networkUtil.NetStateUtils;
import cn.miteren.common.networkUtil.NetWorkState;
import cn.miteren.common.utils.LogUtils;
import cn.miteren.network.networkCache.database.IBaseDao;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class CacheNetWorkUtil<T> {

    private IBaseDao<CacheUrlDataBean> cacheDao;
    private CacheSaveData<T> cacheSaveData;

    public CacheNetWorkUtil() {
        cacheDao =  CacheUtils.getCacheDataBaseDao();
        cacheSaveData = new CacheSaveData<>();
    }

    /**
     * function  获取 url的缓存数据
     *
     * @param cacheRequestData
     */
    public CacheSaveData<T> getUrlCacheData(CacheRequestData cacheRequestData) {

        //数据库查询 条件
        CacheUrlDataBean cacheUrlDataBean = new CacheUrlDataBean();
        // Only url is set on this bean, which serves as both the query condition and the delete
        // condition.
        cacheUrlDataBean.url = cacheRequestData.getHttpUrl();

        //进行数据库查询
        List<CacheUrlDataBean> list = cacheDao.query(cacheUrlDataBean);

        if (list != null && list.size() > 0) {
            //已有 则 对比当前时间 预先设定时间, 进行缓存返回
            CacheUrlDataBean curCacheUrlDataBean = list.get(0);
            Log.i("Demo", "当前时间=" + System.currentTimeMillis() + ";过期时间：" + curCacheUrlDataBean.expireTime);
            //解析出 存储的json string
            Gson gson = new Gson();
            //请求的 缓存数据类型转换
            try {
                // The Type from the request lets generic targets such as a list be decoded, not
                // just plain classes.
                T t = gson.fromJson(curCacheUrlDataBean.saveDataJsonString, cacheRequestData.getType());
                cacheSaveData.data = t;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogUtils.i("缓存类型转换异常,直接删除缓存");
                //直接删除缓存,返回特殊标志,不进行后续操作
                cacheSaveData.isExpire = true;
                cacheDao.delete(cacheUrlDataBean);
                return cacheSaveData;
            }

            //判断是否 过期
            if (curCacheUrlDataBean.expireTime != null && curCacheUrlDataBean.expireTime >= System.currentTimeMillis()) {
                //信息未过期
                cacheSaveData.isExpire = false;
            } else {
                //信息已过期 ,判断网络状态
                if (NetStateUtils.getNetWorkState() != NetWorkState.NONE) {
                    cacheSaveData.isExpire = true;
                    cacheDao.delete(cacheUrlDataBean);
                }
            }
        }
        return cacheSaveData;
    }

    /**
     * 清除全部的缓存
     */
    public void clearAllNetCatch() {
        cacheDao.deleteAll();
    }

    /**
     * function 保存url 数据
     */
    public void saveUrlData(CacheRequestData cacheRequestData, T data) {
        // An empty URL stores nothing.
        boolean isEmpty = TextUtils.isEmpty(cacheRequestData.getHttpUrl());
        if (!isEmpty) {
            //请求数据,进行数据库存储,更新
            long expireTime = cacheRequestData.getOverTime() + System.currentTimeMillis();
            CacheUrlDataBean cacheUrlDataBean = new CacheUrlDataBean();
            cacheUrlDataBean.url = cacheRequestData.getHttpUrl();

            // The query runs before expiry and JSON are set, so it matches on url only.
            List<CacheUrlDataBean> dbCatchs = cacheDao.query(cacheUrlDataBean);

            cacheUrlDataBean.expireTime = expireTime;
            Gson gson = new Gson();
            String result = gson.toJson(data);
            //存储json string
            cacheUrlDataBean.saveDataJsonString = result;

            if (dbCatchs != null && dbCatchs.size() > 0) {
                //已有需要进行更新
                CacheUrlDataBean where = new CacheUrlDataBean(cacheRequestData.getHttpUrl());
                cacheDao.update(cacheUrlDataBean, where);
            } else {
                //没有则插入
                cacheDao.insert(cacheUrlDataBean);
            }
        }
    }
}
