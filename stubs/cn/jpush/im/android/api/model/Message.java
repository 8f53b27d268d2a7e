/* Stand-in for the JMessage SDK's Message model (the SDK is not served here): the members that the project reads. */
package cn.jpush.im.android.api.model;

public abstract class Message {
    public abstract long getCreateTime();
}
