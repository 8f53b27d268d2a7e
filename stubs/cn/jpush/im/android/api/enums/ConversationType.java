/* Stand-in for the JMessage SDK's ConversationType (the SDK is not served here). */
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group, chatroom
}
