/*
 * Holds users in a concurrent map by uid; both lookups only read it, and neither adds a user that
 * is missing.
 */
package cn.zensaro.biz.conversation;

import cn.zensaro.biz.model.UserEntity;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users that the client has met, by uid.
 */
public final class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private final Map<Long, UserEntity> users = new ConcurrentHashMap<Long, UserEntity>();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserEntity getUser(long uid) {
        return users.get(uid);
    }

    /** The known ones of these users, in order. */
    public List<UserInfo> getUsers(List<Long> uids) {
        List<UserInfo> result = new ArrayList<UserInfo>();
        // The result keeps the order of uids and may be shorter; a duplicate uid appears twice,
        // and a null uid throws, because ConcurrentHashMap rejects null keys.
        for (Long uid : uids) {
            UserEntity user = users.get(uid);
            if (user != null) {
                result.add(user);
            }
        }
        return result;
    }
}
