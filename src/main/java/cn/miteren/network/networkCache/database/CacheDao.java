package cn.miteren.network.networkCache.database;

import cn.miteren.network.networkCache.CacheUrlDataBean;

/**
 * 接口缓存表
 */
public class CacheDao extends BaseDao<CacheUrlDataBean> {
}
