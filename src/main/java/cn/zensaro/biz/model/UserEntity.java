/*
 * A library UserInfo subclass with its own id and three names; getUserID returns the local field
 * instead of the base one.
 */
package cn.zensaro.biz.model;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * A user as the IM client keeps it.
 */
public class UserEntity extends UserInfo {
    private long userID;
    private String userName;
    private String nickname;
    private String noteName;

    @Override
    public long getUserID() {
        return userID;
    }

    /** The note name that this user gave them (if asked and set), else their nickname, else their user name. */
    public String getDisplayName(boolean withNoteName) {
        if (withNoteName && !TextUtils.isEmpty(noteName)) {
            return noteName;
        }
        // Null and empty both count as unset; with no nickname the user name is returned even when
        // it is empty too.
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }
}
