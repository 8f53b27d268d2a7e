/*
 * Stores and reads group members in SQLite, using one table per group whose name getTableName
 * builds from a fixed prefix plus the group id. Read methods usually check SDK initialization,
 * then confirm the table exists through tableExists, then run a query and pass the cursor to a
 * parse helper that turns rows into GroupMember objects or ids and closes the cursor. saveMembers
 * and setGroupOwner run their writes as tasks inside DatabaseHelper.runInTransaction, and they map
 * a null task result to false. Column names, SQL fragments and log text come by index from the
 * static strings table, which the class's static initializer fills. Each nested task keeps its own
 * separate table.
 */
package cn.zensaro.biz.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zensaro.biz.db.schema.TableSchema;
import cn.zensaro.biz.model.GroupMember;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.common.log.Logger;
import cn.zensaro.core.db.Transaction;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Has only static members. Each method finds its table through getTableName, so each gid maps to
 * exactly one table.
 */
public final class GroupMemberDao {

    /**
     * Writes five member fields under the same column keys that parseMember reads back, so a save
     * followed by a load round-trips those fields. The group id is not stored because the table
     * itself is per group, and parseMember restores it from its gid argument.
     */
    public static ContentValues toContentValues(GroupMember member) {
        ContentValues cv = new ContentValues();
        cv.put(strings[8], member.getUid());
        cv.put(strings[16], member.getTypeValue());
        cv.put(strings[15], member.isKeepSilence());
        cv.put(strings[14], member.getNickName());
        cv.put(strings[17], member.getRid());
        return cv;
    }

    public static GroupMember findMember(long gid, long uid) {
        // Returns null instead of throwing when the SDK is not ready. Callers therefore cannot
        // tell this case apart from a missing table or a missing row.
        if (!ApiHelper.checkInitialized(strings[12])) {
            return null;
        }
        String tableName = getTableName(gid);
        if (!tableExists(tableName)) {
            Logger.log(strings[3], strings[13]);
            return null;
        }
        // Only the table name is concatenated into the SQL. The uid goes in as a bind argument, so
        // uid 42 is passed as the string "42".
        String sql = strings[11] + tableName + strings[10];
        Cursor cursor = DatabaseHelper.rawQuery(sql, new String[]{String.valueOf(uid)});
        // parseFirstMember closes the cursor and returns null when no row matches.
        return parseFirstMember(gid, cursor);
    }

    /**
     * Returns null when the SDK is not initialized or the group has no table. It returns an empty
     * map when the table exists but holds no rows.
     */
    public static Map<Long, GroupMember> getMembers(long gid) {
        if (!ApiHelper.checkInitialized(strings[23])) {
            return null;
        }
        String tableName = getTableName(gid);
        if (!tableExists(tableName)) {
            Logger.log(strings[3], strings[22]);
            return null;
        }
        // A null projection and null selection read every column of every row, which parseMember
        // needs because it reads five columns.
        Cursor cursor = DatabaseHelper.query(tableName, null, null, null,
                null, null);
        return parseMembers(gid, cursor);
    }

    /**
     * Runs no initialization check. It returns false when the table is missing, the cursor is null
     * or no row comes back, and true only when the count column of the first row is above zero.
     */
    public static boolean hasSilentMember(long gid) {
        String tableName = getTableName(gid);
        if (tableExists(tableName)) {
            String sql = strings[5] + tableName;
            Cursor cursor = DatabaseHelper.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    // The return inside the loop means only the first row is read. The finally
                    // block still closes the cursor on that early return.
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(cursor.getColumnIndex(strings[4]));
                        return count > 0;
                    }
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Promotes ownerUid to the owner type and then demotes oldOwnerUid to the member type, both
     * inside one transaction task. The method returns true only if the promotion succeeded and,
     * when a demotion runs, the demotion succeeded too.
     */
    public static boolean setGroupOwner(final long gid, final long oldOwnerUid, final long ownerUid) {
        Boolean result = DatabaseHelper.runInTransaction(new DatabaseHelper.TransactionTask() {
            // This is the task's own four-entry table, and it shadows GroupMemberDao.strings.
            // Inside execInTransaction, every strings[i] therefore indexes this array and not the
            // outer one.
            private static final String[] strings;

            // Decodes this class's string table.
            static {
                // Slots are filled strictly in index order: the switch on sArrIndex moves forward
                // one slot for each finished string. The array is assigned to strings only after
                // the last slot is set.
                String[] stringArray = new String[4];
                String key = "";
                int sArrIndex = -1;
                outer:
                while (true) {
                    char[] chars = key.toCharArray();
                    int count = chars.length;
                    int pos = 0;
                    boolean decode = count <= 1;
                    while (true) {
                        if (decode) {
                            int next = pos;
                            while (true) {
                                char ch = chars[pos];
                                int mod = next % 5;
                                chars[pos] = (char) (ch ^ (mod == 0 ? 63 : (mod == 1 ? 102 : (mod == 2 ? 52 : (mod == 3 ? 4 : 93)))));
                                next++;
                                if (count != 0) {
                                    break;
                                }
                                pos = count;
                            }
                            pos = next;
                            decode = false;
                            continue;
                        }
                        if (count <= pos) {
                            String intern = new String(chars).intern();
                            switch (sArrIndex) {
                                case 0:
                                    stringArray[1] = intern;
                                    sArrIndex = 1;
                                    key = "";
                                    break;
                                case 1:
                                    stringArray[2] = intern;
                                    sArrIndex = 2;
                                    key = "";
                                    break;
                                case 2:
                                    stringArray[3] = intern;
                                    strings = stringArray;
                                    break outer;
                                default:
                                    stringArray[0] = intern;
                                    sArrIndex = 0;
                                    key = "";
                                    break;
                            }
                            break;
                        }
                        decode = true;
                    }
                }
            }

            @Override
            public final Object execInTransaction(Transaction tran) throws JMessageException {
                String tableName = getTableName(gid);
                boolean success = false;
                // When the table is missing, nothing is written and success stays false, so the
                // caller gets false.
                if (tableExists(tableName)) {
                    // set group owner
                    ContentValues cv = new ContentValues();
                    cv.put(strings[3], GroupMemberInfo.Type.group_owner.getValue());
                    String whereClause = strings[2];
                    // The demotion below runs only when this update reports success. A failed
                    // promotion therefore leaves the old owner's type as it was.
                    success = DatabaseHelper.update(tableName, cv, whereClause, new String[]{String.valueOf(ownerUid)});
                    if (success) {
                        // 如果旧群主 ID 大于 0 则进行降级，处理有可能取到旧群主 ID 为 0 的情况
                        if (oldOwnerUid > 0) {
                            cv.clear();
                            cv.put(strings[3], GroupMemberInfo.Type.group_member.getValue());
                            whereClause = strings[2];
                            // success is overwritten with the demotion result. For example, a
                            // promotion that succeeds followed by a demotion that fails makes the
                            // method return false.
                            success = DatabaseHelper.update(tableName, cv, whereClause, new String[]{String.valueOf(oldOwnerUid)});
                        }
                    }
                } else {
                    Logger.d(strings[0], strings[1]);
                }

                return success;
            }
        });

        // A null result from runInTransaction is reported as false.
        if (result == null) {
            return false;
        } else {
            return result;
        }
    }

    /**
     * 保存用户数据
     */
    public static boolean saveMembers(final long gid, final Collection<GroupMember> members) {
        // Upserts each member inside one transaction. A member whose uid already has a row is
        // updated, and any other member is inserted. For example, saving uids 1 and 2 when only
        // uid 1 is stored updates row 1 and inserts row 2. A null collection returns null, which
        // becomes false. An empty collection returns true even when no table exists.
        Boolean result = DatabaseHelper.runInTransaction(new DatabaseHelper.TransactionTask() {
            // A two-entry table that shadows the outer strings. That is why existsInTransaction
            // names GroupMemberDao.strings explicitly.
            private static final String[] strings;

            // Decodes this class's string table.
            static {
                // Fills slot 0 and then slot 1. The array is assigned to strings only after slot 1
                // is set.
                String[] stringArray = new String[2];
                String key = "";
                int sArrIndex = -1;
                outer:
                while (true) {
                    char[] chars = key.toCharArray();
                    int count = chars.length;
                    int pos = 0;
                    boolean decode = count <= 1;
                    while (true) {
                        if (decode) {
                            int next = pos;
                            while (true) {
                                char ch = chars[pos];
                                int mod = next % 5;
                                chars[pos] = (char) (ch ^ (mod == 0 ? 116 : (mod == 1 ? 15 : (mod == 2 ? 70 : (mod == 3 ? 108 : 93)))));
                                next++;
                                if (count != 0) {
                                    break;
                                }
                                pos = count;
                            }
                            pos = next;
                            decode = false;
                            continue;
                        }
                        if (count <= pos) {
                            String intern = new String(chars).intern();
                            switch (sArrIndex) {
                                case 0:
                                    stringArray[1] = intern;
                                    strings = stringArray;
                                    break outer;
                                default:
                                    stringArray[0] = intern;
                                    sArrIndex = 0;
                                    key = "";
                                    break;
                            }
                            break;
                        }
                        decode = true;
                    }
                }
            }

            @Override
            public final Object execInTransaction(Transaction tran) throws JMessageException {
                if (members == null) {
                    return null;
                }
                String tableName = getTableName(gid);
                // check table exists
                if (!tableExists(tableName) && !members.isEmpty()) {
                    DatabaseHelper.execSQL(TableSchema.getCreateSql(tableName));
                }
                for (GroupMember member : members) {
                    ContentValues values = GroupMemberDao.toContentValues(member);
                    // Each member gets its own existence query before the write, so saving n
                    // members runs n extra queries.
                    if (!existsInTransaction(tableName, member.getUid())) {
                        // A row id of zero or less counts as a failure. Throwing stops the loop,
                        // and the members after it are not written.
                        if (DatabaseHelper.insert(tableName, values, SQLiteDatabase.CONFLICT_IGNORE) <= 0) {
                            throw new JMessageException(strings[0]);
                        }
                    } else {
                        // Builds the uid filter from this task's own fragment and binds the
                        // member's uid as its single argument.
                        String whereClause = StringHelper.joinWithSeparator(new String[]{strings[1]});
                        if (!DatabaseHelper.update(tableName, values, whereClause, new String[]{String.valueOf(member.getUid())})) {
                            // A failed update throws with the same message as a failed insert, so
                            // callers cannot tell the two cases apart from the message.
                            throw new JMessageException(strings[0]);
                        }
                    }
                }

                return true;
            }

            // Runs a query that projects one column for rows matching the uid and reports whether
            // any row came back. The finally block closes the cursor on both return paths and if
            // the query throws.
            private boolean existsInTransaction(String tableName, long uid) {
                Cursor cursor = null;
                try {
                    cursor = DatabaseHelper.query(tableName, new String[]{GroupMemberDao.strings[24]},
                            StringHelper.joinWithSeparator(new String[]{GroupMemberDao.strings[8]}),
                            new String[]{String.valueOf(uid)}, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        return true;
                    }
                    return false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });

        if (result == null) {
            return false;
        } else {
            return result;
        }
    }

    /**
     * Rejects a null or empty uid collection before the initialization check and logs it as an
     * error. It returns false when the SDK is not ready or the table is missing, and otherwise
     * returns the update result.
     */
    public static boolean updateMembers(long gid, Collection<Long> uids, ContentValues values) {
        if (uids == null || uids.isEmpty()) {
            Logger.e(strings[3], strings[20]);
            return false;
        }
        if (!ApiHelper.checkInitialized(strings[21])) {
            return false;
        }
        String tableName = getTableName(gid);
        if (!tableExists(tableName)) {
            Logger.log(strings[3], strings[19]);
            return false;
        }
        // The update gets null selection arguments, so the where clause returned by joinIds must
        // carry the ids itself.
        String whereClause = StringHelper.joinIds(strings[8], uids);
        return DatabaseHelper.update(tableName, values, whereClause, null);
    }

    /**
     * Runs no initialization check. It changes only the nickname column for one uid and returns
     * false when the group's table does not exist.
     */
    public static boolean updateNickName(long gid, long uid, String nickName) {
        String tableName = getTableName(gid);
        if (!tableExists(tableName)) {
            Logger.log(strings[3], strings[25]);
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put(strings[14], nickName);
        // The uid filter is built from a single fragment and bound to the uid as one argument.
        String whereClause = StringHelper.joinWithSeparator(new String[]{strings[8]});
        return DatabaseHelper.update(tableName, cv, whereClause, new String[]{String.valueOf(uid)});
    }

    /**
     * Returns null when the SDK is not ready or the table is missing, and an empty set when the
     * table has no rows. These indexes refer to the outer table, because the nested tasks' arrays
     * are not visible here.
     */
    public static Set<Long> getUids(long gid) {
        if (!ApiHelper.checkInitialized(strings[0])) {
            return null;
        }
        String tableName = getTableName(gid);
        if (!tableExists(tableName)) {
            Logger.log(strings[3], strings[1]);
            return null;
        }
        // Uses the same query prefix as getOwnerId, but without a suffix, so every row's uid is
        // read.
        String sql = strings[2] + tableName;
        Cursor cursor = DatabaseHelper.rawQuery(sql, null);
        // parseUids returns a LinkedHashSet, which keeps row order and keeps only one copy of a
        // repeated uid.
        return parseUids(cursor);
    }

    /**
     * Returns 0 when the SDK is not ready, the table is missing or no row has the owner type. A 0
     * result therefore also means "no owner found".
     */
    public static long getOwnerId(long gid) {
        if (!ApiHelper.checkInitialized(strings[27])) {
            return 0;
        }
        String tableName = getTableName(gid);
        if (!tableExists(tableName)) {
            Logger.log(strings[3], strings[26]);
            return 0;
        }
        String sql = strings[2] + tableName + strings[28];
        // The owner type value is bound as a string argument to the placeholder in the appended
        // suffix.
        Cursor cursor = DatabaseHelper.rawQuery(sql,
                new String[]{String.valueOf(GroupMemberInfo.Type.group_owner.getValue())});
        // Only the first matching row is used. If more than one row has the owner type, the first
        // returned wins.
        return getFirstUid(cursor);
    }

    /**
     * Runs the same count query as hasSilentMember with an extra suffix. It returns true only when
     * the first row's count equals 0, and false when the table, the cursor or the rows are absent.
     */
    public static boolean hasNonSilentMember(long gid) {
        String tableName = getTableName(gid);
        if (tableExists(tableName)) {
            String sql = strings[5] + tableName + strings[18];
            Cursor cursor = DatabaseHelper.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    // The loop returns after the first row, and the finally block closes the
                    // cursor on that return.
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(cursor.getColumnIndex(strings[4]));
                        return count == 0;
                    }
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Removes the whole table, but only if it exists, so calling this for an unknown group does
     * nothing.
     */
    public static void dropTable(long gid) {
        String tableName = getTableName(gid);
        if (tableExists(tableName)) {
            String sql = strings[29] + tableName;
            DatabaseHelper.execSQL(sql);
        }
    }

    /**
     * Builds the where clause the same way updateMembers does, with the ids carried in the clause
     * and no bind arguments. Unlike updateMembers, it has no initialization or empty-collection
     * check before building that clause.
     */
    public static boolean deleteMembers(long gid, Collection<Long> uids) {
        String tableName = getTableName(gid);
        if (tableExists(tableName)) {
            String whereClause = StringHelper.joinIds(strings[8], uids);
            return DatabaseHelper.delete(tableName, whereClause, null);
        } else {
            Logger.d(strings[3], strings[9]);
        }
        return false;
    }

    /**
     * A null where clause deletes every row but keeps the table, which differs from dropTable. It
     * returns false and logs when the table is missing.
     */
    public static boolean clearMembers(long gid) {
        String tableName = getTableName(gid);
        if (tableExists(tableName)) {
            return DatabaseHelper.delete(tableName, null, null);
        } else {
            Logger.d(strings[3], strings[30]);
        }
        return false;
    }

    /**
     * Returns the uid column of the first row, or 0 when the cursor is null or empty. Any non-null
     * cursor is closed on both paths.
     */
    private static long getFirstUid(Cursor cursor) {
        long uid = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    uid = cursor.getLong(cursor.getColumnIndex(strings[8]));
                    break;
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return uid;
    }

    /**
     * Collects the uid column from every row into an insertion-ordered set. Null or empty input
     * gives an empty set, never null.
     */
    private static Set<Long> parseUids(Cursor cursor) {
        Set<Long> uids = new LinkedHashSet<Long>();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    long uid = cursor.getLong(cursor.getColumnIndex(strings[8]));
                    uids.add(uid);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return uids;
    }

    /**
     * Parses only the first row. The result is null when the cursor is null or has no rows, and
     * any non-null cursor is closed.
     */
    private static GroupMember parseFirstMember(long gid, Cursor cursor) {
        GroupMember member = null;
        if (null != cursor && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    member = parseMember(gid, cursor);
                    break;
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return member;
    }

    /**
     * Keys each member by uid in row order. A repeated uid keeps its first position, but its value
     * is the member from the later row, because LinkedHashMap re-insertion does not change order.
     */
    private static Map<Long, GroupMember> parseMembers(long gid, Cursor cursor) {
        Map<Long, GroupMember> members = new LinkedHashMap<Long, GroupMember>();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    GroupMember member = parseMember(gid, cursor);
                    members.put(member.getUid(), member);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return members;
    }

    /**
     * Reads the five stored columns by name on every row. keepSilence becomes true only when the
     * stored integer is exactly 1, so any other value reads as false. gid is taken from the
     * argument, not from a column.
     */
    private static GroupMember parseMember(long gid, Cursor cursor) {
        if (cursor == null)
            return null;
        long uid = cursor.getLong(cursor.getColumnIndex(strings[8]));
        long rid = cursor.getLong(cursor.getColumnIndex(strings[17]));
        GroupMember member = new GroupMember(uid, rid);
        int type = cursor.getInt(cursor.getColumnIndex(strings[16]));
        boolean forbid = (cursor.getInt(cursor.getColumnIndex(strings[15]))) == 1;
        String nickName = cursor.getString(cursor.getColumnIndex(strings[14]));
        member.setTypeValue(type);
        member.setKeepSilence(forbid);
        member.setNickName(nickName);
        member.setGroupId(gid);
        return member;
    }

    /**
     * Appends the decimal gid to a fixed prefix, so gid 1001 gives the prefix followed by "1001".
     * The nested transaction tasks also use this method, which keeps every caller on the same
     * table.
     */
    public static String getTableName(long gid) {
        return strings[6] + gid;
    }

    /**
     * An empty name returns false without a query. Otherwise any returned row means the table
     * exists, and the cursor is closed on both paths.
     */
    private static boolean tableExists(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        String sql = strings[7] + tableName + "";
        Cursor cursor = DatabaseHelper.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Holds 31 entries, read by index as column keys, SQL fragments and log arguments. Java runs
     * the static initializer before any static method of the class, so the table is filled before
     * any method indexes it, even though the initializer comes last in the file.
     */
    private static final String[] strings;

    // Decodes this class's string table.
    static {
        // Fills all 31 slots in order: each finished string moves sArrIndex forward by one, and
        // the array is published to strings only after slot 30 is set.
        String[] stringArray = new String[31];
        String key = "";
        int sArrIndex = -1;
        outer:
        while (true) {
            char[] chars = key.toCharArray();
            int count = chars.length;
            int pos = 0;
            boolean decode = count <= 1;
            while (true) {
                if (decode) {
                    int next = pos;
                    while (true) {
                        char ch = chars[pos];
                        int mod = next % 5;
                        chars[pos] = (char) (ch ^ (mod == 0 ? 124 : (mod == 1 ? 86 : (mod == 2 ? 24 : (mod == 3 ? 81 : 77)))));
                        next++;
                        if (count != 0) {
                            break;
                        }
                        pos = count;
                    }
                    pos = next;
                    decode = false;
                    continue;
                }
                if (count <= pos) {
                    String intern = new String(chars).intern();
                    switch (sArrIndex) {
                        case 0:
                            stringArray[1] = intern;
                            sArrIndex = 1;
                            key = "";
                            break;
                        case 1:
                            stringArray[2] = intern;
                            sArrIndex = 2;
                            key = "";
                            break;
                        case 2:
                            stringArray[3] = intern;
                            sArrIndex = 3;
                            key = "";
                            break;
                        case 3:
                            stringArray[4] = intern;
                            sArrIndex = 4;
                            key = "";
                            break;
                        case 4:
                            stringArray[5] = intern;
                            sArrIndex = 5;
                            key = "";
                            break;
                        case 5:
                            stringArray[6] = intern;
                            sArrIndex = 6;
                            key = "";
                            break;
                        case 6:
                            stringArray[7] = intern;
                            sArrIndex = 7;
                            key = "";
                            break;
                        case 7:
                            stringArray[8] = intern;
                            sArrIndex = 8;
                            key = "";
                            break;
                        case 8:
                            stringArray[9] = intern;
                            sArrIndex = 9;
                            key = "";
                            break;
                        case 9:
                            stringArray[10] = intern;
                            sArrIndex = 10;
                            key = "";
                            break;
                        case 10:
                            stringArray[11] = intern;
                            sArrIndex = 11;
                            key = "";
                            break;
                        case 11:
                            stringArray[12] = intern;
                            sArrIndex = 12;
                            key = "";
                            break;
                        case 12:
                            stringArray[13] = intern;
                            sArrIndex = 13;
                            key = "";
                            break;
                        case 13:
                            stringArray[14] = intern;
                            sArrIndex = 14;
                            key = "";
                            break;
                        case 14:
                            stringArray[15] = intern;
                            sArrIndex = 15;
                            key = "";
                            break;
                        case 15:
                            stringArray[16] = intern;
                            sArrIndex = 16;
                            key = "";
                            break;
                        case 16:
                            stringArray[17] = intern;
                            sArrIndex = 17;
                            key = "";
                            break;
                        case 17:
                            stringArray[18] = intern;
                            sArrIndex = 18;
                            key = "";
                            break;
                        case 18:
                            stringArray[19] = intern;
                            sArrIndex = 19;
                            key = "";
                            break;
                        case 19:
                            stringArray[20] = intern;
                            sArrIndex = 20;
                            key = "";
                            break;
                        case 20:
                            stringArray[21] = intern;
                            sArrIndex = 21;
                            key = "";
                            break;
                        case 21:
                            stringArray[22] = intern;
                            sArrIndex = 22;
                            key = "";
                            break;
                        case 22:
                            stringArray[23] = intern;
                            sArrIndex = 23;
                            key = "";
                            break;
                        case 23:
                            stringArray[24] = intern;
                            sArrIndex = 24;
                            key = "";
                            break;
                        case 24:
                            stringArray[25] = intern;
                            sArrIndex = 25;
                            key = "";
                            break;
                        case 25:
                            stringArray[26] = intern;
                            sArrIndex = 26;
                            key = "";
                            break;
                        case 26:
                            stringArray[27] = intern;
                            sArrIndex = 27;
                            key = "";
                            break;
                        case 27:
                            stringArray[28] = intern;
                            sArrIndex = 28;
                            key = "";
                            break;
                        case 28:
                            stringArray[29] = intern;
                            sArrIndex = 29;
                            key = "";
                            break;
                        case 29:
                            stringArray[30] = intern;
                            strings = stringArray;
                            break outer;
                        default:
                            stringArray[0] = intern;
                            sArrIndex = 0;
                            key = "";
                            break;
                    }
                    break;
                }
                decode = true;
            }
        }
    }
}
