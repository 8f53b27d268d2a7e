/*
 * Lazily opens one private database file, shared by every Dao it hands out, and creates those Daos
 * by reflection.
 */
package cn.miteren.network.networkCache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.miteren.common.base.MyApplication;

/**
 * 打开缓存数据库，为实体类创建对应的Dao
 */
public class BaseDaoFactory {
    private static final String DB_NAME = "network_cache.db";
    private static BaseDaoFactory instance;
    private final SQLiteDatabase database;

    private BaseDaoFactory() {
        database = MyApplication.getContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized BaseDaoFactory getInstance() {
        if (instance == null) {
            instance = new BaseDaoFactory();
        }
        return instance;
    }

    /**
     * Builds a fresh Dao on each call and has it run CREATE TABLE IF NOT EXISTS, so repeated calls
     * reuse the existing table; the Dao class needs a no-argument constructor.
     */
    public synchronized <D extends BaseDao<M>, M> D getDataHelper(Class<D> daoClass, Class<M> entityClass) {
        try {
            D dao = daoClass.newInstance();
            dao.init(database, entityClass);
            return dao;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
