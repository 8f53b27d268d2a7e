/*
 * Stores and reads group rows in one local table through DatabaseHelper and keeps conversations in
 * step with what is written. Writes go through updateGroup, updateGroups or saveGroup, and each
 * successful write hands its ContentValues to updateConversation, which passes title, avatar and
 * no-disturb changes on to ConversationManager and ClientHolder. saveGroup first checks whether
 * the row exists, then either updates it or inserts it. Reads run a raw query and give the Cursor
 * to a reader that closes it on every path and returns null or 0 when no row comes back. Most
 * public methods first call ApiHelper.checkInitialized and return a neutral value when it fails.
 */
package cn.zensaro.biz.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zensaro.biz.ClientHolder;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.model.GroupInfo;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.core.io.CachePaths;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.Continuation2;
import cn.zensaro.common.task.Task;
import cn.jpush.im.android.api.enums.ConversationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static-only access class; apart from the strings table it keeps no state between calls.
 */
public final class GroupDao {

    public static List<Long> getAllGroupIds() {
        // Returns null, not an empty list, both when the check fails and when no rows exist, so
        // callers must test for null.
        if (!ApiHelper.checkInitialized(strings[5])) {
            return null;
        }
        return readGroupIds(DatabaseHelper.rawQuery(strings[6], null));
    }

    /**
     * Reads the id column named by strings[3] from every row. It returns null for a null or empty
     * cursor and closes the cursor on both branches.
     */
    private static List<Long> readGroupIds(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        try {
            List<Long> groupIds = new ArrayList<Long>();
            while (cursor.moveToNext()) {
                groupIds.add(cursor.getLong(cursor.getColumnIndex(strings[3])));
            }
            return groupIds;
        } finally {
            cursor.close();
        }
    }

    /**
     * Updates the single row whose id equals groupId, bound as a string argument. Conversations
     * are synced only when the update reports success, so a failed write leaves them untouched.
     */
    public static boolean updateGroup(long groupId, ContentValues keyValues) {
        if (!ApiHelper.checkInitialized(strings[37])) {
            return false;
        }
        if (keyValues == null) {
            Logger.warn(strings[2], strings[36]);
            return false;
        }
        String table = strings[1];
        String whereClause = strings[35];
        String[] args = new String[] { String.valueOf(groupId) };
        boolean result = DatabaseHelper.update(table, keyValues, whereClause, args);
        if (result) {
            updateConversation(groupId, keyValues);
        }
        return result;
    }

    /**
     * update multiple groups with same keyValues
     */
    public static boolean updateGroups(Collection<Long> groupIds, ContentValues keyValues) {
        // The empty check runs before the initialization check, so an empty or null collection
        // returns false without touching the database.
        if (groupIds == null || groupIds.isEmpty()) {
            Logger.info(strings[2], strings[0]);
            return false;
        }
        if (!ApiHelper.checkInitialized(strings[4])) {
            return false;
        }
        String table = strings[1];
        // The where clause lists every id, so one UPDATE covers the whole collection and no
        // arguments are bound. On success each id gets its own updateConversation call; three ids
        // with a name change give three title updates.
        String whereClause = StringHelper.joinIds(strings[3], groupIds);
        String[] args = null;
        boolean result = DatabaseHelper.update(table, keyValues, whereClause, args);
        if (result) {
            for (Long groupId : groupIds) {
                updateConversation(groupId, keyValues);
            }
        }
        return result;
    }

    /**
     * An existing row is updated with the caller's updateNoDisturb and updateBlock flags, so false
     * leaves those stored columns as they are. A new row is always built with both flags true, so
     * inserts always carry both columns.
     */
    public static boolean saveGroup(GroupInfo group, boolean updateNoDisturb, boolean updateBlock) {
        if (group == null) {
            Logger.warn(strings[2], strings[24]);
            return false;
        }
        long groupId = group.getGroupID();
        // When the initialization check inside queryGroupExist fails it returns false, and control
        // falls through to the insert path.
        boolean exist = queryGroupExist(groupId);
        if (exist) {
            if (group == null) {
                Logger.warn(strings[2], strings[26]);
                return false;
            }
            return updateGroup(group.getGroupID(), buildValues(group, updateNoDisturb, updateBlock));
        }

        ContentValues values = buildValues(group, true, true);
        String table = strings[1];
        long result = DatabaseHelper.insert(table, values, SQLiteDatabase.CONFLICT_IGNORE);
        // Only a positive insert result counts as success; any other result, such as an ignored
        // conflict, returns false and skips the conversation sync.
        if (result > 0) {
            updateConversation(group.getGroupID(), values);
        }
        return result > 0;
    }

    private static boolean queryGroupExist(long groupId) {
        if (!ApiHelper.checkInitialized(strings[23])) {
            return false;
        }
        String sql = strings[25];
        Cursor cursor = DatabaseHelper.rawQuery(sql, new String[] { String.valueOf(groupId) });
        return hasGroupRecord(cursor);
    }

    /**
     * Reads the count column named by strings[30]. The loop keeps the last row's value, and a
     * count above zero means the group exists. Null and empty cursors give 0 and are closed.
     */
    private static boolean hasGroupRecord(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(strings[30]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        Logger.info(strings[2], strings[29] + count);
        return count > 0;
    }

    /**
     * Sets the no-disturb column to 0 asynchronously on the rows matched by strings[20]. The
     * continuation tells ConversationManager only when the update reports true, and the returned
     * task yields that same boolean.
     */
    public static Task<Boolean> resetNoDisturb() {
        if (!ApiHelper.checkInitialized(strings[19])) {
            return Task.forResult(false);
        }
        ContentValues values = new ContentValues();
        values.put(strings[11], 0);
        String table = strings[1];
        String whereClause = strings[20];
        String[] args = null;
        return DatabaseHelper.updateAsync(table, values, whereClause, args).continueWith(new Continuation2() {
            @Override
            public final Object then(Task task) throws Exception {
                // The cast relies on updateAsync producing a Boolean result.
                boolean result = (Boolean) task.getResult();
                if (result) {
                    ConversationManager.getInstance().onGroupNoDisturbReset();
                }
                return result;
            }
        });
    }

    /**
     * Same flow as resetNoDisturb, for the block column, ending in onGroupBlockReset.
     */
    public static Task<Boolean> resetBlocked() {
        if (!ApiHelper.checkInitialized(strings[27])) {
            return Task.forResult(false);
        }
        ContentValues values = new ContentValues();
        values.put(strings[12], 0);
        String table = strings[1];
        String whereClause = strings[28];
        String[] args = null;
        return DatabaseHelper.updateAsync(table, values, whereClause, args).continueWith(new Continuation2() {
            @Override
            public final Object then(Task task) throws Exception {
                boolean result = (Boolean) task.getResult();
                if (result) {
                    ConversationManager.getInstance().onGroupBlockReset();
                }
                return result;
            }
        });
    }

    /**
     * Acts on which keys were written, not on whether values changed. A non-empty name updates the
     * conversation title. The mere presence of the avatar key triggers an avatar update. The
     * presence of the no-disturb key triggers a notification through ClientHolder.
     */
    private static void updateConversation(long groupId, ContentValues keyValues) {
        if (keyValues.containsKey(strings[10]) && !TextUtils.isEmpty(keyValues.getAsString(strings[10]))) {
            Logger.debug(strings[2], strings[34]);
            ConversationManager.getInstance().updateConversationTitle(ConversationType.group, String.valueOf(groupId), "", keyValues.getAsString(strings[10]));
        }

        if (keyValues.containsKey(strings[18])) {
            // The avatar path is the cache file path for the file-name part of the stored avatar
            // value.
            String path = CachePaths.getFilePath(ClientHolder.appContext, StringHelper.getFileName(keyValues.getAsString(strings[18])));
            ConversationManager.getInstance().updateConversationAvatar(ConversationType.group, String.valueOf(groupId), "", path);
        }
        if (keyValues.containsKey(strings[11])) {
            ClientHolder.notifyNoDisturbChanged();
        }
    }

    /**
     * Always writes id, name, description, level, flag, max member count and avatar; the owner is
     * not among them. No-disturb and block are added only when their flags are set. Because name
     * and avatar are always present, every successful save reaches updateConversation for both.
     */
    private static ContentValues buildValues(GroupInfo group, boolean updateNoDisturb, boolean updateBlock) {
        ContentValues values = new ContentValues();
        values.put(strings[3], group.getGroupID());
        values.put(strings[10], group.getGroupName());
        values.put(strings[14], group.getGroupDescription());
        values.put(strings[17], group.getGroupLevel());
        values.put(strings[15], group.getGroupFlag());
        values.put(strings[7], group.getMaxMemberCount());
        values.put(strings[18], group.getAvatar());
        if (updateNoDisturb) {
            values.put(strings[11], group.getNoDisturb());
        }
        if (updateBlock) {
            // Stored here as a boolean and read back with getInt in readGroup.
            values.put(strings[12], group.isGroupBlocked());
        }
        return values;
    }

    /**
     * Returns null when the check fails or no row matches groupId.
     */
    public static GroupInfo getGroup(long groupId) {
        if (!ApiHelper.checkInitialized(strings[22])) {
            return null;
        }
        String[] whereArgs = new String[]{String.valueOf(groupId)};
        Cursor cursor = DatabaseHelper.rawQuery(strings[21], whereArgs);
        return readGroup(cursor);
    }

    /**
     * Only the first row is turned into a GroupInfo; any further rows are ignored. The cursor is
     * closed in finally, even if reading a column throws.
     */
    private static GroupInfo readGroup(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        GroupInfo info = null;
        try {
            if (cursor.moveToNext()) {
                if (cursor != null) {
                    info = new GroupInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex(strings[13])));
                    info.setGroupID(cursor.getLong(cursor.getColumnIndex(strings[3])));
                    info.setGroupOwner(cursor.getString(cursor.getColumnIndex(strings[16])));
                    info.setGroupName(cursor.getString(cursor.getColumnIndex(strings[10])));
                    info.setGroupDescription(cursor.getString(cursor.getColumnIndex(strings[14])));
                    info.setGroupLevel(cursor.getInt(cursor.getColumnIndex(strings[17])));
                    info.setGroupFlag(cursor.getInt(cursor.getColumnIndex(strings[15])));
                    info.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[11])));
                    info.setMaxMemberCount(cursor.getInt(cursor.getColumnIndex(strings[7])));
                    info.setGroupBlocked(cursor.getInt(cursor.getColumnIndex(strings[12])));
                    info.setAvatar(cursor.getString(cursor.getColumnIndex(strings[18])));
                }
            }
            return info;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns 0 when the check fails, when the group is missing and when the stored value is 0, so
     * callers cannot tell these cases apart.
     */
    public static int getMaxMemberCount(long groupId) {
        if (!ApiHelper.checkInitialized(strings[8])) {
            return 0;
        }
        String[] whereArgs = new String[]{
                String.valueOf(groupId)
        };
        Cursor cursor = DatabaseHelper.rawQuery(strings[9], whereArgs);
        return readMaxMemberCount(cursor);
    }

    /**
     * colName is placed between two fixed SQL fragments and is also the column read back, so it
     * must name a column of the query result. The zero cases are the same as in getMaxMemberCount.
     */
    public static int getIntColumn(long groupId, String colName) {
        if (!ApiHelper.checkInitialized(strings[33])) {
            return 0;
        }
        String[] whereArgs = new String[] { String.valueOf(groupId) };
        Cursor cursor = DatabaseHelper.rawQuery(strings[31] + colName + strings[32], whereArgs);
        return readInt(cursor, colName);
    }

    /**
     * Reads colName from the first row only, and gives 0 for a null or empty cursor.
     */
    private static int readInt(Cursor cursor, String colName) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        try {
            int result = 0;
            if (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex(colName));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same logic as readInt, fixed to the max member count column named by strings[7].
     */
    private static int readMaxMemberCount(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        try {
            int result = 0;
            if (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex(strings[7]));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every other member reads this array by position. The highest index used is 37, which matches
     * the 38 entries, so the order of encoded entries must not change.
     */
    private static final String[] strings;

    // Decoded once at class load from the obfuscated string table.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // The decoded array keeps each entry at the same index as its encoded source.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    // XORs each character with a mask chosen by its position modulo 5.
    private static String decode(String encoded) {
        // Each character is XORed with one of five masks, chosen by its index; for example, index
        // 7 takes the case for 7 % 5 = 2. Decoding does not change the string's length.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 85;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning means equal decoded strings share a single instance.
        return new String(chars).intern();
    }
}
