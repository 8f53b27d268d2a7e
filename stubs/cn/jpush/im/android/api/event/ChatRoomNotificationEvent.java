/* Stand-in for the JMessage SDK's ChatRoomNotificationEvent (the SDK is not served here): a change to a chat room's members. */
package cn.jpush.im.android.api.event;

import java.util.List;

public class ChatRoomNotificationEvent {
    public enum Type {
        add_chatroom_admin, del_chatroom_admin, add_chatroom_blacklist, del_chatroom_blacklist,
        add_chatroom_silence, del_chatroom_silence
    }

    public final long roomId;
    public final Type type;
    public final long operatorId;
    public final List<Long> targetIds;
    public final long eventId;
    public final long createTime;

    public ChatRoomNotificationEvent(long roomId, Type type, long operatorId, List<Long> targetIds,
            long eventId, long createTime) {
        this.roomId = roomId;
        this.type = type;
        this.operatorId = operatorId;
        this.targetIds = targetIds;
        this.eventId = eventId;
        this.createTime = createTime;
    }
}
