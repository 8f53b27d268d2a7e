/* Stand-in for the JMessage SDK's CommandNotificationEvent (the SDK is not served here): a command that another user sent. */
package cn.jpush.im.android.api.event;

public class CommandNotificationEvent {
    public enum Type {
        single(1), group(2);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /** The type of this value, null for an unknown one. */
        public static Type get(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public final long senderUid;
    public final long senderRid;
    public final Type type;
    public final String message;

    public CommandNotificationEvent(long senderUid, long senderRid, Type type, String message) {
        this.senderUid = senderUid;
        this.senderRid = senderRid;
        this.type = type;
        this.message = message;
    }
}
