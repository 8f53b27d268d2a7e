/*
 * Gives lazy access to the single cache DAO, created once through BaseDaoFactory for CacheDao and
 * CacheUrlDataBean.
 */
package cn.miteren.network.networkCache;

import cn.miteren.network.networkCache.database.BaseDaoFactory;
import cn.miteren.network.networkCache.database.CacheDao;
import cn.miteren.network.networkCache.database.IBaseDao;

public class CacheUtils {
    public static IBaseDao<CacheUrlDataBean> cacheUrlDataBeanIBaseDao;

    /**
     * The method is synchronized so that concurrent first calls create only one DAO; the public
     * field can still be read or set directly.
     */
    public synchronized static IBaseDao<CacheUrlDataBean> getCacheDataBaseDao() {
        if (cacheUrlDataBeanIBaseDao == null) {
            cacheUrlDataBeanIBaseDao = BaseDaoFactory.getInstance().getDataHelper(CacheDao.class, CacheUrlDataBean.class);
        }
        return cacheUrlDataBeanIBaseDao;
    }

}
