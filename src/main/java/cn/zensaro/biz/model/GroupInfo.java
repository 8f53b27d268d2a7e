/*
 * A mutable record of a group with plain accessors. getMemberInfo asks GroupMemberDao by groupID,
 * not by id, so it depends on groupID having been set. noDisturb and groupBlocked are ints that
 * ConversationManager's reset handlers set to 0.
 */
package cn.zensaro.biz.model;

import cn.zensaro.biz.dao.GroupMemberDao;

import cn.jpush.im.android.api.model.GroupMemberInfo;

/**
 * A group, as GroupDao keeps it.
 */
public class GroupInfo {
    private int id;
    private long groupID;
    private String groupOwner;
    private String groupName;
    private String groupDescription;
    private int groupLevel;
    private int groupFlag;
    private int noDisturb;
    private int maxMemberCount;
    private int groupBlocked;
    private String avatar;

    public void setId(int id) {
        this.id = id;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public int getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }

    public int getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(int groupFlag) {
        this.groupFlag = groupFlag;
    }

    /**
     * Returned as the raw int; unlike groupBlocked there is no boolean form.
     */
    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    /**
     * Only exactly 1 counts as blocked; 0, 2 or any other value reads as not blocked.
     */
    public boolean isGroupBlocked() {
        return groupBlocked == 1;
    }

    public void setGroupBlocked(int groupBlocked) {
        this.groupBlocked = groupBlocked;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * With groupID never set, the lookup runs under group 0.
     */
    public GroupMemberInfo getMemberInfo(long uid) {
        return GroupMemberDao.findMember(groupID, uid);
    }
}
