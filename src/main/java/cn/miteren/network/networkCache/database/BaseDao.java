/*
 * Maps a plain entity class to one SQLite table by reflection: init builds the column list from
 * the class's instance fields and creates the table, and every other method walks that same list.
 * Non-null field values become column values or equality conditions, always passed as bound string
 * arguments. init must run before any other call, since the table name and field list stay empty
 * until then.
 */
package cn.miteren.network.networkCache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 由实体类的字段建表：表名是类名，每个字段一列（String 为 TEXT，数字为 INTEGER）。值都作为参数传入。
 */
public class BaseDao<T> implements IBaseDao<T> {
    private SQLiteDatabase database;
    private Class<T> entityClass;
    private String tableName;
    /**
     * Filled by init in declared field order; values, whereClause and query all iterate it, so
     * columns and fields line up.
     */
    private final List<Field> fields = new ArrayList<>();

    void init(SQLiteDatabase database, Class<T> entityClass) {
        this.database = database;
        this.entityClass = entityClass;
        tableName = entityClass.getSimpleName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
        for (Field field : entityClass.getDeclaredFields()) {
            // Static constants and synthetic fields are not entity data, so they get no column.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            field.setAccessible(true);
            sql.append(fields.isEmpty() ? "" : ", ").append(field.getName())
                    .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            fields.add(field);
        }
        database.execSQL(sql.append(")").toString());
    }

    @Override
    public long insert(T entity) {
        return database.insert(tableName, null, values(entity));
    }

    @Override
    public int update(T entity, T where) {
        List<String> args = new ArrayList<>();
        // Null fields in entity leave their columns untouched; a where whose fields are all null
        // yields a null clause and updates every row.
        return database.update(tableName, values(entity), whereClause(where, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(T where) {
        List<String> args = new ArrayList<>();
        return database.delete(tableName, whereClause(where, args), args.toArray(new String[0]));
    }

    @Override
    public int deleteAll() {
        return database.delete(tableName, null, null);
    }

    @Override
    public List<T> query(T where) {
        List<String> args = new ArrayList<>();
        List<T> list = new ArrayList<>();
        // A where whose fields are all null gives a null clause, so every row is returned.
        try (Cursor cursor = database.query(tableName, null, whereClause(where, args), args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; fields whose column is NULL keep
                // the values that constructor gave them.
                T entity = entityClass.newInstance();
                for (Field field : fields) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    if (cursor.isNull(column)) continue;
                    if (field.getType() == String.class) {
                        field.set(entity, cursor.getString(column));
                    } else if (field.getType() == Integer.class || field.getType() == int.class) {
                        field.set(entity, cursor.getInt(column));
                    } else {
                        // Every other non-String type was created as INTEGER and is read back as a
                        // long, so such fields are set with a Long value.
                        field.set(entity, cursor.getLong(column));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private ContentValues values(T entity) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = get(field, entity);
            if (value != null) values.put(field.getName(), value.toString());
        }
        return values;
    }

    private String whereClause(T where, List<String> args) {
        StringBuilder clause = new StringBuilder();
        for (Field field : fields) {
            Object value = get(field, where);
            if (value == null) continue;
            // Example: a where object with url "a" and time 5 gives "url = ? AND time = ?" with
            // args ["a", "5"].
            clause.append(clause.length() == 0 ? "" : " AND ").append(field.getName()).append(" = ?");
            args.add(value.toString());
        }
        return clause.length() == 0 ? null : clause.toString();
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
