/*
 * Plain public-field holders with no logic. new_owner is a boxed Long, so it stays null when never
 * set, while ctime defaults to 0.
 */
package cn.zensaro.biz.httptask.task;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * The JSON bodies that the IM part reads.
 */
public final class JsonModels {

    public static final class NewOwnerDescription {
        public Long new_owner;
    }

    public static final class UpdateEntity {
    }

    public static final class NicknameDescription {
        public String nickname;
    }

    public static final class BlacklistEntity {
        public long ctime;
        public UserInfo userInfo;
    }
}
