/*
 * Extends the library GroupMemberInfo. uid and rid are fixed at construction, and the group id,
 * type, silence and nickname are set afterwards. The display name depends on UserManager's
 * in-memory users, so one member can show differently before and after that user is loaded.
 */
package cn.zensaro.biz.model;

import android.text.TextUtils;

import cn.zensaro.biz.conversation.UserManager;

import cn.jpush.im.android.api.model.GroupMemberInfo;

/**
 * A member of a group, as GroupMemberDao keeps it.
 */
public class GroupMember extends GroupMemberInfo {
    private final long uid;
    private final long rid;
    private long groupId;
    private int typeValue;
    private boolean keepSilence;
    private String nickName;
    private long joinGroupTime;

    public GroupMember(long uid, long rid) {
        this.uid = uid;
        this.rid = rid;
    }

    public long getUid() {
        return uid;
    }

    public long getRid() {
        return rid;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    public boolean isKeepSilence() {
        return keepSilence;
    }

    public void setKeepSilence(boolean keepSilence) {
        this.keepSilence = keepSilence;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public long getJoinGroupTime() {
        return joinGroupTime;
    }

    /** The nickname in the group, else the user's display name, else the uid. */
    @Override
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and an empty string alike, so an empty nickname falls
        // through.
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        UserEntity user = UserManager.getInstance().getUser(uid);
        // The user's note name is preferred; example: with no nickname and no known user, uid 7
        // shows as "7".
        return user != null ? user.getDisplayName(true) : String.valueOf(uid);
    }
}
