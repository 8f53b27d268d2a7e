/*
 * Empties the named table; true only when some row was deleted.
 */
package cn.zensaro.biz.dao;

/**
 * The stored messages of a conversation, one table each.
 */
public final class ChatStore {

    public static boolean deleteMessages(String table) {
        return DatabaseHelper.delete(table, null, null);
    }
}
