/*
 * Builds the CREATE statement for one group's member table. The UNIQUE uid allows one row per
 * member, and IF NOT EXISTS lets the statement be repeated.
 */
package cn.zensaro.biz.db.schema;

/**
 * The table of a group's members, one per group.
 */
public final class TableSchema {

    public static String getCreateSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " uid INTEGER UNIQUE, rid INTEGER, type INTEGER, keep_silence INTEGER, nickname TEXT)";
    }
}
