/*
 * insert returns the new row id or -1; update and delete return affected row counts.
 */
package cn.miteren.network.networkCache.database;

import java.util.List;

/**
 * 一个实体类对应一张表；条件对象中不为null的字段组成 WHERE
 */
public interface IBaseDao<T> {
    long insert(T entity);

    int update(T entity, T where);

    int delete(T where);

    int deleteAll();

    List<T> query(T where);
}
