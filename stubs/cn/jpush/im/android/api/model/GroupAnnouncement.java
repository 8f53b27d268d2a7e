/* Stand-in for the JMessage SDK's GroupAnnouncement model (the SDK is not served here): the members that the project reads. */
package cn.jpush.im.android.api.model;

public abstract class GroupAnnouncement {
    public abstract long getTopTime();

    public abstract long getCtime();
}
