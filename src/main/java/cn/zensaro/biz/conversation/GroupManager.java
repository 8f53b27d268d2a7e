/*
 * A singleton that forwards each lookup to GroupDao with no caching of its own;
 * Conversation.getTargetInfo reaches groups through it.
 */
package cn.zensaro.biz.conversation;

import cn.zensaro.biz.dao.GroupDao;
import cn.zensaro.biz.model.GroupInfo;

/**
 * The groups that the client knows, as GroupDao keeps them.
 */
public final class GroupManager {
    private static final GroupManager INSTANCE = new GroupManager();

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    public GroupInfo getGroupInfo(long groupId) {
        return GroupDao.getGroup(groupId);
    }
}
