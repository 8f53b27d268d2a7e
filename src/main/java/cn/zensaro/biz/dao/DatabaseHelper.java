/*
 * Wraps one lazily opened SQLite database at version 1 whose create and upgrade hooks do nothing,
 * so every table comes from the callers' own SQL. Each static method fetches the writable database
 * through the synchronized db() and then forwards to the matching SQLiteDatabase call. update and
 * delete report whether any row changed. runInTransaction commits only when the task returns
 * without a JMessageException.
 */
package cn.zensaro.biz.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zensaro.biz.ClientHolder;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.Task;
import cn.zensaro.core.db.Transaction;

import cn.jpush.im.android.api.exceptions.JMessageException;

import java.util.concurrent.Callable;

/**
 * The IM client's SQLite database; the DAOs make their own tables.
 */
public final class DatabaseHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String NAME = "im.db";
    private static SQLiteOpenHelper helper;

    public interface TransactionTask {
        Object execInTransaction(Transaction transaction) throws JMessageException;
    }

    /**
     * ClientHolder.appContext must be set before the first call. The helper is made once, and
     * getWritableDatabase hands back the same open database on later calls.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(ClientHolder.appContext, NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public static Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String orderBy) {
        // The having clause is always null.
        return db().query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
    }

    public static long insert(String table, ContentValues values, int conflictAlgorithm) {
        // Returns the new row id, or -1 as SQLiteDatabase does when the insert fails;
        // conflictAlgorithm takes the SQLiteDatabase CONFLICT_ constants.
        return db().insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    public static boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs) > 0;
    }

    public static Task<Boolean> updateAsync(final String table, final ContentValues values, final String whereClause,
            final String[] whereArgs) {
        // Runs the same update through Task.execute. values is held by reference, so changing it
        // before the task runs changes what is written.
        return Task.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update(table, values, whereClause, whereArgs);
            }
        });
    }

    public static boolean delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs) > 0;
    }

    public static void execSQL(String sql) {
        db().execSQL(sql);
    }

    /** The task's result, committed; null when it throws, and nothing is committed. */
    public static Boolean runInTransaction(TransactionTask task) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            Object result = task.execInTransaction(new Transaction(db));
            // Reached only after the task returns, so a JMessageException skips it and the
            // transaction is not marked successful.
            db.setTransactionSuccessful();
            return (Boolean) result;
        } catch (JMessageException e) {
            Logger.warn(TAG, "transaction rolled back: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path: it commits when marked successful and rolls back otherwise,
            // including when the task throws an exception that is not caught here.
            db.endTransaction();
        }
    }
}
