/*
 * An immutable holder that passes one SQLiteDatabase to code that works within a transaction.
 */
package cn.zensaro.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The database that a transaction runs in.
 */
public final class Transaction {
    public final SQLiteDatabase database;

    public Transaction(SQLiteDatabase database) {
        this.database = database;
    }
}
