/* Stand-in for the JMessage SDK's MessageDirect (the SDK is not served here). */
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
